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
 * PKCS#5 v2.0 Password-Based Encryption Scheme parameters in ASN.1
 * <p>
 * PBES2-params ::= SEQUENCE { <br>
 * &nbsp;&nbsp;&nbsp;keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}}, <br>
 * &nbsp;&nbsp;&nbsp;encryptionScheme AlgorithmIdentifier {{PBES2-Encs}} }
 * <br>
 * <br>
 * PBES2-Encs EXTENDED-ALGORITHM ::= { ... } <br>
 * -- This class is used to represent any symmetric encryption scheme
 * -- that is invoked with a parameter of type OCTET STRING -- The
 * -- OCTET STRING is taken as the IV <br>
 * <br>
 * PBES2-KDFs ALGORITHM-IDENTIFIER ::= { { PBKDF2-params IDENTIFIED BY
 * id-PBKDF2}, ...} <br>
 * <br>
 * id-PBKDF2 OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840)
 * rsadsi(113549) pkcs(1) 5 12 } <br>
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
 * algid-hmacWithSHA1 }<br>
 * <br>
 * PBKDF2-SaltSources ALGORITHM-IDENTIFIER ::= { ..., <br>
 * &nbsp;&nbsp;&nbsp;-- Append additional supported algorithms <br>
 * &nbsp;&nbsp;&nbsp;...<br>
 * } <br>
 * <br>
 * -- The following would be included in PBKDF2-SaltSources --
 * algid-PBKDF2-with-pbeWithMD2AndDES-CBC ALGORITHM-IDENTIFIER ::= { <br>
 * &nbsp;&nbsp;&nbsp;IDENTIFIER id-PBKDF2-with-pbeWithMD2AndDES-CBC <br>
 * &nbsp;&nbsp;&nbsp;PARAMETERS PBEParameter <br>
 * } <br>
 * <br>
 * id-PBKDF2-with-pbeWithMD2AndDES-CBC OBJECT IDENTIFIER ::= { iso(1)
 * member-body(2) us(840) rsadsi(113549) pkcs(1) 5 12 1} <br>
 * <br>
 * algid-PBKDF2-with-pbeWithMD5AndDES-CBC ALGORITHM-IDENTIFIER ::= { <br>
 * &nbsp;&nbsp;&nbsp;IDENTIFIER id-PBKDF2-with-pbeWithMD5AndDES-CBC <br>
 * &nbsp;&nbsp;&nbsp;PARAMETERS PBEParameter <br>
 * } <br>
 * <br>
 * id-PBKDF2-with-pbeWithMD5AndDES-CBC OBJECT IDENTIFIER ::= { iso(1)
 * member-body(2) us(840) rsadsi(113549) pkcs(1) 5 12 4} <br>
 * <br>
 * algid-PBKDF2-with-pbeWithMD2AndRC2-CBC ALGORITHM-IDENTIFIER ::= { <br>
 * &nbsp;&nbsp;&nbsp;IDENTIFIER id-PBKDF2-with-pbeWithMD2AndRC2-CBC <br>
 * &nbsp;&nbsp;&nbsp;PARAMETERS PBEParameter <br>
 * } <br>
 * <br>
 * id-PBKDF2-with-pbeWithMD2AndRC2-CBC OBJECT IDENTIFIER ::= { iso(1)
 * member-body(2) us(840) rsadsi(113549) pkcs(1) 5 12 5} <br>
 * <br>
 * algid-PBKDF2-with-pbeWithMD5AndRC2-CBC ALGORITHM-IDENTIFIER ::= { <br>
 * &nbsp;&nbsp;&nbsp;IDENTIFIER id-PBKDF2-with-pbeWithMD5AndRC2-CBC <br>
 * &nbsp;&nbsp;&nbsp;PARAMETERS PBEParameter <br>
 * } <br>
 * <br>
 * id-PBKDF2-with-pbeWithMD5AndRC2-CBC OBJECT IDENTIFIER ::= { iso(1)
 * member-body(2) us(840) rsadsi(113549) pkcs(1) 5 12 6} <br>
 * <br>
 * algid-PBKDF2-with-pbeWithSHA1AndDES-CBC ALGORITHM-IDENTIFIER ::= { <br>
 * &nbsp;&nbsp;&nbsp;IDENTIFIER id-PBKDF2-with-pbeWithSHA1AndDES-CBC <br>
 * &nbsp;&nbsp;&nbsp;PARAMETERS PBEParameter <br>
 * } <br>
 * <br>
 * id-PBKDF2-with-pbeWithSHA1AndDES-CBC OBJECT IDENTIFIER ::= { iso(1)
 * member-body(2) us(840) rsadsi(113549) pkcs(1) 5 12 10} <br>
 * <br>
 * algid-PBKDF2-with-pbeWithSHA1AndRC2-CBC ALGORITHM-IDENTIFIER ::= { <br>
 * &nbsp;&nbsp;&nbsp;IDENTIFIER id-PBKDF2-with-pbeWithSHA1AndRC2-CBC <br>
 * &nbsp;&nbsp;&nbsp;PARAMETERS PBEParameter <br>
 * } <br>
 * <br>
 * id-PBKDF2-with-pbeWithSHA1AndRC2-CBC OBJECT IDENTIFIER ::= { iso(1)
 * member-body(2) us(840) rsadsi(113549) pkcs(1) 5 12 11} <br>
 * <br>
 * PBKDF2-PRFs ALGORITHM-IDENTIFIER ::= { {NULL IDENTIFIED BY
 * id-hmacWithSHA1}, ...} <br>
 * <br>
 * id-hmacWithSHA1 OBJECT IDENTIFIER ::= { iso(1) member-body(2) us(840)
 * rsadsi(113549) digestAlgorithm(2) 7} <br>
 * <br>
 * 
 */
