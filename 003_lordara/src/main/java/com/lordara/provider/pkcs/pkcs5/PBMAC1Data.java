package com.lordara.provider.pkcs.pkcs5;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

/**
* Parameters for PBMAC1 Message authentication Scheme.
*/
public class PBMAC1Data extends ASN1Object {

	protected AlgorithmID keyDerivationFunc;
	protected AlgorithmID messageAuthScheme;

	// PBEParamter fields
	protected byte[] salt;
	protected int iterationCount;
	protected int keyLength;	
	protected AlgorithmID prfAlgorithm;

    public static final int UNDEFINED = -1;

	/**
	 * Decodes BER PBMAC1-params. Salt, count, key length and PRF come from the PBKDF2-params
	 * inside keyDerivationFunc. keyLength stays -1 when it is not encoded.
	 */
	public PBMAC1Data(byte[] encoded) throws ASN1Exception {

		// initialize fields
		keyDerivationFunc = new AlgorithmID();
		messageAuthScheme= new AlgorithmID();

		keyLength = -1;
		prfAlgorithm = new AlgorithmID();

		decode(new BERDecoder(encoded));
		modified = false;
	}

	/**
	 * Encoding runs here to set keyDerivationFunc to PBKDF2 with these parameters. UNDEFINED as
	 * keyLength leaves that field out.
	 */
	public PBMAC1Data(byte[] salt, int iterCount, AlgorithmID macScheme, int keyLength) throws ASN1Exception {

		// initialize fields
		keyDerivationFunc = new AlgorithmID();
		messageAuthScheme = new AlgorithmID();
		this.keyLength = UNDEFINED;
		prfAlgorithm = new AlgorithmID();

		DEREncoder enc = new DEREncoder();

		this.salt = salt;
		this.iterationCount = iterCount;
		this.messageAuthScheme = macScheme;
		this.keyLength = keyLength;

		encode(enc);
		modified = true;
	}

	/**
	* decodes this object.
	* @param dec  The decoder whose encoded value is to be stored in this object.
	*             May not be null.
	* @exception ASN1Exception is thrown if this object cannot be found at the
	*            current position in the decoder.
	*
	PBMAC1-params ::= SEQUENCE {
	  keyDerivationFunc AlgorithmIdentifier ({PBMAC1-KDFs}),
	  messageAuthFunc AlgorithmIdentifier ({PBMAC1-MACs})
	}

	PBMAC1-KDFs ALGORITHM-IDENTIFIER ::= {
	  {PBKDF2-params IDENTIFIED BY id-PBKDF2},
	  ...
	}

	PBMAC1-MACs ALGORITHM-IDENTIFIER ::= {
	  ...
	}
	*/
	public void decode( ASN1Decoder dec ) throws ASN1Exception {
		AlgorithmID algid;    // salt source algorithm ID

		int savepos = dec.decodeSequence();
		keyDerivationFunc.decode( dec );
		messageAuthScheme.decode( dec );
		dec.endOf(savepos);

		// result is not used: the parameters are always decoded as PBKDF2-params
		keyDerivationFunc.getAlgName().equals("1.2.840.113549.1.5.12");

		// decode PBKDF2-params from the key derivation function parameter
		BERDecoder paramDec = new BERDecoder(keyDerivationFunc.getParameter());
		// Expected layout is salt, iterationCount, an optional keyLength INTEGER and an optional
		// prf SEQUENCE.
		int save = paramDec.decodeSequence();

		int tag;
		// The salt CHOICE tag picks the branch. Only the OCTET STRING form fills the fields.
		tag = paramDec.decodeChoice(new int[] { 4, 16 }); // OCTET STRING, SEQUENCE

		if (tag == 4) {
			salt = paramDec.decodeOctetString();
			iterationCount = paramDec.decodeIntegerAsInt();

			// With no INTEGER present, keyLength keeps the -1 from the constructor.
			if (!paramDec.nextIsOptional(2)) { // INTEGER
				keyLength = paramDec.decodeIntegerAsInt();	
			}

			if (paramDec.nextIsDefault(16)) { // SEQUENCE
				// DEFAULT HMAC SHA1
				prfAlgorithm = AlgorithmID.HMACWithSHA1;	
			} else {
				prfAlgorithm.decode(paramDec);
			}

			paramDec.endOf(save);
		} else if (tag == 16) {
			// salt source is an AlgorithmIdentifier, not an octet string
			algid = new AlgorithmID();
			// Decoded only to move past it; this branch always throws.
			algid.decode(paramDec);
			// We don't support this salt source
			throw new ASN1Exception("No salt sources implemented(PBMAC1)");
		} else {
			throw new ASN1Exception("Failed to decode PBKDF2-params.salt");
		}
	}


	/**
	* To be called by an ASN1 encoder to encode this object.
	* @param enc  The encoder where this object is to be encoded.
	*             May not be null.
	* @exception ASN1Exception is thrown if there is an error or this method
	*            is not supported by the specific class.
	*/
	public void encode( ASN1Encoder enc ) throws ASN1Exception
	{
		DEREncoder derEnc;
		int savepos;

		// Encode PBKDF2-params into AlgorithmParam field

		// Encode PBKDF2-params
		derEnc = new DEREncoder();

		// The inner PBKDF2-params are DER-encoded separately and become the KDF's parameter bytes.
		savepos = derEnc.encodeSequence(); // PBKDF2-params
		derEnc.encodeOctetString(salt); // PBKDF2-params.salt
		derEnc.encodeInteger(iterationCount); // PBKDF2-params.iterationCount
		// Left out when UNDEFINED, which mirrors decode leaving an absent keyLength at -1.
		if (keyLength != UNDEFINED) {
			derEnc.encodeInteger(keyLength);
		}

		// HMACWithSHA1 is always written as the prf; prfAlgorithm is not consulted.
		AlgorithmID.HMACWithSHA1.encode(derEnc);
		derEnc.endOf(savepos);

		// Set PBKDF2 as the key derivation function with its parameters
		keyDerivationFunc.setAlgorithm("PBKDF2");
		keyDerivationFunc.setParameter(derEnc.toByteArray());

		// Encode PBMAC1-params
		savepos = enc.encodeSequence();
		keyDerivationFunc.encode(enc);
		messageAuthScheme.encode(enc);
		enc.endOf(savepos);
	}

	public byte[] getSalt() {
		return salt;
	}

	public int getIterationCount() {
		return iterationCount;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public AlgorithmID getPRFAlgorithm() {
		return prfAlgorithm;
	}

	public AlgorithmID getmessageAuthScheme() {
		return messageAuthScheme;
	}
}
