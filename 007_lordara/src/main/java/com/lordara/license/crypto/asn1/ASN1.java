/*
 * Base for every ASN.1 value node: subclasses set TYPE, supply decode, encode, getValue and
 * setValue, and override the component methods if they hold children. encodeTo is the entry point
 * for encoding: it fires each registered notifier, records the stream-mode flag and then calls
 * encode.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

public abstract class ASN1 {
	protected ASN1Type TYPE;
	boolean streamMode;
	boolean indefiniteFlag;
	boolean constructedFlag;
	private ASN1Notifier notifier[];
	private int notifierID;
	
	public ASN1() {
		indefiniteFlag = false;
		constructedFlag = false;
		streamMode = false;
	}

	/**
	 * The base component methods always throw, so only subclasses that override them accept or
	 * expose children.
	 */
	public void addComponent(ASN1 component) throws ASN1Exception {
		throw new ASN1Exception( TYPE.getName() + "은(는) addComponent()를 지원하지 않습니다." );
	}

	/**
	 * Each call overwrites the single notifierID, so all notifiers are later called with the most
	 * recently given ID; the array grows by one element per call.
	 */
	public void addNotifier(ASN1Notifier notifier, int notifierID) {
		this.notifierID = notifierID;
		if (this.notifier == null) {
			this.notifier = new ASN1Notifier[] { notifier };
		} else {
			this.notifier = (ASN1Notifier[]) resizeArray(this.notifier, this.notifier.length + 1);
			this.notifier[this.notifier.length-1] = notifier;
		}
	}

	public int countComponents() throws ASN1Exception {
		throw new ASN1Exception( TYPE.getName() + "은(는) countComponents()를 지원하지 않습니다." );
	}

	protected abstract void decode(InputStream is, int encodedTag) throws ASN1Exception, IOException ;
	
	protected abstract void encode(OutputStream os) throws IOException;

	/**
	 * If any notifier throws, the error becomes an IOException and nothing is encoded.
	 */
	public void encodeTo(OutputStream os, boolean streamMode) throws IOException {
		if (notifier != null) {
			try {
				for (int i = 0; i < notifier.length; i++) {
					notifier[i].callNotified(this, notifierID);
				}
			} catch (ASN1Exception e) {
				throw new IOException("ASN1Notifier 오류 발생: " + e.toString());
			}
		}
		this.streamMode = streamMode;
		encode(os);
	}

	public ASN1Type getAsn1Type() {
		return TYPE;
	}

	public ASN1 getComponentAt(int index) throws ASN1Exception {
		throw new ASN1Exception( TYPE.getName() + "은(는) getComponentAt(int)를 지원하지 않습니다." );
	}

	public abstract Object getValue();

	/**
	 * ConSpec is matched by Java class rather than by TYPE; every other type is compared by TYPE.
	 */
	public boolean instanceOf(ASN1Type TYPE) {
		if (TYPE.equals(ASN1Type.ConSpec)) {
			return this instanceof ConSpec;
		} else {
			return this.TYPE.equals(TYPE);
		}
	}

	public boolean isConstructed() {
		return constructedFlag;
	}

	public boolean isIndefinite() {
		return indefiniteFlag;
	}

	/**
	 * Builds the new array with the same runtime component type, which lets the cast to
	 * ASN1Notifier[] in addNotifier succeed.
	 */
	private Object [] resizeArray(Object oldArray[], int newSize) {
		Object [] newArray = (Object []) Array.newInstance(
				oldArray.getClass().getComponentType(), newSize);
		System.arraycopy(oldArray, 0, newArray, 0, Math.min(newSize,oldArray.length));
		return newArray;
	}

	public void setIndefinite(boolean flag) {
		indefiniteFlag = flag;
	}

	public abstract void setValue(Object value);
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( TYPE.getName() );
		if( constructedFlag != false ) sb.append( "<constructed>" );
		if( indefiniteFlag != false ) sb.append( "<indefinite>" );
		sb.append( " = " );
		return sb.toString();
	}
}
