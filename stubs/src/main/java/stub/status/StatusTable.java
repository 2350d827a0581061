/*
 * Status table of the certificate status server stand-ins (stub.status: VFSVR, OCSPGD and OCSPCD servers,
 * vendor servers that can't be had). It maps a certificate serial number to its status in the vendor
 * protocols' codes: 10 good, 30 revoked, 40 suspended (on hold), with the revocation time (yyyyMMddHHmmss)
 * and reason code, and for OCSPGD's user query the subscriber's identity number and user id.
 *
 * It is filled from CRLs (DER or PEM; every entry revoked, reason certificateHold suspended) and from data
 * files, one certificate a line ('#' lines and blank lines skipped):
 *   <serial in hex> good [<identity number> <user id>]
 *   <serial in hex> revoked|hold <yyyyMMddHHmmss>[Z] <reason code>
 * A serial that isn't in the table is unknown: the servers answer it with their protocol's error code.
 */
package stub.status;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class StatusTable {

	public static final String GOOD = "10", REVOKED = "30", HOLD = "40";

	/** One certificate's status: status code, revocation time and reason ("" when good), identity number, user id. */
	public static class Entry {
		public final String status, time, reason, idNo, userId;

		public Entry(String status, String time, String reason, String idNo, String userId) {
			this.status = status;
			this.time = time;
			this.reason = reason;
			this.idNo = idNo;
			this.userId = userId;
		}
	}

	private final Map entries = new HashMap(); // BigInteger serial -> Entry

	public synchronized void put(BigInteger serial, Entry e) {
		entries.put(serial, e);
	}

	/** The entry of a serial, or null when the certificate is unknown. */
	public synchronized Entry get(BigInteger serial) {
		return (Entry) entries.get(serial);
	}

	/** Adds the entries of a CRL (DER or PEM) or of a data file. */
	public void load(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		byte[] data = new byte[(int) f.length()];
		try {
			new java.io.DataInputStream(in).readFully(data);
		} finally {
			in.close();
		}
		if (data.length > 0 && (data[0] == 0x30 || new String(data, "ISO-8859-1").startsWith("-----BEGIN X509 CRL"))) {
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data));
			if (crl.getRevokedCertificates() == null)
				return;
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
			fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (Iterator i = crl.getRevokedCertificates().iterator(); i.hasNext();) {
				X509CRLEntry e = (X509CRLEntry) i.next();
				CRLReason r = e.getRevocationReason();
				put(e.getSerialNumber(), new Entry(r == CRLReason.CERTIFICATE_HOLD ? HOLD : REVOKED,
						fmt.format(e.getRevocationDate()), String.valueOf(r == null ? 0 : r.ordinal()), null, null));
			}
			return;
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] w = line.split("\\s+");
			BigInteger serial = new BigInteger(w[0], 16);
			if (w[1].equals("good"))
				put(serial, new Entry(GOOD, "", "", w.length > 3 ? w[2] : null, w.length > 3 ? w[3] : null));
			else if ((w[1].equals("revoked") || w[1].equals("hold")) && w.length > 3 && w[2].length() >= 14)
				put(serial, new Entry(w[1].equals("hold") ? HOLD : REVOKED, w[2].substring(0, 14), w[3], null, null));
			else
				throw new IOException("bad status line: " + line);
		}
	}
}
