/*
 * Plain holder for one record returned by OCSPRequestApi.requestRAW, which fills its four strings
 * by slicing the record text into two status characters, fourteen revocation-date characters and
 * then the reason.
 */
package com.lordara.core.ocsp.api;

public class OCSPResMsg{
	private String length;
	private String status;
	private String revokeDate;
	private String revokeReason;

	/**
	 * Every field reads "UNKNOWN" until the matching put method is called, so callers can tell an
	 * unset field from an empty one.
	 */
	public OCSPResMsg(){
		this.length = "UNKNOWN";
		this.status = "UNKNOWN";
		this.revokeDate = "UNKNOWN";
		this.revokeReason = "UNKNOWN";
	}


	/************************************************************
	 *
	 *	Put values into the class.
	 *
	 ************************************************************/
	public void putLength(String length){
		this.length = length;
	}

	public void putStatus(String status){
		this.status = status;
	}
	public void putRevokeDate(String revokeDate){
		this.revokeDate = revokeDate;
	}
	public void putRevokeReason(String revokeReason){
		this.revokeReason = revokeReason;
	}

	/************************************************************
	 *
	 *	Get values from the class.
	 *
	 ************************************************************/
	public String getLength(){
		return this.length;
	}

	public String getStatus(){
		return this.status;
	}

	public String getRevokeDate(){
		return this.revokeDate;
	}

	public String getRevokeReason(){
		return this.revokeReason;
	}
}						/*	end of class */
