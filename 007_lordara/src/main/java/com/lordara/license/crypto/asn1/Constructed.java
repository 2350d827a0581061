/*
 * Keeps the children of a constructed ASN.1 value in a growable array with a separate count, and
 * moves them between that array and a byte stream. decode replaces the children by reading DER
 * items until the definite length is used up or, for indefinite length, until end-of-contents.
 * encode writes the children in the order the output stream expects. getValue and setValue
 * exchange the children as plain arrays.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * 구성요소를 갖는 구조형(SEQUENCE, SET, CONTEXT-SPECIFIC, 구조형 OCTET STRING) ASN.1 객체의 상위 클래스입니다.
 */
public abstract class Constructed extends ASN1 {
	/**
	 * Only the first contentCount slots are live; later slots may hold stale references, and
	 * getComponentAt never returns them.
	 */
	protected ASN1[] contentData;
	protected int contentCount;

	protected Constructed() {
		contentData = new ASN1[10];
		contentCount = 0;
	}

	public void addComponent(ASN1 component) {
		addComponent(component, contentCount);
	}

	/**
	 * 구성요소를 주어진 순서에 끼워 넣습니다. 뒤의 구성요소는 한 칸씩 밀립니다.
	 */
	public void addComponent(ASN1 component, int order) {
		// When the array is full it grows by 10 slots, so a full array of 10 becomes 20.
		if (contentData == null || contentCount == contentData.length) {
			ASN1[] grown = new ASN1[contentCount + 10];
			if (contentData != null)
				System.arraycopy(contentData, 0, grown, 0, contentCount);
			contentData = grown;
		}
		// order must lie between 0 and contentCount. Inserting X at 1 into [A, B, C] gives [A, X,
		// B, C], and any other order makes arraycopy throw.
		System.arraycopy(contentData, order, contentData, order + 1, contentCount - order);
		contentData[order] = component;
		contentCount++;
	}

	public int countComponents() {
		return contentCount;
	}

	public ASN1 getComponentAt(int index) {
		if (index < 0 || index >= contentCount)
			throw new ArrayIndexOutOfBoundsException(index);
		return contentData[index];
	}

	public Enumeration getComponents() {
		return new MultipleArray(contentData == null ? new ASN1[0] : contentData, contentCount);
	}

	/**
	 * 내용 옥텟을 구성요소로 복호화합니다. 길이가 -1(무한 길이)이면 종료 옥텟(0x00 0x00)까지 읽습니다.
	 */
	protected void decode(InputStream is, int length) throws ASN1Exception, IOException {
		// An existing DERDecodeInputStream is reused rather than wrapped again, so nested decodes
		// read from one stream.
		DERDecodeInputStream dis = is instanceof DERDecodeInputStream
				? (DERDecodeInputStream) is : new DERDecodeInputStream(is);
		DERCoder coder = new DERCoder();
		int[] pos = new int[1];
		boolean indefinite = length < 0;
		// Children left from any earlier decode are discarded.
		contentCount = 0;
		indefiniteFlag = indefinite;

		while (indefinite || length > 0) {
			int b = dis.read();
			if (b == -1)
				throw new ASN1Exception("구조형 객체의 끝 전에 스트림의 끝에 도달했습니다.");
			// A 0 byte is taken as end-of-contents only in indefinite mode; under a definite
			// length it starts a child.
			if (indefinite && b == 0) {
				if (dis.read() != 0)
					throw new ASN1Exception("종료 옥텟의 두번째 바이트가 0이 아닙니다.");
				break;
			}
			// The peeked byte is pushed back so that coder.read sees the child's tag.
			dis.unread(b);
			addComponent(coder.read(dis, pos));
			// pos[0] is used as the byte count of the child just read. With length 6 and two
			// 3-byte children the loop stops after the second; an overshoot makes length negative,
			// which also ends the loop.
			length -= pos[0];
		}
	}

	/**
	 * 구성요소를 부호화합니다. DEREncodeOutputStream 은 거꾸로 쌓으므로 마지막 구성요소부터 씁니다.
	 * 스트림 모드에서는 앞에서부터 씁니다.
	 */
	protected void encode(OutputStream os) throws IOException {
		if (streamMode)
			for (int i = 0; i < contentCount; i++)
				new DERCoder().encodeTo(contentData[i], os, false);
		else
			for (int i = contentCount - 1; i >= 0; i--)
				new DERCoder().writeEncodedTo(contentData[i], os);
	}

	public Object getValue() {
		// The returned array is a copy, but the child objects in it are the same ones held here.
		ASN1[] value = new ASN1[contentCount];
		if (contentCount > 0)
			System.arraycopy(contentData, 0, value, 0, contentCount);
		return value;
	}

	public void setValue(Object value) {
		ASN1[] components = (ASN1[]) value;
		// The array is sized exactly to the input, so the next addComponent grows it. A value that
		// is not an ASN1[] throws ClassCastException.
		contentData = new ASN1[components.length];
		System.arraycopy(components, 0, contentData, 0, components.length);
		contentCount = components.length;
	}
}
