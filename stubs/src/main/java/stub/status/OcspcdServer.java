/*
 * Stand-in for the OCSPCD certificate status server (a vendor server), which core.ocsp.api.OCSPRequestApi
 * (007) asks on 127.0.0.1.
 *
 * Request, as OCSPRequestApi.requestRAW writes it: int length of what follows, int n, then n times
 * [int length, DER certificate]; the last certificate is the issuing CA's. Reply, as it reads it: int length
 * of what follows, a 3-char result code, int count, then for each certificate before the CA's
 * [int length, status (10 good, 30 revoked, 40 suspended), 14-char revocation time (blanks when good), reason].
 * Each certificate must be issued by the CA named last and is looked up by serial in the StatusTable; when
 * one is unknown (or the request can't be read) the reply carries the error code 999 and no records.
 */
package stub.status;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.security.cert.X509Certificate;

public class OcspcdServer extends StatusServer {

	public OcspcdServer(int port, StatusTable table) throws java.io.IOException {
		super(port, table);
	}

	protected void serve(Socket s) throws Exception {
		DataInputStream b = receive(s);
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(records);
		boolean ok = true;
		int n = 0;
		try {
			n = b.readInt();
			X509Certificate[] certs = new X509Certificate[n];
			for (int i = 0; i < n; i++) {
				byte[] der = new byte[b.readInt()];
				b.readFully(der);
				certs[i] = certificate(der);
			}
			ok = n > 1;
			for (int i = 0; i < n - 1 && ok; i++) {
				StatusTable.Entry e = table.get(certs[i].getSerialNumber());
				ok = e != null && certs[i].getIssuerX500Principal().equals(certs[n - 1].getSubjectX500Principal());
				if (ok) {
					byte[] rec = (e.status + (e.time + "              ").substring(0, 14) + e.reason).getBytes("US-ASCII");
					r.writeInt(rec.length);
					r.write(rec);
				}
			}
		} catch (Exception e) {
			ok = false;
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(reply);
		o.write((ok ? "000" : "999").getBytes("US-ASCII"));
		o.writeInt(ok ? n - 1 : 0);
		if (ok)
			records.writeTo(o);
		send(s, reply);
	}
}
