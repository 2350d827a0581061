package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

/**
 * Reads BER/DER tag-length-value items. Nested readers wrap their parent, and index counts the
 * definite-length content bytes left: -2 marks the top-level stream, -1 an indefinite length.
 */
public class DERInputStream extends java.io.InputStream implements ASN1Constant {
	
	private InputStream inStream;
	private int index = -2;		// -2이면 최상위 스트림, -1이면 무한 길이 부호화이다.
	private int tag = -2;
	private boolean closed = false;

	/**
	 * DERInputStream 객체를 생성한다.
	 *
	 * @param	in		실제 데이터가 들어있는 InputStream
	 */
	public DERInputStream(InputStream in) {
		// Tags are pushed back after peeking, up to ten bytes for a high-number tag, so the buffer
		// must hold at least that many.
		inStream = new PushbackInputStream(in, 32);
	}

	/**
	 * DERInputStream 객체를 생성한다.
	 *
	 * @param	in		실제 데이터가 들어있는 InputStream
	 * @param	index	데이터의 바이트 수
	 * @param	tag		데이터의 태그값
	 */
	private DERInputStream(DERInputStream in, int index, int tag) {
		this.index = index;
		this.tag = tag;
		inStream = in;
	}

	/**
	 * 현재 객체에서 아직 읽지 않은 내용의 바이트 수를 구한다.
	 *
	 * @return	남은 바이트 수. 길이를 알 수 없는 경우(최상위 스트림이거나
	 *			무한 길이 부호화인 경우)에는 음수가 반환된다.
	 */
	public int available() {
		// Negative at top level or inside indefinite-length content, so it cannot be used as a
		// byte count there.
		return index;
	}

	/**
	 * 다음 바이트가 종료 옥텟(0x00 0x00)이면 스트림을 종료 상태로 만들고,
	 * 상위 스트림에도 같은 처리를 한다.
	 *
	 * @exception IOException 스트림이 이미 종료되었거나 입출력 오류가 발생한 경우
	 */
	private void closeDIS() throws IOException {
		// Peeks one byte: a nonzero byte is pushed back, and 0x00 0x00 closes this level. After a
		// close or end of input the parent may consume its own end-of-contents too.
		if ( closed )
			throw new IOException("스트림이 이미 종료되었습니다.");
		
		int t = read();
		if ( t > 0 ) {
			unread(t);
			return;
		} else if ( t == 0 ) {
			// A zero tag byte is only legal as end-of-contents, which exists only inside
			// indefinite-length content.
			if ( index >= 0 )
				throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");

			closed = true;
			if ( read() != 0 )
				throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
		}
		
		if ( inStream instanceof DERInputStream )
			((DERInputStream)inStream).closeDIS();
	}

	/**
	 * 메시지의 길이를 읽어들인다.
	 *
	 * @return		메시지의 길이. 무한 길이 부호화인 경우 -1
	 * @exception IOException 만일 길이 필드가 4byte를 초과하면 예외를 던진다.
	 */
	private int getContentSize() throws IOException {
		// Short form below 0x80, 0x80 means indefinite, otherwise the low bits give how many
		// length bytes follow. For example 0x82 0x01 0x00 gives 256.
		int ch = read() & 0xff;
		
		if ( ch < 0x80 ) 	// 단순 정의형 길이부호화인 경우
			return ch;
		
		if ( ch == 0x80 )
			return -1;		// 무한 길이 부호화인 경우
		
		ch &= 0x7f;

		if ( ch > 4 )
			throw new IOException("너무 큰 ASN.1 객체입니다. 현재 길이 = "+ch);
		
		int r = 0;
		while (--ch >= 0) {
			r = (r << 8) | (read() & 0xff);
		}

		return r;
	}

