/*
 * Posts a DER-encoded OCSPRequest to one responder URL and keeps the reply body for later parsing.
 * request must run before getOCSPResponse. It resets the stored bytes, sends the body with OCSP
 * content types and an optional Via header, and stores the reply only on HTTP 200. getOCSPResponse
 * then parses those bytes, turning ASN.1 errors into IOException. The stored reply belongs to the
 * instance, so each call to request overwrites it.
 */
package com.lordara.core.ocsp.net;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.ProtocolRequestFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends an OCSPRequest to a responder by HTTP POST (RFC 2560 Appendix A).
 */
public class HttpOCSPRequest implements ProtocolRequestFactory {

    private URL url;
    private String via;
    private byte[] respData;

    public HttpOCSPRequest(String url) throws MalformedURLException {
        this(url, null);
    }

    /**
     * @param url the responder's URL.
     * @param via value of the HTTP Via header sent with the request, or null.
     */
    public HttpOCSPRequest(String url, String via) throws MalformedURLException {
        this.url = new URL(url);
        this.via = via;
    }

    public int request(OCSPRequest req) throws IOException {
        byte[] body;
        try {
            body = req.getEncoded();
        } catch (ASN1Exception e) {
            throw new IOException(e.toString());
        }
        // This reset comes before connecting so that a failed or non-200 call leaves no stale
        // reply for getOCSPResponse.
        respData = null;

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            if (via != null) {
                con.setRequestProperty("Via", via);
            }
            // Fixed-length streaming sends a Content-Length equal to the encoded size instead of
            // buffering the body.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();

            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bout.write(buf, 0, n);
                }
                in.close();
                respData = bout.toByteArray();
            }
            // Any status goes back to the caller: a 500, for example, returns 500 with no stored
            // reply, so getOCSPResponse then throws.
            return code;
        } finally {
            con.disconnect();
        }
    }

    public OCSPResponse getOCSPResponse() throws IOException {
        if (respData == null) {
            throw new IOException("No OCSP response");
        }
        try {
            return new OCSPResponse(respData);
        } catch (ASN1Exception e) {
            throw new IOException(e.toString());
        }
    }
}
