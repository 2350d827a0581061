/*
 * Stand-in for the OCSPGD certificate status server (a vendor server), which cpv OCSPGDCertStatusManager
 * (007) asks on 127.0.0.1.
 *
 * Request, as the manager writes it (text in the platform charset): a 24-char header CODE(2) (50 status,
 * 80 user query), time(14), "0001", data length(4, in chars), then the data
 * RACODE$SHTTPServer$issuer DN$authority key id (hex)$serial (hex)$OCSP URL$[policy OID$] (version 4 adds
 * the policy). Reply, as it reads it: a 24-char header (CODE+1, time, "0001", record length), then the
 * record RESCODE$RESMSG$..., and the connection is closed. To a 50 query the record is
 * 000$OK$issuer$key id$serial$OCSP URL$status$revocation time$reason$policy$RA code$ with the status 10
 * good, 30 revoked, 40 suspended; to an 80 query 000$OK$identity number$user id$. The serial is looked up
 * in the StatusTable; an unknown certificate (or one without user information for 80, or a request that
 * can't be read) gets RESCODE 999.
 */
package stub.status;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OcspgdServer extends StatusServer {

	public OcspgdServer(int port, StatusTable table) throws java.io.IOException {
		super(port, table);
	}

	protected void serve(Socket s) throws Exception {
		Reader in = new InputStreamReader(s.getInputStream());
		String head = read(in, 24);
		String code = head.substring(0, 2);
		String record;
		try {
			String[] f = read(in, Integer.parseInt(head.substring(20, 24))).split("\\$", -1);
			StatusTable.Entry e = table.get(new BigInteger(f[4], 16));
			if (e == null)
				record = "999$unknown certificate " + f[4] + "$";
			else if (code.equals("50"))
				record = "000$OK$" + f[2] + "$" + f[3] + "$" + f[4] + "$" + f[5] + "$" + e.status + "$" + e.time + "$"
						+ e.reason + "$" + (f.length > 7 ? f[6] : "") + "$" + f[0] + "$";
			else if (code.equals("80") && e.idNo != null)
				record = "000$OK$" + e.idNo + "$" + e.userId + "$";
			else
				record = "999$no information for request " + code + "$";
		} catch (RuntimeException e) {
			record = "999$bad request: " + e + "$";
		}
		byte[] rec = record.getBytes();
		String len = "000" + rec.length;
		String reply = code.charAt(0) + String.valueOf((char) (code.charAt(1) + 1))
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "0001" + len.substring(len.length() - 4);
		OutputStream out = s.getOutputStream();
		out.write(reply.getBytes("US-ASCII"));
		out.write(rec);
		out.flush();
	}

	private static String read(Reader in, int n) throws java.io.IOException {
		char[] c = new char[n];
		for (int off = 0; off < n;) {
			int k = in.read(c, off, n - off);
			if (k < 0)
				throw new java.io.EOFException();
			off += k;
		}
		return new String(c);
	}
}
