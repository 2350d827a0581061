/*
 * Wraps content in a PKCS#7 EnvelopedData structure, which encrypts the content once under a fresh
 * or supplied symmetric key and stores that key encrypted separately for each recipient. Sealing
 * reads the content from the superclass, encrypts it into encryptedContentInfo and collects one
 * RecipientInfo per Sealer. Opening finds a recipient whose private key the key manager holds,
 * recovers the symmetric key and decrypts back into the inherited plainContent. The shared status
 * field orders the calls: seal and decode set 3, open needs 3 and sets 2, and encode needs 3.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.util.ArrayComparator;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.security.PrivateKey;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EnvelopedData extends PKCS7EncryptedType {
	/**
	 * Static, so it switches diagnostic output for every instance at once; when set, decrypted
	 * content is printed to standard output in hex.
	 */
	public static boolean debug = false;

	/**
	 * Starts at 0 and is written unchanged by encode; decode overwrites it with the parsed value.
	 */
	private int version;

	/**
	 * Holds RecipientInfo objects; seal and decode append to it and never clear it, so a second
	 * call adds to the existing entries.
	 */
	private Vector recipientInfos;

	/**
	 * Source of the fallback IV bytes, taken through getBytes() with the platform charset; these
	 * 16 ASCII characters yield a 16-byte IV.
	 */
	private static final String IV_SPEC = "LORDARA PKCS7LIB";
	
	/**
	 * Set only by the first seal overload, so getSecretKey returns null after any other seal,
	 * after decode or after open.
	 */
	private SecretKey secretKey = null;
	
	/**
	 * Leaves status untouched; the envelope can be encoded or opened only after a seal or decode
	 * sets it to 3.
	 */
	public EnvelopedData() {
		version = 0;
		recipientInfos = new Vector();
		encryptedContentInfo = new EncryptedContentInfo();
	}
	
	public AlgorithmID getContentEncAlg() {
		return encryptedContentInfo.getContentEncryptionAlgorithm();
	}
	public ASN1OID getType() {
		return PKCS7Factory.envelopedData;
	}
	
	/**
	 * Returns the offset just past a DER tag and length header. Byte 1 equal to 0x80 (indefinite
	 * length) or with the high bit clear (short form) gives 2; otherwise its low 7 bits count the
	 * extra length bytes. Example: 30 82 01 00 gives 2 + 2 = 4, while 04 10 gives 2.
	 */
	private int extractValue(byte[] rawContent) {
		int idx = 2;
		if (rawContent[1] != (byte) 0x80) {
			if ((rawContent[1] & 0x80) != 0)
				idx += (rawContent[1] & 0x7f);
		}
		return idx;
	}

	/**
	 * Generates a new key for the algorithm, encrypts the content, then wraps the raw key bytes
	 * for each sealer with the given padding and hash names. Unlike the other overloads, it also
	 * keeps the generated key for getSecretKey.
	 */
	public void seal(AlgorithmID contentEncAlg, Sealer[] sealers, String sessionKeyPadding, String signatureHashAlg) throws PKCS7Exception {
		if (debug) {
			System.out.print("[EnvelopedData] seal contentAlg:[" + contentEncAlg.getAlgName() + "], IV:[");
			if (contentEncAlg.getParameter() == null)
				System.out.println("[null]");
			else
				System.out.println(Hex.dumpHex(contentEncAlg.getParameter()) + "]");
		}
		
		// Stored before encryption so that the encoded EncryptedContentInfo names this algorithm
		// and open can later rebuild the key under the same name.
		encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);

		try {
			// The algorithm name doubles as the key generator name, so it must be one the named
			// provider supports; otherwise the failure is rethrown as a PKCS7Exception.
			KeyGenerator kg = KeyGenerator.getInstance(contentEncAlg.getAlgName(), "Lordara");

			SecretKey skey = kg.generateKey();

			PKCS7Type content = getContent();
			byte[] encoded = getPlainContent();
			// Strips the outer tag and length from the encoded content. For a Data content the
			// next step replaces this with its raw bytes.
			byte[] plainContent = new byte[encoded.length - extractValue(encoded)];
			System.arraycopy(encoded, extractValue(encoded), plainContent, 0, plainContent.length);
			if (content instanceof Data) {
				plainContent = ((Data) content).getRawContent();
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent Length : " + content.toString().length());
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent : " + new String(content.toString()));
			}

			// With no IV in the algorithm parameters, or an empty one, the fixed constant IV is
			// used; open applies the same constant when the parameter is absent or encodes NULL,
			// so both sides agree.
			if ((contentEncAlg.getParameter() == null) || contentEncAlg.getParameter().length < 1) {
				IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_SPEC.getBytes());
				encryptedContentInfo.encrypt(skey, ivParameterSpec, plainContent);
			} else {
				encryptedContentInfo.encrypt(skey, plainContent);
			}
			// Marks the envelope as sealed, which encode and open both require.
			status = 3;
			this.secretKey = skey;

			byte[] rawKey = skey.getEncoded();
			// Every sealer wraps the same raw key, and the RecipientInfos are appended in sealer
			// order; encode sorts them later when DER is used.
			for (int i = 0; i < sealers.length; i++) {		 
				sealers[i].encryptKey(rawKey, sessionKeyPadding, signatureHashAlg);
				recipientInfos.add(sealers[i].getRecipientInfo());
			}
			
		} catch (PKCS7Exception ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}
	/**
	 * Same as the first overload except the sealers use their default key encryption and the
	 * generated key is not kept.
	 */
	public void seal(AlgorithmID contentEncAlg, Sealer[] sealers) throws PKCS7Exception {
		if (debug) {
			System.out.print("[EnvelopedData] seal contentAlg:[" + contentEncAlg.getAlgName() + "], IV:[");
			if (contentEncAlg.getParameter() == null)
				System.out.println("[null]");
			else
				System.out.println(Hex.dumpHex(contentEncAlg.getParameter()) + "]");
		}
		
		encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);

		try {
			KeyGenerator kg = KeyGenerator.getInstance(contentEncAlg.getAlgName(), "Lordara");

			SecretKey skey = kg.generateKey();

			PKCS7Type content = getContent();
			byte[] encoded = getPlainContent();
			byte[] plainContent = new byte[encoded.length - extractValue(encoded)];
			System.arraycopy(encoded, extractValue(encoded), plainContent, 0, plainContent.length);
			if (content instanceof Data) {
				plainContent = ((Data) content).getRawContent();
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent Length : " + content.toString().length());
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent : " + new String(content.toString()));
			}

			if ((contentEncAlg.getParameter() == null) || contentEncAlg.getParameter().length < 1) {
				IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_SPEC.getBytes());
				encryptedContentInfo.encrypt(skey, ivParameterSpec, plainContent);
			} else {
				encryptedContentInfo.encrypt(skey, plainContent);
			}
			status = 3;

			byte[] rawKey = skey.getEncoded();
			for (int i = 0; i < sealers.length; i++) {		 
				sealers[i].encryptKey(rawKey);
				recipientInfos.add(sealers[i].getRecipientInfo());
			}
			
		} catch (PKCS7Exception ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * Always encrypts with the caller's IV, ignoring the algorithm parameters; a matching open
	 * must be given the same IV, as open2 allows.
	 */
	public void seal(AlgorithmID contentEncAlg,  byte[] iv, Sealer[] sealers, String sessionKeyPadding, String signatureHashAlg) throws PKCS7Exception {
		if (debug) {
			System.out.print("[EnvelopedData] seal contentAlg:[" + contentEncAlg.getAlgName() + "], IV:[");
			if (contentEncAlg.getParameter() == null)
				System.out.println("null]");
			else
				System.out.println(Hex.dumpHex(contentEncAlg.getParameter()) + "]");
		}
		
		encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);

		try {
			KeyGenerator kg = KeyGenerator.getInstance(contentEncAlg.getAlgName(), "Lordara");

			SecretKey skey = kg.generateKey();

			PKCS7Type content = getContent();
			byte[] encoded = getPlainContent();
			byte[] plainContent = new byte[encoded.length - extractValue(encoded)];
			System.arraycopy(encoded, extractValue(encoded), plainContent, 0, plainContent.length);
			if (content instanceof Data) {
				plainContent = ((Data) content).getRawContent();
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent Length : " + content.toString().length());
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent : " + new String(content.toString()));
			}

			// The IV length must suit the cipher's block size, for example 16 bytes for a 128-bit
			// block; a mismatch surfaces as a PKCS7Exception.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			encryptedContentInfo.encrypt(skey, ivParameterSpec, plainContent);
			status = 3;

			byte[] rawKey = skey.getEncoded();
			for (int i = 0; i < sealers.length; i++) {		 
				sealers[i].encryptKey(rawKey, sessionKeyPadding, signatureHashAlg);
				recipientInfos.add(sealers[i].getRecipientInfo());
			}
			
		} catch (PKCS7Exception ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}
	
	/**
	 * Caller-supplied IV as in the overload above, with default key wrapping for each sealer.
	 */
	public void seal(AlgorithmID contentEncAlg,  byte[] iv, Sealer[] sealers) throws PKCS7Exception {
		if (debug) {
			System.out.print("[EnvelopedData] seal contentAlg:[" + contentEncAlg.getAlgName() + "], IV:[");
			if (contentEncAlg.getParameter() == null)
				System.out.println("null]");
			else
				System.out.println(Hex.dumpHex(contentEncAlg.getParameter()) + "]");
		}
		
		encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);

		try {
			KeyGenerator kg = KeyGenerator.getInstance(contentEncAlg.getAlgName(), "Lordara");

			SecretKey skey = kg.generateKey();

			PKCS7Type content = getContent();
			byte[] encoded = getPlainContent();
			byte[] plainContent = new byte[encoded.length - extractValue(encoded)];
			System.arraycopy(encoded, extractValue(encoded), plainContent, 0, plainContent.length);
			if (content instanceof Data) {
				plainContent = ((Data) content).getRawContent();
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent Length : " + content.toString().length());
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent : " + new String(content.toString()));
			}
			
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			encryptedContentInfo.encrypt(skey, ivParameterSpec, plainContent);
			status = 3;

			byte[] rawKey = skey.getEncoded();
			for (int i = 0; i < sealers.length; i++) {		 
				sealers[i].encryptKey(rawKey);
				recipientInfos.add(sealers[i].getRecipientInfo());
			}
			
		} catch (PKCS7Exception ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}
	
	/**
	 * Uses the supplied key instead of generating one, so several envelopes can share a content
	 * key; the IV choice follows the same parameter rule as the first overload.
	 */
	public void seal(AlgorithmID contentEncAlg, SecretKey skey, Sealer[] sealers ) throws PKCS7Exception {
		if (debug) {
			System.out.println("[EnvelopedData] contentAlg:[" + contentEncAlg.getAlgName() + "]");
		}		
		encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);

		try {
		    PKCS7Type content = getContent();
			byte[] encoded = getPlainContent();
			byte[] plainContent = new byte[encoded.length - extractValue(encoded)];
			System.arraycopy(encoded, extractValue(encoded), plainContent, 0, plainContent.length);
			if (content instanceof Data) {
				plainContent = ((Data) content).getRawContent();
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent Length : " + content.toString().length());
			}
			if (debug) {
				System.out.println("[EnvelopedData] seal plainContent : " + new String(content.toString()));
			}

			if ((contentEncAlg.getParameter() == null) || contentEncAlg.getParameter().length < 1) {
				IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_SPEC.getBytes());
				encryptedContentInfo.encrypt(skey, ivParameterSpec, plainContent);
			} else {
				encryptedContentInfo.encrypt(skey, plainContent);
			}
			status = 3;

			// getEncoded() must return the raw key bytes, because recipients rebuild the key from
			// exactly these bytes.
			byte[] rawKey = skey.getEncoded();
			for (int i = 0; i < sealers.length; i++) {		 
				sealers[i].encryptKey(rawKey);
				recipientInfos.add(sealers[i].getRecipientInfo());
			}
			
		} catch (PKCS7Exception ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * Opens with no OAEP hash, so the key encryption cipher is initialised with a null parameter
	 * spec.
	 */
	public void open(PKCS7KeyManager km) throws PKCS7Exception {
		open(km, null);
	}
	
	/**
	 * Opens with an explicit IV and no mode or padding suffix, which matches envelopes built by
	 * the seal overloads that take an IV.
	 */
	public void open2(PKCS7KeyManager km, byte[] iv) throws PKCS7Exception {
		open(km, iv, null);
	}

	/**
	 * Decrypts the content key with the first recipient the key manager has a private key for. A
	 * non-null hashAlg selects OAEP parameters with that hash.
	 */
	public void open(PKCS7KeyManager km, String hashAlg) throws PKCS7Exception {
		// Status 3 means sealed or decoded; after a successful open it becomes 2, so a second open
		// is refused.
		if (3 != status) {
			throw new PKCS7Exception("The envelope is opened");
		}

		try {
			byte[] rawKey = null;
			RecipientInfo ri;

			// Recipients are tried in stored order; the first match wins and the loop stops at
			// break.
			for (int i = 0; i < recipientInfos.size(); i++) {
				ri = (RecipientInfo) recipientInfos.elementAt(i);
				PrivateKey privKey = km.getPrivateKey(ri.getIssuerAndSerialNumber());
				if (privKey == null) {
					// A missing key on the last entry raises the error; earlier misses simply move
					// on to the next recipient.
					if (recipientInfos.size() - 1 == i)
						throw new PKCS7Exception("KeyManager have no PrivateKey for any recipient");
					continue;
				}

				// Mode and padding are fixed here, so the recipient's algorithm name must accept
				// the ECB/AutoPadding suffix from the provider.
				String algName = ri.getKeyEncryptionAlgorithm().getAlgName() + "/ECB/AutoPadding";
				Cipher cipher = Cipher.getInstance(algName, "Lordara");
				cipher.init(Cipher.DECRYPT_MODE, privKey, hashAlg != null ? new RSAOAEPParameterSpec(hashAlg, null) : null);
				rawKey = cipher.doFinal(ri.getEncryptedKey());
				ri.setRawKey(rawKey);
				if (debug) {
					System.out.println("[EnvelopedData] RecipientInfo decrypted rawKey size :[" + rawKey.length + "]");
				}
				break;
			}

			String contentEncAlgName = encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName();
			if (debug) {
				System.out.println("[EnvelopedData] EncryptedContentInfo.Algorithm[" + contentEncAlgName + "]");
			}

			// The recovered bytes are rebuilt into a key under the content algorithm's name; a
			// wrong key length makes generateSecret fail with a PKCS7Exception.
			SecretKeySpec kspec = new SecretKeySpec(rawKey, contentEncAlgName);
			if (debug) {
				System.out.println("[EnvelopedData] open method SecretKeySpec Created!");
			}

			SecretKeyFactory skf = SecretKeyFactory.getInstance(contentEncAlgName, "Lordara");
			if (debug) {
				System.out.println("[EnvelopedData] open method SecretKeyFactory Created!");
			}

			SecretKey sk = skf.generateSecret(kspec);
			if (debug) {
				System.out.println("[EnvelopedData] open method SecretKey Created!");
			}
			
			byte[] algorithmidParam = encryptedContentInfo.getContentEncryptionAlgorithm().getParameter();
			if (debug) {
				if(algorithmidParam == null) {
					System.out.println("[EnvelopedData] open method AlgorithmIDParameter [null]");					
				}else {
					System.out.println("[EnvelopedData] open method AlgorithmIDParameter [" + Hex.dumpHex(algorithmidParam) + "]");					
				}
			}
			
			// The constant IV applies when the parameter is absent or its hex dump is "0500", the
			// DER encoding of an ASN.1 NULL; any other parameter is left to the one-argument
			// decrypt.
			if((algorithmidParam == null) || "0500".equals(Hex.dumpHex(algorithmidParam))) {
				IvParameterSpec ivParameterSpec = new IvParameterSpec(IV_SPEC.getBytes());
				plainContent = encryptedContentInfo.decrypt(sk, ivParameterSpec);
			}else {	
				plainContent = encryptedContentInfo.decrypt(sk);
			}
			if (debug) {
				System.out.println("[EnvelopedData] plainContent Hex:[" + Hex.dumpHex(plainContent) + "]");
			}
			// Marks the envelope as opened; encode now throws until the envelope is sealed or
			// decoded again.
			status = 2;
		} catch (PKCS7Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.out);
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.out);
			throw new PKCS7Exception(ex.toString());
		}
	}
	/**
	 * The IV is always the caller's and is not read from the algorithm parameters; no OAEP spec is
	 * passed to the key cipher.
	 */
	public void open(PKCS7KeyManager km, byte[] iv, String modeAndPadding) throws PKCS7Exception {
		if (3 != status) {
			throw new PKCS7Exception("The envelope is opened");
		}

		try {
			byte[] rawKey = null;
			RecipientInfo ri;

			for (int i = 0; i < recipientInfos.size(); i++) {
				ri = (RecipientInfo) recipientInfos.elementAt(i);
				PrivateKey privKey = km.getPrivateKey(ri.getIssuerAndSerialNumber());
				if (privKey == null) {
					if (recipientInfos.size() - 1 == i)
						throw new PKCS7Exception("KeyManager have no PrivateKey for any recipient");
					continue;
				}

				// The suffix is joined with no separator, so the caller must include the slashes,
				// for example "/ECB/PKCS1Padding"; null leaves the bare algorithm name.
				String algName = ri.getKeyEncryptionAlgorithm().getAlgName() + (modeAndPadding != null ? modeAndPadding : "" );
				Cipher cipher = Cipher.getInstance(algName, "Lordara");
				cipher.init(Cipher.DECRYPT_MODE, privKey);
				rawKey = cipher.doFinal(ri.getEncryptedKey());
				ri.setRawKey(rawKey);
				if (debug) {
					System.out.println("[EnvelopedData] RecipientInfo decrypted rawKey size :[" + rawKey.length + "]");
				}
				break;
			}
			String contentEncAlgName = encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName();
			if (debug) {
				System.out.println("[EnvelopedData] EncryptedContentInfo.Algorithm[" + contentEncAlgName + "]");
			}

			SecretKeySpec kspec = new SecretKeySpec(rawKey, contentEncAlgName);
			if (debug) {
				System.out.println("[EnvelopedData] open method SecretKeySpec Created!");
			}

			SecretKeyFactory skf = SecretKeyFactory.getInstance(contentEncAlgName, "Lordara");
			if (debug) {
				System.out.println("[EnvelopedData] open method SecretKeyFactory Created!");
			}

			SecretKey sk = skf.generateSecret(kspec);
			if (debug) {
				System.out.println("[EnvelopedData] open method SecretKey Created!");
			}
			
			// A null iv reaches IvParameterSpec directly, and the resulting exception is rethrown
			// as a PKCS7Exception.
			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			plainContent = encryptedContentInfo.decrypt(sk, ivParameterSpec);
			if (debug) {
				System.out.println("[EnvelopedData] plainContent Hex:[" + Hex.dumpHex(plainContent) + "]");
			}
			status = 2;
		} catch (PKCS7Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.out);
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.out);
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * Reorders v in place into ascending order of the elements' DER encodings, as a DER SET OF
	 * requires; for any other encoder it leaves v unchanged.
	 */
	public static void sortDERSet(Vector v, boolean isDER) throws ASN1Exception {
		if (isDER) {
			byte[][] array = new byte[v.size()][];
			DEREncoder enc;
			ASN1Type at;
			for (int i = 0; i < v.size(); i++) {
				enc = new DEREncoder();
				at = (ASN1Type) v.elementAt(i);
				at.encode(enc);
				array[i] = enc.toByteArray();
			}

			// An exchange sort with quadratic cost: whenever a later encoding compares smaller,
			// the two byte arrays and the two vector elements are swapped together so their
			// indexes stay aligned.
			for (int i = 0; i < v.size() - 1; i++) {
				for (int j = i + 1; j < v.size(); j++) {
					if (ArrayComparator.compare(array[i], array[j]) > 0) {
						byte[] temp = array[i];
						array[i] = array[j];
						array[j] = temp;

						// Swapping the vector entries alongside the byte arrays is what keeps
						// array[i] the encoding of v.elementAt(i).
						Object tempObj = v.elementAt(i);
						v.setElementAt(v.elementAt(j), i);
						v.setElementAt(tempObj, j);
					}
				}
			}
		}
	}

	/**
	 * Writes SEQUENCE { version, SET OF RecipientInfo, EncryptedContentInfo }.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (status != 3) {
			throw new ASN1Exception("not enveloped for plain content");
		}

		RecipientInfo ri;

		// The sort changes the order of the live vector, which callers of getRecipientInfos will
		// also see.
		sortDERSet(recipientInfos, enc instanceof DEREncoder);

		int seqId = enc.encodeSequence(true);
		enc.encodeInteger(version);

		int setId = enc.encodeSetOf(true);
		for (int i = 0; i < recipientInfos.size(); i++) {
			ri = (RecipientInfo) recipientInfos.elementAt(i);
			ri.encode(enc);
		}
		enc.endOf(setId);
		encryptedContentInfo.encode(enc);
		enc.endOf(seqId);
	}

	/**
	 * Mirrors encode field by field and appends the parsed RecipientInfos to any entries already
	 * held.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seqId = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();

		int setId = dec.decodeSetOf();
		// Reads RecipientInfo entries until the decoder reports the end of the set, so an empty
		// set adds nothing.
		while (!dec.endOf(setId)) {
			RecipientInfo ri = new RecipientInfo();
			ri.decode(dec);
			recipientInfos.add(ri);
		}

		encryptedContentInfo.decode(dec);

		dec.endOf(seqId);
		// A decoded envelope counts as sealed, so it can be opened or re-encoded right away.
		status = 3;
	}
	
	/**
	 * Returns the live vector, not a copy; changes made through it affect later encode and open
	 * calls.
	 */
	public Vector getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}
	
	/**
	 * Non-null only after the first seal overload has run on this instance.
	 */
	public SecretKey getSecretKey() {
		return secretKey;
	}
}
