package com.lordara.provider.pkcs.pkcs5;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * PKCS#5 v2.0 Password-Based Message Authentication Code parameters in ASN.1
 * <p>
 * PBMAC1-params ::= SEQUENCE { <br>
 * &nbsp;&nbsp;&nbsp;keyDerivationFunc AlgorithmIdentifier {{PBMAC1-KDFs}},
 * <br>
 * &nbsp;&nbsp;&nbsp;messageAuthScheme AlgorithmIdentifier {{PBMAC1-MACs}} <br>
 * } <br>
 * <br>
 * PBMAC1-MACs EXTENDED-ALGORITHM ::= { ... } <br>
 * <br>
 * PBMAC1-KDFs ALGORITHM-IDENTIFIER ::= { { PBKDF2-params IDENTIFIED BY
 * id-PBKDF2}, ...} <br>
 * <br>
 * PBKDF2-params ::= SEQUENCE { <br>
 * &nbsp;&nbsp;&nbsp;salt CHOICE { <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;specified OCTET STRING, <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;otherSource AlgorithmIdentifier
 * {{PBKDF2-SaltSources}} <br>
 * &nbsp;&nbsp;&nbsp;}, <br>
 * &nbsp;&nbsp;&nbsp;iterationCount INTEGER (1..MAX), <br>
 * &nbsp;&nbsp;&nbsp;keyLength INTEGER (1..MAX) OPTIONAL, <br>
 * &nbsp;&nbsp;&nbsp;prf AlgorithmIdentifier {{PBKDF2-PRFs}} DEFAULT
 * algid-hmacWithSHA1 <br>
 * } <br>
 * <br>
 * PBKDF2-PRFs ALGORITHM-IDENTIFIER ::= { {NULL IDENTIFIED BY id-hmacWithSHA1},
 * ...} <br>
 * <br>
 * id-PBKDF2 OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840)
 * rsadsi(113549) pkcs(1) 5 12 } <br>
 * <br>
 * PBKDF2-SaltSources ALGORITHM-IDENTIFIER ::= { ..., <br>
 * &nbsp;&nbsp;&nbsp;-- Append additional supported algorithms <br>
 * &nbsp;&nbsp;&nbsp;...<br>
 * } <br>
 * <br>
 */
public class PBMAC1Data extends ASN1Object {
	protected AlgorithmID keyDerivationFunc;
	protected AlgorithmID messageAuthScheme;
	//
	protected byte[] salt;
	protected int iterationCount;
	protected int keyLength; // optional
	protected AlgorithmID prfAlgorithm; // optional
	//
	public final static int UNDEFINED = -1;

	/**
	 * The fields are created before decode() because decode() fills the existing AlgorithmID
	 * objects in place. keyLength stays UNDEFINED when the optional INTEGER is absent.
	 */
	public PBMAC1Data(byte[] param) throws ASN1Exception {
		this.keyDerivationFunc = new AlgorithmID();
		this.messageAuthScheme = new AlgorithmID();
		this.keyLength = UNDEFINED;
		this.prfAlgorithm = new AlgorithmID();
		BERDecoder dec = new BERDecoder(param);
		decode(dec);
		modified = false;
	}

	public PBMAC1Data(byte[] salt, int iterationCount, AlgorithmID messageAuthScheme, int keyLength)
			throws ASN1Exception {
		this.keyDerivationFunc = new AlgorithmID();
		this.messageAuthScheme = new AlgorithmID();
		this.keyLength = UNDEFINED;
		// This prfAlgorithm is not used by encode(), which always writes HMAC-SHA1.
		this.prfAlgorithm = new AlgorithmID();
		this.salt = salt;
		this.iterationCount = iterationCount;
		this.messageAuthScheme = messageAuthScheme;
		this.keyLength = keyLength;
		DEREncoder enc = new DEREncoder();
		encode(enc);
		modified = true;
	}

	// PBMAC1-params
	// PKCS#5 v2.0
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Reads the outer PBMAC1-params SEQUENCE first, then parses the keyDerivationFunc
		// parameter bytes as PBKDF2-params.
		int seqid;
		seqid = dec.decodeSequence();
		keyDerivationFunc.decode(dec);
		messageAuthScheme.decode(dec);
		dec.endOf(seqid);
		// The algorithm name is looked at but not enforced; parameters are always read as PBKDF2-params
		keyDerivationFunc.getAlgName().equals("1.2.840.113549.1.5.12");
		BERDecoder kdfDec = new BERDecoder(keyDerivationFunc.getParameter());
		int kseqid = kdfDec.decodeSequence();
		int saltTag;
		// These are the universal ASN.1 tags 4 (OCTET STRING, the specified salt) and 16
		// (SEQUENCE, an otherSource AlgorithmIdentifier).
		int[] saltChoice = new int[2];
		saltChoice[0] = 4;
		saltChoice[1] = 16;
		saltTag = kdfDec.decodeChoice(saltChoice);
		if (saltTag == 4) {
			salt = kdfDec.decodeOctetString();
		} else if (saltTag == 16) {
			// An otherSource salt is consumed and then rejected, so only OCTET STRING salts reach
			// the salt field.
			AlgorithmID saltSource = new AlgorithmID();
			saltSource.decode(kdfDec);
			throw new ASN1Exception("No salt sources implemented(PBMAC1)");
		} else {
			throw new ASN1Exception("Failed to decode PBKDF2-params.salt");
		}
		iterationCount = kdfDec.decodeIntegerAsInt();
		// keyLength is decoded only when nextIsOptional reports false. Otherwise it stays
		// UNDEFINED.
		if (!(kdfDec.nextIsOptional(ASN1Tag.INTEGER))) {
			keyLength = kdfDec.decodeIntegerAsInt();
		}
		// When nextIsDefault(16) holds, the PRF is the HMAC-SHA1 default. Otherwise an explicit
		// AlgorithmIdentifier is read.
		if (kdfDec.nextIsDefault(16)) {
			prfAlgorithm = AlgorithmID.HMACWithSHA1;
		} else {
			prfAlgorithm.decode(kdfDec);
		}
		kdfDec.endOf(kseqid);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		// Encode PBKDF2-params here. PKCS#5 v2.0
		// Override the keyDerivationFunc because this must be PBKDF2
		DEREncoder kdfParam = new DEREncoder();
		int kdfid;
		kdfid = kdfParam.encodeSequence();
		kdfParam.encodeOctetString(salt);
		kdfParam.encodeInteger(this.iterationCount);
		if (keyLength != UNDEFINED) {
			kdfParam.encodeInteger(keyLength);
		}
		// The PRF is always encoded as HMAC-SHA1 regardless of prfAlgorithm, so a decoded
		// non-default PRF is not written back.
		AlgorithmID.HMACWithSHA1.encode(kdfParam);
		kdfParam.endOf(kdfid);
		// keyDerivationFunc is overwritten with PBKDF2 on every encode, whatever was decoded
		// earlier.
		keyDerivationFunc.setAlgorithm("PBKDF2");
		keyDerivationFunc.setParameter(kdfParam.toByteArray());
		// Begin PBMAC1-params
		int seqid = enc.encodeSequence();
		// Encode keyDerivationFunc and messageAuthScheme
		keyDerivationFunc.encode(enc);
		messageAuthScheme.encode(enc);
		enc.endOf(seqid);
	}

	/**
	 * Returns the stored array itself, so changes made by the caller are seen by this object.
	 */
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
