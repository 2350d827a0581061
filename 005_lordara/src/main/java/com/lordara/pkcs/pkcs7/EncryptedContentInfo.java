/*
 * Holds the content type, content-encryption algorithm and ciphertext of a PKCS#7 encrypted
 * content, and reads or writes them as a SEQUENCE with the ciphertext under implicit context tag
 * [0]. The key-based encrypt and decrypt overloads build a Cipher from the "Lordara" provider,
 * named by contentEncryptionAlgorithm, and hand it to the Cipher overloads, which run the single
 * doFinal. Decryption reads encryptedContent and contentType, so decode or the setters must fill
 * them first. Its result is not the raw plaintext but the plaintext wrapped as an encoding.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.util.Hex;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;

import javax.crypto.SecretKey;

/**
 * EncryptedContentInfo - PKCS#7 encryptedContentInfo.
 *
 * <pre>
 *
 *	EncryptedContentInfo ::= SEQUENCE {
 *		    contentType ContentType,
 *		    contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *	            encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL
 *	}
 *
 *	EncryptedContent ::= OCTET STRING
 * </pre>
 *
 */
public class EncryptedContentInfo
    implements ASN1Type
{
    /**
     * Static, so it is shared by every instance; when true, encrypt and decrypt print lengths and
     * hex dumps of the ciphertext and IV to standard output.
     */
    public static boolean debug = false;
    private ASN1OID contentType;
    private AlgorithmID contentEncryptionAlgorithm;
    /**
     * Null stands for the absent optional field: encode then skips the [0] element, and decode
     * sets it back to null when the element is missing.
     */
    private byte[] encryptedContent;

    /**
     * Constructs a new EncryptedContentInfo.
     */
    public EncryptedContentInfo() {
	contentType = new ASN1OID();
	// Starts empty, and every key-based encrypt and decrypt looks up its cipher by this
	// algorithm's name, so it must be set or decoded before those calls.
	contentEncryptionAlgorithm = new AlgorithmID();
	encryptedContent = null;
    }

    /**
     * Encrypt a raw data.
     * This method will encrypt plain to encryptedContent.
     *
     */
    public void encrypt (SecretKey key, byte[] data)
		throws PKCS7Exception
    { encrypt(key, data, 0, data.length); }

    /**
     * Encrypt a raw data with the given IV.
     *
     */
    public void encrypt(SecretKey key, IvParameterSpec ivParameterSpec, byte[] data)
    throws PKCS7Exception 
    {
    	Cipher cip = null;

    	try {
    		// This overload ignores any parameters carried in contentEncryptionAlgorithm and
    		// initializes the cipher with the given IV instead.
    		cip = Cipher.getInstance (contentEncryptionAlgorithm.getAlgName(),
    	             "Lordara");
    		cip.init (Cipher.ENCRYPT_MODE, key, ivParameterSpec);
    		encrypt(cip, data, 0, data.length);
    	}
    	catch(Exception ex) {
    		// Any failure, from an unknown algorithm to a bad key or IV, surfaces only as a
    		// PKCS7Exception carrying the cause's toString text.
    		throw new PKCS7Exception(ex.toString());
    	}
    }

    /**
     * Encrypt a raw data.
     * This method will encrypt plain to encryptedContent.
     *
     */
    public void encrypt(SecretKey key, byte[] data, int offset, int length)
		throws PKCS7Exception
    {
    	Cipher cip = null;

    	try {
    		// When the AlgorithmID carries encoded parameters, they are parsed into
    		// AlgorithmParameters and passed to init; otherwise the cipher is initialized with the
    		// key alone.
    		if (contentEncryptionAlgorithm.hasParameter()) {
    			AlgorithmParameters ap = AlgorithmParameters.getInstance(
    					contentEncryptionAlgorithm.getAlgName(), "Lordara");
    			ap.init(contentEncryptionAlgorithm.getParameter());
    			cip = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName(),
    					"Lordara");
    			cip.init(Cipher.ENCRYPT_MODE, key, ap);
    		}
    		else {
    			cip = Cipher.getInstance (contentEncryptionAlgorithm.getAlgName(),
    					"Lordara");
    			cip.init (Cipher.ENCRYPT_MODE, key);
    		}

    		encrypt(cip, data, offset, length);
    	}
    	catch(Exception ex) {
    		throw new PKCS7Exception(ex.toString());
    	}

    }

    /**
     * Encrypt a raw data using a already initailized cipher.
     *
     */
    public void encrypt(Cipher cip, byte[] data)
		throws PKCS7Exception
    { encrypt(cip, data, 0, data.length); }

    /**
     * Encrypt a raw data using a already initailized cipher.
     * This method will encrypt plain to encryptedContent.
     *
     */
    public void encrypt(Cipher cip, byte[] data, int offset, int length)
		throws PKCS7Exception
    {
		try {
		    // Replaces encryptedContent with the ciphertext of data[offset, offset+length); the
		    // debug line that follows reports data.length, the whole array, not length.
		    encryptedContent = cip.doFinal(data, offset, length);
			if(debug) {
				System.out.println("[EncryptedContentInfo] encrypt plain data length :" +data.length
						);
				System.out.println("[EncryptedContentInfo] encrypt enc data :" +Hex.dumpHex(encryptedContent)
						);
			}
		} catch(Exception ex) {
		    throw new PKCS7Exception(ex.toString());
		}
    }

    /**
     * 세션키를 IV 와 이용하여 복호화 합니다.
     */
    public byte[] decrypt(SecretKey key,IvParameterSpec ivParameterSpec)
    throws PKCS7Exception 
    {
    	Cipher cipher = null;
    	try {

    		cipher = Cipher.getInstance (
    				contentEncryptionAlgorithm.getAlgName(), "Lordara");
    		cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
    		return decrypt(cipher);

    	}
    	catch(Exception ex) {
    		throw new PKCS7Exception(ex.toString());
    	}
    }

    /**
     * Decrypt encryptedContent.
     */
    public byte[] decrypt(SecretKey key)
    throws PKCS7Exception 
    {
    	Cipher cipher = null;

    	try {
    		// Same parameter handling as the key-based encrypt, so a value encrypted there with
    		// parameters decrypts here with the same AlgorithmID.
    		if (contentEncryptionAlgorithm.hasParameter()) {
    			if(debug){
    				System.out.println("[EncryptedContentInfo] decrypt contentEncryptionAlgorithm.hasParameter() : Yes");
					System.out.println("[EncryptedContentInfo] decrypt AlgorithID.getAlgName = "+contentEncryptionAlgorithm.getAlgName());
					System.out.println("[EncryptedContentInfo] decrypt AlgorithID.getParameter = "+Hex.dumpHex(contentEncryptionAlgorithm.getParameter()));
				}
    			AlgorithmParameters ap = AlgorithmParameters.getInstance(
    					contentEncryptionAlgorithm.getAlgName(), "Lordara");
    			ap.init(contentEncryptionAlgorithm.getParameter());
    			cipher = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName(), "Lordara");
    			cipher.init(Cipher.DECRYPT_MODE, key, ap);
    		}
    		else {
    			cipher = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName(), "Lordara");
    			cipher.init(Cipher.DECRYPT_MODE, key);
    		}

    		return decrypt(cipher);
    	} catch(Exception ex) {
    		// The stack trace is printed before wrapping, so failures show on standard error even
    		// when the caller handles the PKCS7Exception.
    		ex.printStackTrace();
    		throw new PKCS7Exception(ex.toString());
    	}
    }

    /**
     * Expects encryptedContent to be set and the cipher to be initialized for decryption;
     * encryptedContent itself is left unchanged.
     */
    public byte[] decrypt (Cipher cipher)
		throws PKCS7Exception
    {
		try {
		    byte[] plainContent = cipher.doFinal(encryptedContent);
			if(debug){
				System.out.println("[EncryptedContentInfo] decrypt EncryptedContentLength : " +encryptedContent.length
	    			);

				System.out.println("[EncryptedContentInfo] decrypt PlainContentLength : " +plainContent.length
					);

				System.out.println("[EncryptedContentInfo] decrypt ContentType : " +contentType
					);

				System.out.println("[EncryptedContentInfo] decrypt Cipher IV : " +Hex.dumpHex(cipher.getIV())
					);
			}

			// For the data type, the plaintext is wrapped through Data.encode, so the caller
			// receives an OCTET STRING encoding (tag, length, bytes) rather than bare bytes.
			if(contentType.equals(PKCS7Factory.data)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BEREncoder benc = new BEREncoder(baos);
	        	Data data = new Data(plainContent);
	        	data.encode(benc);
				benc.finish();
				return baos.toByteArray();
			}

			// and not Data type.
			// it coded by constructed.
		    byte ret[] = new byte [plainContent.length + 4];
			// Any other content type is wrapped as an indefinite-length SEQUENCE: tag 0x30, length
			// octet 0x80, the plaintext, then two zero end-of-contents octets. For example, 10
			// plaintext bytes give a 14-byte array with the plaintext at indices 2 to 11 and zeros
			// at 12 and 13.
			ret[0] = 0x30;
			ret[1] = (byte) 0x80;
			System.arraycopy(plainContent, 0, ret, 2, plainContent.length);
			ret[ret.length - 2] = 0x00;
			ret[ret.length - 1] = 0x00;
			return ret;

		} catch(Exception ex) {
			ex.printStackTrace();
		    throw new PKCS7Exception(ex.toString());
		}
    }

    /**
     * Set a content encryption algorithm.
     *
     * @param aid AlgorithmID
     */
    public void setContentEncryptionAlgorithm(AlgorithmID aid) {
		// decode later fills this same object in place, so an AlgorithmID passed here is changed
		// by a following decode.
		contentEncryptionAlgorithm = aid;
    }
    
    
	public AlgorithmID getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

    /**
     * set a content type.
     *
     * @param oid contetn type
     */
    public void setContentType(ASN1OID oid) {
		contentType = oid;
    }

    /**
     * get a content type.
     */
    public ASN1OID getContentType() {
		return contentType;
    }

    /**
     * get content.
     *
     * @return encrypted conten.
     */
    public byte[] getEncryptedContent() {
		return encryptedContent;
    }

    /**
     * set encrypted contant.
     *
     * @param encryptedContent set encryptedContent.
     */
    public void setEncryptedContent(byte encryptedContent[]) {
		this.encryptedContent = encryptedContent;
    }

    public void encode(ASN1Encoder enc)
		throws ASN1Exception
    {
		int seqId;

		seqId = enc.encodeSequence(true);
		enc.encodeObjectIdentifier(getContentType());
		contentEncryptionAlgorithm.encode(enc);
		// The ciphertext goes out as an OCTET STRING retagged implicitly as context [0], and it is
		// left out entirely when null.
		if(encryptedContent != null) {
		    enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
		    enc.encodeOctetString(encryptedContent);
		}
		enc.endOf(seqId);
    }

    public void decode(ASN1Decoder dec)
		throws ASN1Exception
    {
		int seqId;

		seqId = dec.decodeSequence();
		setContentType(dec.decodeObjectIdentifier());
		// Decodes into the existing AlgorithmID object rather than creating a new one.
		contentEncryptionAlgorithm.decode(dec);
		// When nextIsOptional reports true for tag [0], the field is taken as absent and
		// encryptedContent is cleared. Otherwise the implicitly tagged octet string is read.
		if(dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
		    encryptedContent = null;
		} else {
		    dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
		    encryptedContent = dec.decodeOctetString();
		}
		dec.endOf(seqId);
    }    
}