	/**
	 * 태그번호를 얻는다.
	 *
	 * @return	현재 객체의 태그값
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * 다음 태그번호를 가저온다.
	 *
	 * @param	preserve	true이면 먼저 읽은 태그값을 PushbackInputStream에
	 *						저장하고, false이면 읽은 태그값을 버린다.
	 * @return	다음 태그값
	 * @exception IOException 스트림을 읽을 수 없는경우 예외발생
	 */
	private int next(boolean preserve) throws IOException {
		if ( closed )
			return -1;

		// Returns the tag number with class and constructed bits dropped, or -1 at the end.
		// High-number tags are base 128: 0x1F 0x81 0x01 gives (1<<7)|1 = 129.
		int r = read();
		
		if ( r == -1 ) {
			closed = true;
		} else if ( r == 0 ) {
			if ( index >= 0 )
				throw new IOException("태그 0이 발견되었지만 무한 길이 부호화가 아닙니다.");

			closed = true;
			r = -1;
			if ( read() != 0 )
				throw new IOException("무한 길이 부호화의 두번째 바이트가 0이 아닙니다.");
		} else if ( ( r & 0x1f ) == 0x1f ) {
			// Holds the leading byte plus up to nine continuation bytes so they can be pushed back
			// together.
			byte[] ba = new byte[10];
			int n = 0;
			ba[n++] = (byte)r;
			r = 0;
			int t;
			do {
				r <<= 7;
				ba[n++] = (byte)(t = read());
				if ( t < 0 )
					throw new EOFException();
				r |= t & 0x7f;
			} while ( (t & 0x80) != 0 );
			if ( preserve )
				unread(ba, n);
		} else {
			if ( preserve )
				unread(r);
			r &= 0x1f;
		}

		// When a nested level ends, its parent is given the chance to consume its own
		// end-of-contents. The top level has no parent reader, so the cast is skipped.
		if ( closed && index != -2 )
			((DERInputStream)inStream).closeDIS();

		return r;
	}
	
	public boolean nextIsApplication() throws IOException {
		// The nextIs methods peek the identifier byte without consuming it. Bits 0xC0 hold the
		// class and bit 0x20 marks constructed.
		if ( (read(true)&0xc0) == 0x40 ) 
			return true;
		else
			return false;
	}
	
	public boolean nextIsConSpec() throws IOException {
		if ( (read(true)&0xc0) == 0x80 )
			return true;
		else 
			return false;
	}
	
	public boolean nextIsConstructed() throws IOException {
		if ( (read(true)&0x20) == 0x20 )
			return true;
		else
			return false;
	}

	public boolean nextIsPrivate() throws IOException {
		if ( (read(true)&0xc0) == 0xc0 )
			return true;
		else
			return false;
	}
	
	public boolean nextIsUniversal() throws IOException {
		if ( (read(true)&0xc0) == 0 )
			return true;
		else
			return false;
	}
	
	/**
	 * 다음 태그번호를 가저온다.
	 *
	 * @return	다음 태그값
	 * @exception IOException 스트림을 읽을 수 없는경우 예외발생
	 */
	public int nextTag() throws IOException {
		return next(true);
	}
	
	public int read() throws IOException {
		// Once definite content is used up this returns -1 without touching the parent, so a child
		// never reads past its own item.
		if ( index < 0 ) {
			return inStream.read();
		} else if ( index > 0 ) {
			index--;
			return inStream.read();
		}
		return -1;
	}

	/**
	 * InputStream으로 부터 byte들을 읽어 들인다.
	 *
	 * @param	b			읽은 byte 들을 저장할 배열
	 * @param	offset		byte 들을 저장할 시작 위치
	 * @param	length		읽기를 원하는 byte 의 개수
	 * @return				실제로 읽은 byte 의 개수를 반환한다. 만일 파일의
	 *						끝을 만나면서 byte 를 하나도 읽지 못했을 경우 -1 이
	 *						반환된다.
	 * @exception IOException 입출력 처리에 문제가 생긴 경우 발생한다.
	 */
	public int read(byte[] b, int offset, int length) throws IOException {
		if ( index < 0 ) {
			return inStream.read(b, offset, length);
		} else if ( index > 0 ) {
			// Reads exactly min(length, index) bytes; end of input inside definite content is an
			// error.
			int l = Math.min(length, index);
			index -= l;
			int r = l;
			while ( r > 0 ) {
				int n = inStream.read(b, offset, r);
				if ( n < 0 )
					throw new EOFException();
				else {
					r -= n;
					offset += n;
				}
			}
			return l;
		}
		
		return -1;
	}
	