public class PBES2Data extends ASN1Object {
	protected AlgorithmID keyDerivationFunc;
	protected AlgorithmID encryptionScheme;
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
	public PBES2Data(byte[] param) throws ASN1Exception {
		this.keyDerivationFunc = new AlgorithmID();
		this.encryptionScheme = new AlgorithmID();
		this.keyLength = UNDEFINED;
		this.prfAlgorithm = new AlgorithmID();
		BERDecoder dec = new BERDecoder(param);
		decode(dec);
		modified = false;
	}

	/**
	 * prfAlgorithm must be set before encode(), which writes it into PBKDF2-params. Passing
	 * UNDEFINED as keyLength leaves that field out of the encoding.
	 */
	public PBES2Data(byte[] salt, int iterationCount, AlgorithmID encryptionScheme, int keyLength)
			throws ASN1Exception {
		this.keyDerivationFunc = new AlgorithmID();
		this.encryptionScheme = new AlgorithmID();
		this.keyLength = UNDEFINED;
		this.prfAlgorithm = AlgorithmID.HMACWithSHA1;
		DEREncoder enc = new DEREncoder();
		this.salt = salt;
		this.iterationCount = iterationCount;
		this.encryptionScheme = encryptionScheme;
		this.keyLength = keyLength;
		encode(enc);
		modified = true;
	}

	// PBES2-params
	// PKCS#5 v2.0
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Reads the outer PBES2-params SEQUENCE first. The keyDerivationFunc parameter bytes are
		// then parsed again as PBKDF2-params with a separate decoder.
		int seqid;
		seqid = dec.decodeSequence();
		keyDerivationFunc.decode(dec);
		encryptionScheme.decode(dec);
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
			// An otherSource salt is consumed and then rejected, so only OCTET STRING salts ever
			// reach the salt field.
			AlgorithmID saltSource = new AlgorithmID();
			saltSource.decode(kdfDec);
			throw new ASN1Exception("No salt sources implemented(PBES2)");
		} else {
			throw new ASN1Exception("Failed to decode PBKDF2-params.salt");
		}
		iterationCount = kdfDec.decodeIntegerAsInt();
		// keyLength is decoded only when nextIsOptional reports false. Otherwise it keeps its
		// prior value, which is UNDEFINED after construction from bytes.
		if (!(kdfDec.nextIsOptional(ASN1Tag.INTEGER))) {
			keyLength = kdfDec.decodeIntegerAsInt();
		}
		// When nextIsDefault(16) holds, the PRF falls back to HMAC-SHA1 as the DEFAULT clause
		// says. Otherwise an explicit AlgorithmIdentifier is read.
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
		// The salt is always written as the specified OCTET STRING alternative. The element order
		// follows PBKDF2-params: salt, iterationCount, optional keyLength, prf.
		int kdfid;
		kdfid = kdfParam.encodeSequence();
		kdfParam.encodeOctetString(salt);
		kdfParam.encodeInteger(this.iterationCount);
		if (keyLength != UNDEFINED) {
			kdfParam.encodeInteger(keyLength);
		}
		// prf is written out even when it equals the HMAC-SHA1 default.
		prfAlgorithm.encode(kdfParam);
		kdfParam.endOf(kdfid);
		// keyDerivationFunc is overwritten with PBKDF2 on every encode, whatever was decoded
		// earlier.
		keyDerivationFunc.setAlgorithm("PBKDF2");
		keyDerivationFunc.setParameter(kdfParam.toByteArray());
		// Begin PBES2-params
		int seqid = enc.encodeSequence();
		// Encode keyDerivationFunc and encryptionScheme here
		keyDerivationFunc.encode(enc);
		encryptionScheme.encode(enc);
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

	public AlgorithmID getEncryptionScheme() {
		return encryptionScheme;
	}
}
