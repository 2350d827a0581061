/*
 * Stand-in for the VFSVR certificate status server (a vendor server), which cpv.vfsvf.VFSVRClient and
 * VFSVRCertStatusManager (007) ask on 127.0.0.1.
 *
 * Request, as VFSVRClient.requestRAW writes it: int total length of what follows, int 0, int n, then n times
 * [int length, DER certificate]. Reply, as it reads it: int total length of what follows, a 3-char result
 * code, int message length, the message, int n, then n times [int length, record], the record being the
 * status (10 good, 30 revoked, 40 suspended) and, when not good, the 14-char revocation time and the reason.
 * Each certificate is looked up by serial in the StatusTable; when one isn't there (or the request can't be
 * read) the whole reply carries the error code 999 (VFSVRClient.OCSP_ERRCODE) and no records.
 */
package stub.status;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.security.cert.X509Certificate;

public class VfsvrServer extends StatusServer {

	public VfsvrServer(int port, StatusTable table) throws java.io.IOException {
		super(port, table);
	}

	protected void serve(Socket s) throws Exception {
		DataInputStream b = receive(s);
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(records);
		String msg = "OK";
		int n = 0;
		try {
			b.readInt();
			n = b.readInt();
			for (int i = 0; i < n && msg.equals("OK"); i++) {
				byte[] der = new byte[b.readInt()];
				b.readFully(der);
				X509Certificate cert = certificate(der);
				StatusTable.Entry e = table.get(cert.getSerialNumber());
				if (e == null) {
					msg = "unknown certificate " + cert.getSerialNumber().toString(16);
					break;
				}
				byte[] rec = (e.status.equals(StatusTable.GOOD) ? e.status : e.status + e.time + e.reason)
						.getBytes("US-ASCII");
				r.writeInt(rec.length);
				r.write(rec);
			}
		} catch (Exception e) {
			msg = "bad request: " + e;
		}
		byte[] m = msg.getBytes("US-ASCII");
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(reply);
		o.write((msg.equals("OK") ? "000" : "999").getBytes("US-ASCII"));
		o.writeInt(m.length);
		o.write(m);
		o.writeInt(msg.equals("OK") ? n : 0);
		if (msg.equals("OK"))
			records.writeTo(o);
		send(s, reply);
	}
}