	/**
	 * InputStream으로 부터 한 바이트를 읽고, preserve가 true이면 읽은 값을
	 * 다시 스트림에 되돌려 놓는 read 함수
	 *
	 * @param	preserve		true일 경우 읽은 값을 시작 위치에 push back 시킨다.
	 * @return					읽은 값을 반환
	 * @exception IOException 입출력 처리에 문제가 생긴 경우 발생한다.
	 */
	public int read(boolean preserve) throws IOException {
		int value = read();
		// End of input is not pushed back, since -1 is not a byte.
		if ( preserve && value != -1 )
			unread(value);
		return value;
	}
	
	/**
	 * BIT STRING을 읽는다.
	 *
	 * @return					BitString 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public BitString readBitString() throws IOException {
		if ( next(false) != 3 )
			throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");

		BitString bs = new BitString();
		bs.decode(this, getContentSize());
		return bs;
	}

	public boolean readBoolean() throws IOException {
		if ( next(false) != 1 )
			throw new IOException("다음 ASN.1 객체가 BOOLEAN이 아닙니다.");

		if ( getContentSize() != 1 )
			throw new IOException("Boolean의 길이가 1이 아닙니다.");

		// Any nonzero content byte counts as true.
		int r = read();
		if (r == 0x0)
			return false;
		return true;
	}
	
	/**
	 * CONTEXT-SPECIFIC을 읽는다.
	 *
	 * @return					DERInputStream 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public DERInputStream readConSpec() throws IOException {
		if ( !nextIsConSpec() )
			throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");

		int tag = next(false);
		return new DERInputStream(this, getContentSize(), tag);
	}

	/**
	 * CONTEXT-SPECIFIC 태그를 읽고, 그 자리에 주어진 태그 값을 되돌려 놓는다.
	 *
	 * @param	tag				읽은 태그 대신 스트림에 되돌려 놓을 태그 값
	 * @return					읽은 CONTEXT-SPECIFIC 태그 번호
	 * @exception IOException	입출력 처리에 문제가 생긴 경우 발생한다.
	 */
	public int readConSpec(int tag) throws IOException {
		// Replaces the context-specific identifier byte with the given tag, keeping the
		// constructed bit, so the content can then be read as that type. Returns the context tag
		// number.
		if ( !nextIsConSpec() )
			throw new IOException("다음 ASN.1 객체가 CONTEXT-SPECIFIC이 아닙니다.");
		if ( nextIsConstructed() )
			tag |= 0x20;
		int t = next(false);
		unread(tag);
		return t;
	}
	
