/*
 * Converts between ASN.1 objects and DER bytes. Decoding reads the identifier, length and contents
 * in that order from a position-counting DERDecodeInputStream. It hands the contents to the object
 * that ASN1Type.create builds for the tag. Encoding fills a DEREncodeOutputStream back to front
 * with the end-of-contents marker, the contents, the length (measured from buffer growth) and then
 * the tag, and toByteArray restores wire order. encodeTo streams indefinite-length values forward
 * instead.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DERCoder {
	private static final int BUFSIZE = 8192;
	private static final byte[] endOfContents = { 0x00, 0x00 };
	private static boolean flag = false;

	public ASN1 decode(byte[] data) throws ASN1Exception {
		int[] size = new int[1];

		try {
			return read(new DERDecodeInputStream(new ByteArrayInputStream(data)), size);
		}
		catch (IOException e) {
			throw new ASN1Exception("ASN.1 데이터 구조 읽기 오류: " + e.getMessage());
		}
	}
	public ASN1 decode(InputStream is) throws ASN1Exception, IOException {
		int[] size = new int[1];

		return read(new DERDecodeInputStream(is), size);
	}
	public byte[] encode(ASN1 asn1) {
    DEREncodeOutputStream eos = new DEREncodeOutputStream(BUFSIZE);

		try {
			writeEncodedTo(asn1, eos);
		} catch (IOException ex) {
		}

		return eos.toByteArray();
	}
	void encodeExplicitTo(ASN1 asn1, OutputStream eos) throws IOException {
		int tagNo = asn1.getAsn1Type().getTagNumber();
		// Tag numbers up to 30 fit in the low five bits; larger ones set all five bits and follow
		// with base-128 bytes.
		int first_tag = ((tagNo <= 30) ? tagNo : 0x1f);

		if (asn1.isConstructed())
			first_tag |= 0x20;
		first_tag |= asn1.getAsn1Type().getTagClass();

		// The low 7-bit group is written first because the stream reverses chunks: tag 200 writes
		// 0x48, then 0x81, then the identifier, which come out as identifier, 0x81, 0x48.
		if (tagNo > 0x1e) {
			int b2 = 0x00;
			while (tagNo != 0L)
			{	eos.write((int)(b2 | (tagNo & 0x7f)));
				b2 = 0x80;
				tagNo >>>= 7;
			}
		}
		eos.write(first_tag);
	}
	public void encodeTo(ASN1 asn1, OutputStream eos) throws IOException {
		encodeTo(asn1, eos, false);
		eos.flush();
	}
	protected void encodeTo(ASN1 asn1, OutputStream eos, boolean isImplicit) throws IOException {
		if (asn1.isIndefinite()) {
			if (isImplicit == false) {
				encodeExplicitTo(asn1, eos);
				eos.write(0x80);
			}
			// The contents are written with the streaming flag set, between the 0x80 length byte
			// and the two zero end-of-contents bytes.
			asn1.encodeTo(eos, true);

			if (isImplicit == false)
				eos.write(endOfContents);
		} else
			eos.write(encode(asn1));
	}
	int read(InputStream dis) throws IOException, ASN1Exception {
		int len = dis.read() & 0x00ff;

		if (len <= 127)
			return len;
		if (len == 0x80)
		{	if (flag) System.out.println("무한(indefinite) 길이 포멧이 검출되었습니다.");
	    	return -1;
		}

		// In the long form, the low seven bits count the length bytes that follow, read
		// big-endian: 0x82 0x01 0x2C gives 300.
		len &= 0x7f;
		if (len > 4)
			throw new ASN1Exception("너무 큰 ASN.1 객체입니다. 현재 길이 = " + len);

		int hdrSize = 0;
		while (--len >= 0)
			hdrSize = (hdrSize << 8) | (dis.read() & 0x00ff);
		return hdrSize;
	}
	ASN1 read(InputStream dis, int[] pos) throws IOException, ASN1Exception {
    ASN1 asn1 = null;
	boolean isConstruct = false;

		// Any failure inside, stream errors included, is rethrown as ASN1Exception with its
		// message appended.
		try {
			int begin = ((DERDecodeInputStream)dis).getPos();
			int first_tag = dis.read() & 0x00ff;
            if ((first_tag & 0x020) > 0)
                isConstruct = true;
			int kindOfTag;

			switch (first_tag & 0xc0) {
				case 0xc0: // class=PRIVATE
					kindOfTag = 0xc0;
					break;
				case 0x40: // class=APPLICATION
					kindOfTag = 0x40;
					break;
				case 0x80: // class=CONTEXT_SPECIFIC(고유의 태그)
					kindOfTag = 0x80;
					break;
				case 0x00: // class=UNIVERSAL
				default:
					kindOfTag = 0x00;
					break;
			}

			int tagNo;
			if ((first_tag & 0x1f) == 0x1f) { // high tag number form
				tagNo = 0;
				int b;

		        do {
	                tagNo <<= 7;
				    b = dis.read();
				    if (b < 0)
				        throw new IOException("태그 번호를 읽는 중 스트림이 끝났습니다.");
		            tagNo = tagNo | (b & 0x7f);
		        } while ((b & 0x80) != 0);
			} else
				tagNo = first_tag & 0x1f;

			int len = read(dis);
			if (flag && len < 0)
				System.out.println("무한 길이 - 태그: " + tagNo);

			try {
				asn1 = ASN1Type.create(new ASN1Type(tagNo, "복호화된 값", kindOfTag));
			} catch(InstantiationException e) {
				// An unknown application or private tag falls back to a generic tag-0 object;
				// other classes leave asn1 null and fail below.
				if (kindOfTag == 0xc0 || kindOfTag == 0x40)
					asn1 = ASN1Type.create(new ASN1Type(0, "알 수 없는 태그", 0));
			}
		
			if (asn1 == null) {
				throw new Exception();
			}

			asn1.constructedFlag = isConstruct;
			asn1.decode(dis, len);

			DERDecodeInputStream dis2 = (DERDecodeInputStream)dis;
			// Reports how many bytes this element consumed, its tag and length included.
			pos[0] = dis2.getPos() - begin;
		}
		catch (Exception e) {
			throw new ASN1Exception("ASN.1 생성 오류:" + e.getMessage());
		}
		return asn1;
	}
	void writeDefiniteTo(ASN1 asn1, int size, OutputStream dos) throws IOException {
		if (asn1 != null && asn1.isIndefinite())
			dos.write(0x80);
		else {
			if (size < 0 || size > 127) {
		    	byte[] num = new byte[5];
				int idx = 1;
	
				// Only the significant bytes of size are kept, after a 0x80|count prefix, so 300
				// gives 0x82 0x01 0x2C.
				for (int shift = 3; shift >= 0; shift--) {
					byte piece = (byte)(size >>> (8 * shift));
					if (piece != 0 || idx != 1)
						num[idx++] = piece;
				}
	        
				int len0 = idx - 1;
				num[0] = (byte)(0x80 | len0);
				dos.write(num, 0, idx);
			} else
				dos.write(size);
		}
	}
	void writeEncodedTo(ASN1 asn1, OutputStream dos) throws IOException {
		writeEncodedTo(asn1, dos, false);
	}
	void writeEncodedTo(ASN1 asn1, OutputStream dos, boolean isImplicit) throws IOException {
		writeIndefiniteTo(asn1, dos);

		// The contents length is taken as the buffer growth, which is why dos must be a
		// DEREncodeOutputStream.
		int oldSize = ((DEREncodeOutputStream)dos).size();
		asn1.encodeTo(dos, false);
	
		// Implicit components leave out their own length and tag, so their contents join the
		// enclosing value's contents.
		if (!isImplicit) {
	    	int newSize = ((DEREncodeOutputStream)dos).size();
	    	int size = newSize - oldSize;
		    writeDefiniteTo(asn1, size, dos);
		    encodeExplicitTo(asn1, dos);
		}
	}
	void writeIndefiniteTo(ASN1 asn1, OutputStream dos) throws IOException {
		if (asn1.isIndefinite())
			dos.write(endOfContents);
	}
}
