package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.InputStream;

/**
   OCSP Response ::= SEQUENCE
   {
      responseStatus		OCSPResponseStatus,
      responseBytes		[0] EXPLICIT ResponseBytes OPTIONAL
   }

   ResponseBytes ::= SEQUENCE
   {
      responseType OBJECT IDENTIFIER,
      response     OCTET STRING
   }
 */
public class OCSPResponse extends ASN1Object {
    public static final int SUCCESSFUL = 0;
    public static final int MALFORMED_REQUEST = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int TRY_LATER = 3;
    /**
     * No constant is defined for the value 4.
     */
    public static final int SIG_REQUIRED = 5;
    public static final int UNAUTHORIZED = 6;
    
    private int status;
    private OCSPResponseType repData;

    public OCSPResponse(int status) {
	this.status = status;
	modified = true;
	repData = null;
    }

    public OCSPResponse(int status, OCSPResponseType repData) {
	this.status = status;
	this.repData = repData;
	modified = true;
    }

    public OCSPResponse(InputStream is) throws ASN1Exception {
	this();
	decode(new DERDecoder(is));
	// Stream input keeps no copy of the original bytes, so the object stays marked as changed.
	modified = true;
    }

    public OCSPResponse(byte[] data) throws ASN1Exception {
	this();
	decode(new DERDecoder(data));
	// A copy of the input is kept so that the original bytes can be returned unchanged.
	encoded = (byte[]) data.clone();
	modified = false;
    }

    public OCSPResponse() {
	modified = true;
	status = SUCCESSFUL;
	repData = null;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
	int pos, tagPos, seqPos;

	pos = enc.encodeSequence(); {
	    enc.encodeEnumeration(status);
	    // Without response data only the status is written, which is also the case after any
	    // unsuccessful status.
	    if(repData != null) {
		tagPos = enc.encodeExplicit(ASN1Tag.makeContextTag(0)); {
		    seqPos = enc.encodeSequence();
		    enc.encodeObjectIdentifier(repData.getType());
		    // The response body goes into an OCTET STRING, so its own encoding is carried as
		    // opaque bytes.
		    enc.encodeOctetString(repData.getEncoded());
		    enc.endOf(seqPos);
		} enc.endOf(tagPos);
	    }
	} enc.endOf(pos);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
	int pos, tagPos, seqPos;
	
	pos = dec.decodeSequence(); {
	    status = dec.decodeEnumeration();

	    if(dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
		repData = null;
	    } else {
		tagPos = dec.decodeExplicit(ASN1Tag.makeContextTag(0)); {
		    seqPos = dec.decodeSequence();
		    ASN1OID oid = dec.decodeObjectIdentifier();
		    byte[] data = dec.decodeOctetString();
		    
		    // Only this response type is parsed into a BasicResponse. Any other type is kept with
		    // its OID as a RAWResponse holding the raw bytes.
		    if(oid.equals("1.3.6.1.5.5.7.48.1.1")) {
			BasicResponse basResp = new BasicResponse();
			basResp.set(oid, data);
			repData = basResp;
		    } else {
			RAWResponse rawResp = new RAWResponse();
			rawResp.set(oid, data);
			repData = rawResp;
		    }
		    dec.endOf(seqPos);
		} dec.endOf(tagPos);
	    }
	} dec.endOf(pos);
    }

    /**
     * Returns type of this OCSPResponse.
     * The types of OCSPResponse can be BasicResponse, and RAWResponse.
     * 
     * @return		OID of BasicResponse : 1.3.6.1.5.5.7.48.1.1 <br>
     *			OID of RAWResponse : arbitrary type.
     */
    public String getResponseType() {
	if(repData == null) {
	    return null;
	} else {
	    return repData.getType().get();
	}
    }

    /**
     * Returns OCSPResponseType which is BasicResponse or RAWResponse.
     * 
     * @return 		OCSPResponseType contained in this response.
     */
    public OCSPResponseType getResponse() { return repData; }

    /**
     * Sets OCSPResponseType which is BasicResponse or RAWResponse. <br>
     * If status is set as not successful, then OCSPResponseType is represented 
     * by status code.
     * 
     * @param repData		OCSPResponseType which is BasicResponse or RAWResponse.
     */
    public void setResponse(OCSPResponseType repData) { 
	modified = true;
	this.repData = repData; 
    }

    /**
     * Sets status of this OCSPResponse. It shows the result of this 
     * response. A status other than successful removes the response data.
     * <br>
     * <br> 0 : Successful Response
     * <br> 1 : Malformed Request
     * <br> 2 : Internal Error
     * <br> 3 : Try Later
     * <br> 5 : Sig Required
     * <br> 6 : Unauthorized
     * 
     * @param status int
     */
    public void setStatus(int status) {
	modified = true;
	this.status = status; 
	// Setting SUCCESSFUL keeps the current data but does not restore data dropped by an earlier
	// status.
	if (status != SUCCESSFUL) {
	    repData = null;
	}
    }

    /**
     * Returns status of this OCSPResponse. It shows the result of this 
     * response.
     * <br>
     * <br> 0 : Successful Response
     * <br> 1 : Malformed Request
     * <br> 2 : Internal Error
     * <br> 3 : Try Later
     * <br> 5 : Sig Required
     * <br> 6 : Unauthorized
     * 
     * @return int 
     */
    public int getStatus() { return status; }
}