	/**
	 * Constructed type의 메시지를 읽는다.
	 *
	 * @return					DERInputStream 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public DERInputStream readConstructed() throws IOException {
		if ( !nextIsConstructed() )
			throw new IOException("다음 ASN.1 객체가 Constructed 타입이 아닙니다.");

		int tag = next(false);
		return new DERInputStream(this, getContentSize(), tag);
	}
	
	/**
	 * INTEGER를 읽는다.
	 *
	 * @return					BigInteger 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public BigInteger readInteger() throws IOException {
		if ( next(false) != 2 )
			throw new IOException("다음 ASN.1 객체가 INTEGER가 아닙니다.");

		// BigInteger reads two's complement: 0x00 0xFF is 255 and 0xFF is -1.
		byte[] ba = new byte[getContentSize()];
		ASN1Util.fillArray(ba, this);
		return new BigInteger(ba);
	}

	/**
	 * NULL을 읽는다.
	 *
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public void readNull() throws IOException {
		if ( next(false) != 5 )
			throw new IOException("다음 ASN.1 객체가 NULL이 아닙니다.");
		// Consumes the length byte. closeDIS then picks up an end-of-contents if NULL was the last
		// item of an indefinite parent.
		getContentSize();
		closeDIS();
	}

	/**
	 * OCTET STRING을 읽는다.
	 *
	 * @return					내용을 읽을 InputStream. 스트림의 끝이면 null
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public InputStream readOctetString() throws IOException {
		// Reads the raw identifier byte so the constructed bit stays visible. Returns null at end
		// of input.
		int tag = read();
		if ( tag == -1 )
			return null;

		if ( (tag & 0x1f) != 4 )
			throw new IOException("다음 ASN.1 객체가 OCTET STRING이 아닙니다.");

		int size = getContentSize();
		if ((tag & 0x20) == 0) {
			byte[] ba = new byte[size];
			ASN1Util.fillArray(ba, this);
			// 다음 태그를 미리 확인하여 종료 옥텟이면 스트림을 종료 상태로 만든다.
			next(true);
			return new ByteArrayInputStream(ba);
		} else {
			if ( size == -1 ) {	// 무한 길이 부호화인 경우
				// Nested constructed segments are returned as a raw reader. Otherwise primitive
				// segments are joined into one stream.
				if ( nextIsConstructed() )
					return new DERInputStream(this, size, tag);
				else
					return new OctetStringInputStream(this, this, new DERInputStream(this,size,tag));
			} else {
				return new DERInputStream(this, size, tag);
			}
		}
	}

	public byte[] readOctetStringByteArray() throws IOException {
		int tag = next(false);
		if ( tag == -1 )
			return null;

		if ( tag != 4 )
			throw new IOException("다음 ASN.1 객체가 BIT STRING이 아닙니다.");

		int size = getContentSize();
		if ( size >= 0 ) {
			byte[] ba = new byte[size];
			ASN1Util.fillArray(ba, this);
			return ba;
		} else {
			throw new IOException("DER 복호화 오류: 무한 길이 부호화는 기본형 옥테트 문자열에 허용되지 않습니다.");
		}
	}
	
	/**
	 * OBJECT IDENTIFIER를 읽는다.
	 *
	 * @return					ObjectID 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public ObjectID readOid() throws IOException {
		if ( next(false) != 6 )
			throw new IOException("다음 ASN.1 객체가 OBJECT IDENTIFIER가 아닙니다.");
		ObjectID oid = new ObjectID();
		oid.decode(this, getContentSize());
		return oid;
	}
	
	/**
	 * SEQUENCE를 읽는다.
	 *
	 * @return					DERInputStream 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public DERInputStream readSequence() throws IOException {
		int tag = next(false);
		if ( tag != 16 )
			throw new IOException("다음 ASN.1 객체가 SEQUENCE가 아닙니다.");
		return new DERInputStream(this, getContentSize(), tag);
	}

	/**
	 * SET을 읽는다.
	 *
	 * @return					DERInputStream 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public DERInputStream readSet() throws IOException {
		int tag = next(false);
		if ( tag != 17 )
			throw new IOException("다음 ASN.1 객체가 SET이 아닙니다.");
		return new DERInputStream(this, getContentSize(), tag);
	}
	
	/**
	 * String을 읽는다.
	 *
	 * @return					String 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public String readString() throws IOException {
		int tag = next(false);
		byte[] ba = new byte[getContentSize()];
		ASN1Util.fillArray(ba, this);
		switch ( tag ) {
		case 22:	// IA5String
		case 18:	// NumericString
		case 19:	// PrintableString
		case 20:	// T61String
		case 26:	// VisibleString
		case 27:	// GeneralString
			return new String(ba);
		
		case 30:	// BMPString
			return new String(ba, "UnicodeBig");
		
		case 12:	// UTF8String
			// Decoded as UTF-8 only when the first byte is 0xE0 to 0xEF. Other input, like the
			// other narrow string types, uses the platform default charset.
			if ( ba.length > 0 && (ba[0]&0xf0) == 0xe0 )
				return new String(ba, "UTF8");
			else
				return new String(ba);
		}
		throw new IOException("다음 ASN.1 객체가 문자열 타입이 아닙니다.");
	}
	
	/**
	 * UTCTime을 읽는다.
	 *
	 * @return					UTCTime 객체의 참조
	 * @exception IOException	스트림을 읽을 수 없는경우 예외발생
	 */
	public UTCTime readUTCTime() throws IOException {
		if ( next(false) != 23 )
			throw new IOException("다음 ASN.1 객체가 UTCTime이 아닙니다.");
		UTCTime utc = new UTCTime();
		utc.decode(this, getContentSize());
		return utc;
	}

