package com.lordara.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream of OCTETSTRING decoder. If an ASN1 decoder uses
 * OctetStringInputStream class, virtually user can exchange an
 * OCTETSTRING implicitly, i.e. BERDecoder will use OCTETSTRING header information over IA5String or Printable string.
 *
 */
public class OctetStringInputStream extends InputStream  {
	private ASN1Decoder dec;
	private boolean isBER;
	private int tag;
	private byte[] buffer;
	private int bufferPointer;
	private int id;
	private boolean readEnd;


	/**
	 * Constructor of stream.
	 * @param tag The class tag of incoming encoded bytes.
	 */
	public OctetStringInputStream(ASN1Decoder dec, int tag) {
		this.dec=dec;
		this.isBER = dec instanceof BERDecoder;
		this.tag = tag;
		bufferPointer=0;
		buffer=null;
	}

	/**
	 * Prepares the decoding process. This method reads the header of a
	 * constructed or primitive OCTET STRING.
	 */
	public void prepareDecode() throws ASN1Exception {
		// 0x20: constructed bit
		if((dec.peekNextTag() & 0x20) != 0x00){
			dec.nextIsImplicit(tag);
			id=dec.decodeSequence();
		}else{
			// 4: universal OCTET STRING tag
			if(tag!=4)
				dec.nextIsImplicit(tag);
			id=-1;
		}
		readEnd=false;
	}

	public int read() throws IOException{
		if(	( buffer!=null && buffer.length>bufferPointer ) || update() ){
			int a=buffer[bufferPointer++] & 0xFF;
			return a;
		}
		else{
			return -1;
		}
	}

	public int read(byte[] bytes) throws IOException{
		return read(bytes, 0, bytes.length);
	}

	public int read(byte[] bytes, int offset, int len) throws IOException{
		for(int i=offset; i<offset+len; i++) {
			int m = read();

			bytes[i]=(byte)(m & 0xff);
			// A short count is returned once input ends partway; -1 only when nothing was read.
			if(m<0) {
				if(i==offset)
					return -1;
				else
					return i - offset;
			}
		}
		return len;
	}

	/**
	 * A primitive string yields one segment and then ends. A constructed one reads segments until
	 * endOf, skipping empty ones by recursion, one level per consecutive empty segment.
	 */
	private boolean update() throws IOException{
		try{
			if(readEnd)
				return false;
			if(id<0){
				buffer=dec.decodeOctetString();
				bufferPointer=0;
				if (buffer==null || buffer.length==0){
					readEnd=true;
					return false;
				}
				else{
					readEnd=true;
					return true;
				}
			}
			if(!dec.endOf(id)){
				buffer=dec.decodeOctetString();
				bufferPointer=0;
				if (buffer==null || buffer.length==0)
					return update();
				else
					return true;
			}
			else{
				readEnd=true;
				return false;
			}

		}catch(Exception e){
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}

	/**
	 * Finalizes the decoding process. This method skips any remaining segments
	 * of a constructed OCTET STRING.
	 */
	public void finalizeDecode() throws ASN1Exception{
		// Drains unread segments so the decoder is left past this string's end.
		if(id<0 || readEnd)
			return;
		while(!dec.endOf(id)){
			buffer=dec.decodeOctetString();
		}
	}

	public long skip(long n) throws IOException{
		for(long i=0; i<n; i++){
			if(read()<0)
				return i;
		}
		return n;
	}

	/**
	 * Counts only the rest of the current segment, never later ones.
	 */
	public int available() throws IOException{
		if(buffer==null){
			if(!update()) return 0;
		}
		return buffer.length-bufferPointer;
	}

}
