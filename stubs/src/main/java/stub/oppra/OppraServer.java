/*
 * Stand-in for the OPPRA / GATEWAY RA server, a vendor server that can't be had. The OPPRA client
 * (com.lordara.oppra.IniOPPRA, 008) and cpv OPPRACertStatusManager (007) talk to it on 127.0.0.1.
 *
 * Wire protocol (as the client writes and reads it): a 24-byte header CODE(2) SENDDATE(14) RECORDNO(4)
 * RECORDLEN(4), then RECORDLEN bytes of EUC-KR fields, each ended by '$'. The reply has the same header
 * with CODE+1 and the byte length of its first record; every further record follows as LEN(4)+record.
 * Each record starts with RESCODE$RESMSG$. The reply is written at once and the connection closed.
 *
 * It does the RA's work on a record table (one row per certificate), optionally seeded from a data file
 * (one row a line: CACODE$MANAGERID$CERTCODE$CERTSERIAL$USERID$SUBJECTDN$IDNO$SVDATE$EVDATE$CERTSTATUS$):
 *   20/25/28  registration: adds a row, gives it a certificate serial, status 10 (valid), a reference
 *             number and an authorization code;
 *   40        status change: SERVICECODE is the new status, 10 valid, 30 revoked, 40 suspended
 *             (a revoked certificate stays revoked);
 *   50, A2    search by serial (SEARCHCODE 1) or user id (3), from REQRECORDSTARTNO, REQRECORDNO rows.
 * A request for a record it doesn't hold gets RESCODE 999, a request it can't serve 998.
 * Version 5 replies use the client's MSGxx_V layouts; version 4 the MSGxx_V_old ones (the older parsers).
 */