	public long skip(long n) throws IOException {
		if ( index < 0 ) {
			return inStream.skip(n);
		} else {
			// Clamped to the content left, and index drops only by what was actually skipped.
			int l = Math.min((int)n, index);
			l = (int)inStream.skip(l);
			index -= l;
			return l;
		}
	}

	public int skipObjects(int nobjs) throws IOException {
		int n = 0;
		// A negative count skips every remaining item. Returns how many items were skipped.
		if ( nobjs < 0 )
			nobjs = Integer.MAX_VALUE;

		int tag;
		while ( n < nobjs && (tag = next(false)) > 0 ) {
			int size = getContentSize();
			if ( size >= 0 )
				skip(size);
			else {
				// Indefinite-length items are skipped by walking their children up to the
				// end-of-contents.
				DERInputStream dis = new DERInputStream(this, size, tag);
				dis.skipObjects(-1);
			}
			n++;
		}
		
		return n;
	}

	private void unread(byte[] bytes, int size) throws IOException {
		// Pushback travels down to the PushbackInputStream. Each definite-length level restores
		// its count so the bytes are read again.
		if (inStream instanceof PushbackInputStream)
			((PushbackInputStream)inStream).unread(bytes, 0, size);
		else
			((DERInputStream)inStream).unread(bytes, size);
		if ( index >= 0 )
			index += size;
	}

	private void unread(int b) throws IOException {
		if (inStream instanceof PushbackInputStream)
			((PushbackInputStream)inStream).unread(b);
		else
			((DERInputStream)inStream).unread(b);
		if ( index >= 0 )
			index++;
	}

	/**
	 * Closes the whole chain, so closing a child also closes its parent and the source stream.
	 */
	public void close() {
		try {
			if ( inStream != null )
				inStream.close();
		} catch (Exception ex) {
		}
		
		try {
			super.close();
		} catch ( java.io.IOException ex ) { 
			ex.printStackTrace(); 
		}
	}
	
	/**
	 * Joins the primitive OCTET STRING segments of an indefinite-length constructed string. buf,
	 * index and size hold what is left of the current segment.
	 */
	static class OctetStringInputStream extends InputStream {
		DERInputStream dis;
		boolean closed;
		int index;
		int size;
		byte[] buf;
		
		public OctetStringInputStream(DERInputStream outer, DERInputStream parent, DERInputStream dis) {
			this.dis = dis;
			closed = false;
		}
		
		public int read() throws IOException {
			for ( ; ; ) {
				if ( size > 0 ) {
					size--;
					return buf[index++]&0xff;
				}
				if ( readOctetString() == -1 )
					return -1;
			}
		}
			
		public int read(byte[] b, int offset, int length) throws IOException {
			int i = 0;
			for ( ; ; ) {
				if ( size >= length ) {
					System.arraycopy(buf, index, b, offset+i, length);
					size -= length;
					index += length;
					return i+length;
				} else if ( size > 0 ) {
					System.arraycopy(buf, index, b, offset+i, size);
					length -= size;
					i += size;
					size = 0;
				}
				if ( readOctetString() == -1 )
					break;
			}
			// Copies across segment boundaries and returns -1 only when nothing was copied.
			return i == 0 ? -1 : i;
		}
	
		private int readOctetString() throws IOException {
			if ( closed )
				return -1;
			buf = dis.readOctetStringByteArray();	
			if ( buf == null ) {
				closed = true;
				return -1;
			} else {
				size = buf.length;
				index = 0;
				return size;
			}
		}
	}
}
