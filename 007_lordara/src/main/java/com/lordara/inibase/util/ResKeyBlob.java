/*
 * Holds a response as a code, a message and a byte array; the setter stores the array reference as
 * given and the getter returns that same array, so neither copies it.
 */
package com.lordara.inibase.util;

public class ResKeyBlob {

	private String _rescode = null;
	private String _resmsg  = null;
	private byte[] _resdata = null;
	
	public String getRescode() {
		return _rescode;
	}
	public void setRescode(String rescode) {
		this._rescode = rescode;
	}
	public byte[] getResdata() {
		return _resdata;
	}
	public void setResdata(byte[] resdata) {
		this._resdata = resdata;
	}
	public String getResmsg() {
		return _resmsg;
	}
	public void setResmsg(String resmsg) {
		this._resmsg = resmsg;
	}	
}
