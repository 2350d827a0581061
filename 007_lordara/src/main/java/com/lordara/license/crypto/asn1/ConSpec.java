/*
 * Wraps ASN.1 values under a context-specific tag number, either explicitly as a constructed
 * wrapper or implicitly with the inner tag replaced. A decoded primitive tagged value cannot be
 * interpreted yet, so its raw content bytes are kept until setImplicitTag names the real type and
 * decodes them. A decoded constructed value holds children that setImplicitTag can rewrap into the
 * named type. encode either writes the raw bytes back or encodes the children, leaving out their
 * own tag and length when implicit.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 태그 번호가 붙은(명시적 또는 암시적) 값을 위한 클래스이다.
 */
public class ConSpec
	extends Constructed 
{
	private boolean implicitFlag = false;
	private byte[] conSpecBytes;

	protected ConSpec() {
 	    // Works on a clone of the shared ConSpec type so that setting TagNo changes only this
 	    // instance.
 	    TYPE = (ASN1Type)ASN1Type.ConSpec.clone();
	}
	public ConSpec (int tagNo, ASN1 component) {
		this(tagNo, component, false);
	}
	public ConSpec (int tagNo, ASN1 component, boolean implicitFlag) 
	{
		this();
		addComponent(component);
		TYPE.TagNo = tagNo;
		this.implicitFlag = implicitFlag;
		// 명시적인 경우 구조형 값을 갖는다.
		if (this.implicitFlag == false)
			constructedFlag = true;
		// 내부에 가리키는 객체의 종류에 의해 구조형 값이 결정된다.
		else
			constructedFlag = component.constructedFlag;

		indefiniteFlag = component.indefiniteFlag;
	}
    protected void decode(InputStream in, int size) throws IOException, ASN1Exception
    {
        if (constructedFlag)
            super.decode(in, size);
        else
        {
            conSpecBytes = new byte[size];
            ASN1Util.fillArray(conSpecBytes, in);
            // A primitive tagged value can only be implicit, since explicit tagging always sets
            // constructedFlag.
            implicitFlag = true;
        }
    }

	protected void encode(OutputStream out) throws IOException {
		// Raw contents that were never decoded are written back unchanged.
		if (conSpecBytes != null)
		{
			if (constructedFlag)
				throw new IOException("구조형(Constructed)이며 그 값은 null이 아닙니다.");
			out.write(conSpecBytes);
			return;
		}
		// Stream mode writes the children in forward order. Otherwise they are written last to
		// first, because DEREncodeOutputStream reverses chunk order on output.
		if (streamMode)
			for (int j = 0; j < contentCount; j++)
				new DERCoder().encodeTo(contentData[j], out, implicitFlag);
		else
			for (int j = contentCount - 1; j >= 0; j--)	
				new DERCoder().writeEncodedTo(contentData[j], out, implicitFlag);
	}
	public Object getValue() 
	{
		if (contentCount == 1)
			return contentData[0];
		else if (contentCount == 0)
			return conSpecBytes;	// 아직 해석되지 않은 암시적 값의 원시 바이트
		else
			return contentData;
	}
	public boolean hasImplicit() 
	{
		return implicitFlag;
	}
	/**
	 * 암시하는(implicit) 타입을 설정한다.
	 */
	public void setImplicitTag(ASN1Type implicitType) throws ASN1Exception 
	{
		// Being implicit with no raw bytes left means a type was already applied, so a second call
		// does nothing.
		if (implicitFlag && conSpecBytes == null) return;
		ASN1 implicitComponent = null;
		try {
			implicitComponent = ASN1Type.create(implicitType);
		} catch (Exception e) {
			throw new ASN1Exception("타입의 인스턴스 생성 중 오류 발생!");
		}
		if (implicitFlag)
		{
			try {
				if (implicitComponent == null) throw new ASN1Exception("implicitComponent is "+implicitComponent);
				implicitComponent.decode(new ByteArrayInputStream(conSpecBytes), conSpecBytes.length);
			} catch (IOException e) {
				throw new RuntimeException("ByteArrayInputStream 생성 중 오류 발생!");
			}
			addComponent(implicitComponent);
			constructedFlag = implicitComponent.constructedFlag;
			conSpecBytes = null;
		}
		else 
		{
			// The decoded children become the contents of the new component, which must be a
			// Constructed type for these casts, and it becomes this value's only child.
			if (implicitComponent != null)
			{
				((Constructed)implicitComponent).contentData = contentData;
				((Constructed)implicitComponent).contentCount = contentCount;
				implicitComponent.constructedFlag = true;
				contentData = new ASN1[1];
				contentData[0] = implicitComponent;
				contentCount = 1;
				constructedFlag = true;
				implicitFlag = true;
			}
		}
	}
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		buf.append("[" + TYPE.TagNo + "] ");
		buf.append(implicitFlag ? "IMPLICIT" : "EXPLICIT");
		return buf.toString();
	}
}
