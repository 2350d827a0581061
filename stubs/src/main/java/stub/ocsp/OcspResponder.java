/*
 * Stand-in for an OCSP responder (RFC 2560 over HTTP), a CA's server that can't be had. The OCSP client
 * (com.lordara.core.x509.OCSPHandler with com.lordara.core.ocsp.net.HttpOCSPRequest, 007) posts to it on
 * 127.0.0.1.
 *
 * It answers for the certificates of one CA. Its status table (serial -> good / revoked with time and reason)
 * is read from the CA's CRLs (every entry revoked) and from small data files, one certificate a line:
 *   <serial in hex> good
 *   <serial in hex> revoked <yyyyMMddHHmmss>Z <reason code>
 * ('#' lines and blank lines skipped). A certificate of another CA, or a serial not in the table, is answered
 * "unknown". Each request (application/ocsp-request, POST) is decoded with the project's OCSPRequest; the
 * answer is a BasicResponse (responder ID by name, the signer's certificate, the request's nonce echoed)
 * signed with BasicResponse.sign. A request that does not decode gets malformedRequest, a failure while
 * answering internalError, any other HTTP method 405.
 */
package stub.ocsp;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.core.ocsp.BasicResponse;
import com.lordara.core.ocsp.CertID;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.Request;
import com.lordara.core.ocsp.ResponderID;
import com.lordara.core.ocsp.SingleResponse;
import com.lordara.core.ocsp.extensions.Nonce;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.X509CertImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class OcspResponder implements HttpHandler {

	private final X509Certificate issuer;
	private final Name issuerName;
	private final X509Certificate signer;
	private final PrivateKey key;
	private final String sigAlg;
	private final Map table = new HashMap(); // BigInteger serial -> Object[] {Date revocationTime, Integer reason} or null (good)
	private HttpServer server;

	/**
	 * @param issuer the CA whose certificates it answers for.
	 * @param signer the responder's certificate (the CA itself or a delegated responder).
	 * @param key the signer's private key.
	 * @param sigAlg signature algorithm name, e.g. SHA256withRSA.
	 */
	public OcspResponder(X509Certificate issuer, X509Certificate signer, PrivateKey key, String sigAlg)
			throws Exception {
		this.issuer = issuer;
		this.issuerName = (Name) new X509CertImpl(issuer.getEncoded()).getSubjectDN();
		this.signer = signer;
		this.key = key;
		this.sigAlg = sigAlg;
	}

	public synchronized void putGood(BigInteger serial) {
		table.put(serial, null);
	}

	public synchronized void putRevoked(BigInteger serial, Date time, int reason) {
		table.put(serial, new Object[] { time, new Integer(reason) });
	}

	/** Adds the entries of a CRL (DER or PEM) or of a data file to the status table. */
	public void load(File f) throws Exception {
		byte[] data = readAll(new FileInputStream(f));
		if (data.length > 0 && (data[0] == 0x30 || new String(data, "ISO-8859-1").startsWith("-----BEGIN X509 CRL"))) {
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new java.io.ByteArrayInputStream(data));
			crl.verify(issuer.getPublicKey());
			if (crl.getRevokedCertificates() == null)
				return;
			for (Iterator i = crl.getRevokedCertificates().iterator(); i.hasNext();) {
				X509CRLEntry e = (X509CRLEntry) i.next();
				putRevoked(e.getSerialNumber(), e.getRevocationDate(),
						e.getRevocationReason() == null ? 0 : e.getRevocationReason().ordinal());
			}
			return;
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		BufferedReader r = new BufferedReader(new InputStreamReader(new java.io.ByteArrayInputStream(data), "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] w = line.split("\\s+");
			BigInteger serial = new BigInteger(w[0], 16);
			if (w[1].equals("good"))
				putGood(serial);
			else if (w[1].equals("revoked"))
				putRevoked(serial, fmt.parse(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
			else
				throw new IOException("bad status line: " + line);
		}
	}

	/** Starts serving on 127.0.0.1:port (0 picks a free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestMethod().equals("POST")) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			OCSPRequest req;
			OCSPResponse resp;
			try {
				req = new OCSPRequest(body);
			} catch (Exception e) {
				req = null;
			}
			if (req == null || req.size() == 0) {
				resp = new OCSPResponse(OCSPResponse.MALFORMED_REQUEST);
			} else {
				try {
					resp = new OCSPResponse(OCSPResponse.SUCCESSFUL, answer(req));
				} catch (Exception e) {
					e.printStackTrace();
					resp = new OCSPResponse(OCSPResponse.INTERNAL_ERROR);
				}
			}
			byte[] out = resp.getEncoded();
			ex.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			ex.close();
		}
	}

	private BasicResponse answer(OCSPRequest req) throws Exception {
		BasicResponse basic = new BasicResponse();
		ResponderID rid = new ResponderID();
		rid.setByName(signer);
		basic.setResponderID(rid);
		Date now = new Date();
		for (Enumeration e = req.getRequests(); e.hasMoreElements();) {
			CertID cid = ((Request) e.nextElement()).getCertID();
			SingleResponse sr = new SingleResponse();
			sr.setCertID(cid);
			sr.setThisUpdate(now);
			CertID ours = new CertID();
			ours.set(new AlgorithmID(cid.getHashAlg()), issuerName, issuer.getPublicKey(), cid.getSerialNumber());
			Object[] entry;
			synchronized (this) {
				if (!ours.isMatched(cid) || !table.containsKey(cid.getSerialNumber())) {
					sr.setStatusUnknown();
				} else if ((entry = (Object[]) table.get(cid.getSerialNumber())) == null) {
					sr.setStatusGood();
				} else {
					sr.setStatusRevoked((Date) entry[0], ((Integer) entry[1]).intValue());
				}
			}
			basic.add(sr);
		}
		byte[] nonce = req.getExtensionValue(Nonce.OID);
		if (nonce != null)
			basic.addExtension(new Nonce(nonce));
		basic.addCert(signer);
		basic.sign(key, new AlgorithmID(sigAlg));
		return basic;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bout.write(buf, 0, n);
		in.close();
		return bout.toByteArray();
	}

	/**
	 * Arguments: port, CA certificate, responder certificate, responder key (PKCS#8 DER, unencrypted), then
	 * one or more CRL or data files. Serves until stopped.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: OcspResponder port ca.crt responder.crt responder.p8 crl-or-table-file...");
			System.exit(2);
		}
		new LordaraProvider(false, false);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate ca = (X509Certificate) cf.generateCertificate(new FileInputStream(args[1]));
		X509Certificate signer = (X509Certificate) cf.generateCertificate(new FileInputStream(args[2]));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(readAll(new FileInputStream(args[3]))));
		OcspResponder r = new OcspResponder(ca, signer, key, "SHA256withRSA");
		for (int i = 4; i < args.length; i++)
			r.load(new File(args[i]));
		int port = r.start(Integer.parseInt(args[0]));
		System.out.println("OCSP responder on http://127.0.0.1:" + port + "/ (" + r.table.size() + " entries)");
	}
}
