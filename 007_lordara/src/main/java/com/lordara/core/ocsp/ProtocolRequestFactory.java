package com.lordara.core.ocsp;

import java.io.IOException;

/**
 * Sends an OCSPRequest to a responder over a transport protocol and reads
 * its answer.
 */
public interface ProtocolRequestFactory {

    /**
     * Sends the request.
     *
     * @return the status code of the transport (HTTP status code).
     */
    public int request(OCSPRequest req) throws IOException;

    /**
     * Returns the responder's answer to the last request.
     */
    public OCSPResponse getOCSPResponse() throws IOException;
}