package stub.oppra;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OppraServer implements Runnable {

	static final String ENC = "EUC-KR";
	static final String OK = "정상처리";

	// row fields
	static final int CACODE = 0, MANAGERID = 1, CERTCODE = 2, SERIAL = 3, USERID = 4, SUBJECTDN = 5, IDNO = 6,
			SVDATE = 7, EVDATE = 8, STATUS = 9, SP = 10, REGDATE = 11, OU = 12, CN = 13, REFNUM = 14, APPCODE = 15;

	private final ServerSocket server;
	private final int version;
	private final Map rows = new LinkedHashMap(); // serial -> String[] row
	private long lastSerial = 100000000000L;
	private final SecureRandom random = new SecureRandom();

	public OppraServer(int port, int version) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.version = version;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Adds the rows of a seed file (UTF-8; '#' lines and blank lines skipped). */
	public void load(File seed) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(seed), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] f = fields(line.trim());
				String[] row = new String[16];
				for (int i = 0; i < row.length; i++)
					row[i] = i < f.length && i <= STATUS ? f[i] : "";
				rows.put(row[SERIAL], row);
				lastSerial = Math.max(lastSerial, Long.parseLong(row[SERIAL]));
			}
		} finally {
			r.close();
		}
	}

	public void start() {
		Thread t = new Thread(this, "oppra-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			Socket s = null;
			try {
				s = server.accept();
				s.setSoTimeout(10000);
				serve(s);
			} catch (IOException e) {
				if (!server.isClosed())
					System.err.println("OPPRA stand-in: " + e);
			} finally {
				try {
					if (s != null)
						s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[24];
		in.readFully(head);
		String h = new String(head, "US-ASCII");
		String code = h.substring(0, 2);
		List reply;
		try {
			byte[] body = new byte[Integer.parseInt(h.substring(20, 24))];
			in.readFully(body);
			reply = answer(code, fields(new String(body, ENC)));
		} catch (RuntimeException e) {
			reply = error("998", "malformed request: " + e);
		}
		String replyCode = code.substring(0, 1) + (char) (code.charAt(1) + 1);

		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < reply.size(); i++) {
			byte[] rec = ((String) reply.get(i)).getBytes(ENC);
			if (i == 0)
				o.write((replyCode + now("yyyyMMddHHmmss") + pad(reply.size(), 4)).getBytes("US-ASCII"));
			o.write(pad(rec.length, 4).getBytes("US-ASCII"));
			o.write(rec);
		}
		OutputStream out = s.getOutputStream();
		out.write(o.toByteArray());
		out.flush();
	}

	List answer(String code, String[] f) {
		if (code.equals("20") || code.equals("25") || code.equals("28"))
			return register(f);
		if (code.equals("40"))
			return changeStatus(f);
		if (code.equals("50") || code.equalsIgnoreCase("A2"))
			return search(code, f);
		return error("998", "request code " + code + " is not served");
	}

	// SEND20: MANAGERID USERCODE OU_NAME CN_NAME IDNO USERID SERVICEPROVIDER CACODE CERTCODE ...
	private List register(String[] f) {
		if (f[5].length() == 0)
			return error("998", "USERID is empty");
		String[] row = new String[16];
		row[MANAGERID] = f[0];
		row[OU] = f[2];
		row[CN] = f[3];
		row[IDNO] = f[4];
		row[USERID] = f[5];
		row[SP] = f[6];
		row[CACODE] = f[7];
		row[CERTCODE] = f[8];
		row[SUBJECTDN] = "cn=" + f[3] + (f[2].length() > 0 ? ",ou=" + f[2] : "");
		row[SERIAL] = String.valueOf(++lastSerial);
		row[REGDATE] = now("yyyyMMddHHmmss");
		row[SVDATE] = now("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		row[EVDATE] = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		row[STATUS] = "10";
		row[REFNUM] = digits(8);
		row[APPCODE] = digits(16);
		rows.put(row[SERIAL], row);

		if (version < 5)
			return one(new String[] { "000", OK, row[CACODE], row[MANAGERID], row[REGDATE], row[SERIAL], row[OU],
					row[CN], row[USERID], row[IDNO], row[CERTCODE], row[REFNUM], row[APPCODE], "", "000", OK,
					row[REFNUM], row[APPCODE] });
		return one(new String[] { "000", OK, row[REFNUM], row[APPCODE], row[REGDATE], row[IDNO] });
	}

	// SEND40: MANAGERID SERVICEPROVIDER CACODE CERTCODE CERTSERIAL SERVICECODE
	private List changeStatus(String[] f) {
		String[] row = (String[]) rows.get(f[4]);
		if (row == null || !row[CACODE].equals(f[2]))
			return error("999", "no certificate " + f[4] + " for CA " + f[2]);
		String to = f[5];
		if (!to.equals("10") && !to.equals("30") && !to.equals("40"))
			return error("998", "unknown SERVICECODE " + to);
		if (row[STATUS].equals("30"))
			return error("998", "certificate " + f[4] + " is revoked");
		row[STATUS] = to;
		if (version < 5)
			return one(new String[] { "000", OK, row[CACODE], f[0], row[CERTCODE], row[SERIAL], to, "000", OK, "",
					"" });
		return one(new String[] { "000", OK });
	}

	// SEND50, SENDA2: MANAGERID SERVICEPROVIDER CACODE CERTCODE SEARCHCODE SEARCHCONTENTS REQRECORDSTARTNO REQRECORDNO
	private List search(String code, String[] f) {
		int key;
		if (f[4].equals("1"))
			key = SERIAL;
		else if (f[4].equals("3"))
			key = USERID;
		else
			return error("998", "SEARCHCODE " + f[4] + " is not served");
		List found = new ArrayList();
		for (Iterator i = rows.values().iterator(); i.hasNext();) {
			String[] row = (String[]) i.next();
			if (row[CACODE].equals(f[2]) && row[key].equals(f[5]))
				found.add(row);
		}
		int start = Math.max(1, number(f[6]));
		int count = Math.max(1, number(f[7]));
		if (start > found.size())
			return error("999", "no certificate for " + f[5]);

		List reply = new ArrayList();
		String total = pad(found.size(), 3);
		for (int n = start; n <= found.size() && n < start + count; n++) {
			String[] row = (String[]) found.get(n - 1);
			String[] v;
			if (code.equalsIgnoreCase("A2"))
				v = new String[] { "000", OK, row[CACODE], row[SP], row[CERTCODE], row[SERIAL], row[USERID],
						row[REGDATE], row[SUBJECTDN], row[IDNO], row[SVDATE], row[EVDATE], row[STATUS], total,
						pad(n, 3) };
			else if (version < 5)
				v = new String[] { "000", OK, row[CACODE], row[MANAGERID], row[CERTCODE], row[SERIAL], row[USERID],
						row[SUBJECTDN], row[IDNO], row[SVDATE], row[EVDATE], row[STATUS], total, pad(n, 3), "000",
						OK, "", "" };
			else
				v = new String[] { "000", OK, row[CACODE], row[MANAGERID], row[CERTCODE], row[SERIAL], row[USERID],
						row[SUBJECTDN], row[IDNO], row[SVDATE], row[EVDATE], row[STATUS], total, pad(n, 3) };
			reply.add(record(v));
		}
		return reply;
	}

	// MSG999 layout: RESCODE RESMSG ADDRESCODE ADDRESMSG RESERVE1 RESERVE2
	private static List error(String code, String detail) {
		String msg = code.equals("999") ? "해당 정보가 없습니다" : "요청을 처리할 수 없습니다";
		return one(new String[] { code, msg, code, detail, "", "" });
	}

	private static List one(String[] v) {
		List l = new ArrayList();
		l.add(record(v));
		return l;
	}

	private static String record(String[] v) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.length; i++)
			b.append(v[i] == null ? "" : v[i]).append('$');
		return b.toString();
	}

	private static String[] fields(String body) {
		String[] f = body.split("\\$", -1);
		// pad, so that a short request reads as empty fields
		String[] r = new String[Math.max(f.length, 20)];
		for (int i = 0; i < r.length; i++)
			r[i] = i < f.length ? f[i] : "";
		return r;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String pad(int n, int width) {
		String s = String.valueOf(n);
		while (s.length() < width)
			s = "0" + s;
		return s;
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private String digits(int n) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	/** OppraServer [port [version [seed file]]]: port 7050, version 5 by default. */
	public static void main(String[] args) throws IOException {
		OppraServer s = new OppraServer(args.length > 0 ? Integer.parseInt(args[0]) : 7050,
				args.length > 1 ? Integer.parseInt(args[1]) : 5);
		if (args.length > 2)
			s.load(new File(args[2]));
		System.out.println("OPPRA stand-in (version " + s.version + ", " + s.rows.size() + " records) on 127.0.0.1:"
				+ s.getPort());
		s.run();
	}
}
