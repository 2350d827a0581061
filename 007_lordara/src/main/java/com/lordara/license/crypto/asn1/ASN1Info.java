/*
 * Holds one decoded ASN.1 tree together with its DER bytes, built either from raw input or from an
 * existing ASN1 tree. Stream input goes through encodeStream, which tells PEM from DER, strips the
 * PEM header and footer lines, and decodes through a TraceInputStream so that the bytes the
 * decoder consumed become derEncoded. The accessors expose the tree, its components or the bytes,
 * and getFirstSequence cuts the first nested SEQUENCE straight out of the bytes.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class ASN1Info {
	private static final int DER = 1;
	private static final int PEM = 2;
	private int format = DER;
	
	private ASN1 asn1;
	private byte [] derEncoded;

	public ASN1Info() {}
	
	public ASN1Info( byte [] derEncoded ) throws ASN1Exception {
		try {
			encodeStream( new ByteArrayInputStream(derEncoded) );
		} catch( IOException ie ) {
			throw new ASN1Exception("예상치 못한 ASN.1 객체의 마지막에 도달했습니다.");
		}
	}

	public ASN1Info( InputStream in ) throws IOException, ASN1Exception {
		encodeStream( in );
	}
	
	public ASN1Info( ASN1 asn1Data ) throws ASN1Exception {
		this.asn1 = asn1Data;
		this.derEncoded = new DERCoder().encode( asn1Data );
	}

	public int countComponents() throws ASN1Exception {
		return asn1.countComponents();
	}
	
	/**
	 * The ten peeked bytes fit the pushback buffer of 20; a short read leaves zero bytes at the
	 * end of pre, so the header test fails and only the n bytes actually read are pushed back.
	 */
	private void encodeStream( InputStream in ) throws IOException, ASN1Exception {
		PushbackInputStream pis = new PushbackInputStream(in, 20);
		boolean pemFormat = false;
		InputStream is;

		byte pre [] = new byte[10];
		int n = pis.read(pre);
		String temp = new String(pre);
		if( temp.equals( "-----BEGIN" ) ) {
			pemFormat = true;
			int c;
			while(true) {
				c = pis.read();
				if( c == '\r' || c == '\n' || c == -1 ) break;
			}
			// After a '\r', one more byte is dropped, which takes the '\n' of a CRLF line end.
			if( c == '\r' ) pis.read();
			this.format = PEM;
			is = new Base64InputStream(pis);
		} else {
			if( n > 0 ) pis.unread(pre, 0, n);
			int c = pis.read();
			if( c != -1 ) pis.unread(c);
			// a leading Base64 character without a PEM header is still treated as PEM
			if( (c>='A' && c<='M') || (c>='g' && c<='z') ) {
				this.format = PEM;
				is = new Base64InputStream(pis);
			} else {
				this.format = DER;
				is = pis;
			}
		}
		try {
			// The trace sits above any Base64 layer, so derEncoded records decoded DER bytes, not
			// PEM text.
			TraceInputStream tis = new TraceInputStream(this, is);
			asn1 = new DERCoder().decode(tis);
			derEncoded = tis.getTracedData();
		} catch( ASN1Exception ae ) {
			// Both fields are cleared so that a failed parse leaves no stale tree or bytes.
			asn1 = null;
			derEncoded = null;
			throw ae;
		}
		if( pemFormat ) {
			// After the body, ten bytes of the footer are skipped and the rest of that line is
			// consumed.
			pis.skip(10);
			int c;
			while(true) {
				c = pis.read();
				if( c == '\r' || c == '\n' || c == -1 ) break;
			}
			if( c == '\r' ) pis.read();
		}
	}
	
	public ASN1 getComponentAt(int index) throws ASN1Exception {
		return asn1.getComponentAt(index);
	}

	/**
	 * Reads the length octets at pos, stores the index just past them in retPos[0] and returns the
	 * content length. In long form, 82 01 00 gives two length bytes, size 0x0100 = 256 and
	 * retPos[0] = pos+3. In indefinite form (0x80), it counts the bytes up to the first pair of
	 * zero bytes.
	 */
	private int getContentSize( byte [] data, int pos, int [] retPos ) throws ASN1Exception {
		int size = data[pos++] & 0xFF;

		if( size <= 127 ) {
			retPos[0] = pos;
			return size;
		} else if( size==128 ) {
			retPos[0] = pos;
			try {
				int p = pos;
				while(true) {
					if( data[p] != 0 ) p++;
					else if( data[p+1] == 0 ) break;
					else p++;
				}
				return p-pos;
			} catch( Exception npe ) {
				throw new ASN1Exception("ASN.1 무한 길이(indefinite length) 형식에 대한 복호화 오류 발생!");
			}
		} else {
			int sizeNum = size & 0x7F;
			if( sizeNum > 4 ) 
				throw new ASN1Exception("ASN.1 객체의 크기가 너무 큽니다.");
			size = 0;
			while( --sizeNum >= 0 ) {
				size <<= 8;
				size |= data[pos++] & 0xFF;
			}
			retPos[0] = pos;
			return size;
		}
	}


	public byte [] getFingerprint() {
		return null;
	}

	/**
	 * Example: for 30 82 01 00 30 81 80 ..., sizeNum is 2 and the scan finds 0x30 at index 4;
	 * getContentSize at index 5 gives 128 with retPos 7, so 128+7-4 = 131 bytes are copied: the
	 * tag, two length bytes and the content.
	 */
	public byte [] getFirstSequence() throws ASN1Exception {
		int pos = 0;
		if( derEncoded[pos++] != (byte)0x30 )
			throw new ASN1Exception("SEQUENCE 타입의 객체가 아닙니다.");
		
		int sizeNum=0, size = derEncoded[pos]&0xFF;
		if( size == 128 )
			throw new ASN1Exception("ASN.1 무한 길이(indefinite length) 형식은 지원하지 않습니다.");
		else if( size > 128 )
			sizeNum = size & 0x7F;

		// Scans forward from the byte after the outer length for the next 0x30, which is taken as
		// the inner SEQUENCE tag.
		while( derEncoded[pos+sizeNum+1] != 0x30 )
			pos++;
		
		int temp[] = new int[1];
		int start = pos+sizeNum+1;
		size = getContentSize( derEncoded, start+1, temp );
		byte [] ret = new byte [size+temp[0]-(start)];

		System.arraycopy( derEncoded, start, ret, 0, size+temp[0]-(start) );
		return ret;
	}

	public int getFormat() {
		return format;
	}

	public static String print(ASN1 asn1Data) {
		return toString(asn1Data, "");
	}
	
	public ASN1 toASN1() {
		return asn1;
	}
	
	public byte [] toByteArray() {
		return derEncoded;
	}
	
	public String toString() {
		return  toString(asn1, "");
	}

	/**
	 * Adds four spaces of indent per level; each child of a Constructed node goes on its own
	 * indented line.
	 */
	private static String toString(ASN1 asn1Data, String intent) {
		intent += "    ";
		if (asn1Data == null) {
			intent.substring(2);
			return "";
		} else {
			StringBuffer sb = new StringBuffer(asn1Data.toString());
			sb.append("\n");
			if (asn1Data instanceof Constructed) {
				try {
					for (int i = 0; i < asn1Data.countComponents(); i++) {
						sb.append(intent);
						sb.append(toString(asn1Data.getComponentAt(i), intent));
					}
				} catch (ASN1Exception e) { 
					throw new RuntimeException(e.toString()); }
			} 
			intent.substring(2);
			return sb.toString();
		}
	}
	
	public void writeTo( OutputStream out ) throws IOException {
		out.write( toByteArray() );
	}
	
	/**
	 * Records every byte returned by either read method, so the trace matches what the decoder
	 * read.
	 */
	static class TraceInputStream extends FilterInputStream {
		private ByteArrayOutputStream baos;
		private final ASN1Info outer;

		public TraceInputStream(ASN1Info outer, InputStream is) {
			super(is);
			this.outer = outer;
			baos = new ByteArrayOutputStream(8192);
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int nRead = in.read(b, off, len);
			if (nRead > 0) {
				baos.write(b, off, nRead);
			}
			return nRead;
		}

		public int read() throws IOException {
			int nValue = in.read();
			if (nValue != -1) {
				baos.write(nValue);
			}
			return nValue;
		}

		public byte[] getTracedData(){
			return baos.toByteArray();
		}
	}
}
