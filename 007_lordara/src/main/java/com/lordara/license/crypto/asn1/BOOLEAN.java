package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BOOLEAN	extends ASN1{
	private boolean booleanValue;

	/**
	 * Sets TYPE so that an instance created empty before decode already reports Boolean.
	 */
	protected BOOLEAN(){
		booleanValue= false;
		TYPE=ASN1Type.Boolean;
	}
	
	/**
     * 지정한 boolean값으로 BOOLEAN객체를 생성한다.
     * 
     * @param Value boolean값
     */
	public BOOLEAN(boolean Value) {
		this();
		booleanValue=Value;
	}
	/**
	 *  스트림이 가지고있는 인코딩된 ASN.1데이터를 asn1 오브젝트로 디코딩한다.
 	 * 
 	 * 	<br>TLV 형식이 아닌 V만 남은 형태의 데이터로 넘어온다 
 	 * 
 	 * @param stream  데이터를 가지고있는 스트림
 	 * @param length  디코딩해야하는 데이터의 총 길이
	 * @exception ASN1Exception 길이가 1이 아닐 경우
	 * @exception IOException 입출력 오류
	 */
	protected void decode(InputStream stream,int length)
		throws IOException, ASN1Exception {
		
		// The content must be exactly one byte. The caller has already consumed the tag and
		// length.
		if (length != 1)
		throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = "+length);
		int rv=stream.read();
		
		// Any nonzero content byte decodes as true. encode always writes 0xFF for true, so
		// re-encoding a content byte of 0x01 yields 0xFF.
		booleanValue= rv != 0;
	}
	
	/**
	 * 현재 asn1 오브젝트의 내부 데이터를 BER 형식으로 인코딩하여 스트림에 출력한다.
	 * @param stream  출력 스트림
	 * @exception IOException 스트림에 쓰는 중 오류가 발생한 경우
	 */
	protected void encode(OutputStream stream) throws IOException {
		stream.write(booleanValue ? 0xFF : 0x00);
	}
	
	/**
	 * 현재 BOOLEAN인스턴스의 값을 Boolean으로 돌려준다.
	 * @return Boolean형식의 결과
	 */
	public Object getValue(){
		return new Boolean(booleanValue);
	}
	
	/**
	 * ASN1.BOOLEAN 값을 변경
	 * @param value Boolean 값
	 */
	public void setValue(Object value){
		booleanValue=((Boolean)value).booleanValue();
	}
	
	/**
	 * 현재 asn1 데이터의 디버깅용 정보를 문자열로 돌려준다.
	 *@return asn1객체의 정보를 담은 문자열
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(booleanValue);
		return sb.toString();
	}
}
