/*
 * Holds an OCSP response body and, in doParse, unpacks it: a BasicResponse has its single
 * responses copied into the singleResps array, and any other body is kept in rr as a RAWResponse.
 */
package com.lordara.core.ocsp;

import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class ResponseInfoManager {

    private ResponseDataInfos di;
    private OCSPResponseType ocspResp;

    private SingleResponse[] singleResps;
    private SingleResponse sr;
    private BasicResponse brs;
    private RAWResponse rr;
    private int respNum;
    private Enumeration e;

    public ResponseInfoManager(OCSPResponseType ocspResp) {

	this.ocspResp = ocspResp;

	di = new ResponseDataInfos();

    }

    public void getStatus(X509Certificate cert) {

	getResponseNumber(cert);

    }

    public SingleResponse getSingleResponse(X509Certificate cert) {

	return sr;

    }

    public void getResponseNumber(X509Certificate cert) {

    }

    public ResponseDataInfos doParse(OCSPResponseType ocspResp) {

	if (ocspResp instanceof BasicResponse) {

	    brs = (BasicResponse) ocspResp;

	    // The array is sized by size(), so the enumeration below must yield no more elements than
	    // that, or storing one throws ArrayIndexOutOfBoundsException.
	    singleResps = new SingleResponse[brs.size()];

	    Enumeration responses = brs.getResponses();

	    int i = 0;

	    while (responses.hasMoreElements()) {
		singleResps[i] = (SingleResponse) responses.nextElement();
		i++;
	    }
	} else {
	    // A body that is not a RAWResponse throws ClassCastException here.
	    rr = (RAWResponse) ocspResp;
	}

	return null;
    }

}
