package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream of OCTETSTRING encoder. If an ASN1 encoder uses this class,
 * virtually user can exchange an OCTETSTRING implicitly, i.e. BEREncoder will use
 * OCTETSTRING class tag instead of IA5String or Printable. It is not neccessary to
 * call the encodeOctetString() method of BEREncoder.
 *
 */
public class OctetStringOutputStream extends OutputStream  {

	private ASN1Encoder enc;
	private boolean isBER;
	private int tag;
	private byte[] buffer;
	private int bufferPointer;
	private int id;


	/**
	 * Constructor of stream.
	 * @param tag The class tag of incoming encoded bytes.
	 */
	public OctetStringOutputStream(ASN1Encoder enc, int tag) {
		this.enc=enc;
		this.isBER = enc instanceof BEREncoder;
		this.tag = tag;
		buffer=new byte[1024];
		bufferPointer=0;
	}

	/**
	 * Constructor of stream. The isBER flag takes effect only when the encoder is a BEREncoder.
	 * @param tag The class tag of incoming encoded bytes.
	 */
	public OctetStringOutputStream(ASN1Encoder enc, boolean isBER, int tag) {
		this.enc=enc;
		this.isBER = enc instanceof BEREncoder;
		// BER segmenting needs both a BEREncoder and the caller's consent.
		this.isBER = this.isBER && isBER;
		this.tag = tag;
		buffer=new byte[1024];
		bufferPointer=0;
	}

	/**
	 * Prepares the encoding process. For BER this method opens a constructed OCTET STRING.
	 */
	public void prepareEncode() throws ASN1Exception {
		// In BER mode, this must run before any write fills the buffer, because each full buffer
		// is sent as a segment inside this sequence.
		if(isBER){
			enc.nextIsImplicit(tag);
			id=enc.encodeSequence(true);
		}
	}	

	public void write(int i) throws IOException{
		if(buffer.length<=bufferPointer)
			update();
		buffer[bufferPointer++] = (byte)(i & 0xff);
	}
	
	public void write(byte[] bytes) throws IOException{
		write(bytes, 0, bytes.length);
	}
	
	public void write(byte[] bytes, int offset, int len) throws IOException{
		for(int i=offset; i<offset+len; i++) {
			write(bytes[i] & 0xff);
		}
	}

	/**
	 * BER sends each full 1024-byte buffer as one primitive segment. Otherwise the buffer grows by
	 * 1024 bytes (1024, 2048, 3072, ...) so the whole value can go out as one OCTET STRING at the
	 * end.
	 */
	private void update() throws IOException{
		try{
			if(isBER){
				enc.encodeOctetString(buffer, 0, bufferPointer);
				bufferPointer=0;
			}
			else{
				byte[] newBuffer=new byte[buffer.length+1024];
				System.arraycopy(buffer,0,newBuffer,0,buffer.length);
				buffer=newBuffer;
			}
		}catch(Exception e){
			throw new IOException(e.toString());
		}
	}


	/**
	 * Finalizes the encoding process. This method sends endOf signal to the encoder.
	 */
	public void finalizeEncode() throws ASN1Exception{
		// The remaining bytes are flushed as a last segment, even when none are left, before the
		// sequence is closed.
		if(isBER){
			try{
				update();
			}catch(Exception e){
				throw new ASN1Exception(e.toString());
			}
			enc.endOf(id);
		}
		else{
			// 4: universal OCTET STRING tag
			if(tag!=4)
				enc.nextIsImplicit(tag);
			enc.encodeOctetString(buffer, 0, bufferPointer);
		}
	}
}
