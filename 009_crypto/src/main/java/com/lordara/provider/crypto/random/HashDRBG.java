/*
 * Produces pseudorandom bytes for a SecureRandomSpi with a hash-based deterministic generator
 * built on one of five SHA digests. initHashDRBG first fixes the digest and the lengths seedLen
 * and outLen. An instantiate method then turns entropy, a nonce and an optional personalization
 * string into the secret state V and the constant C through the inner HashDf derivation function.
 * Each generate call expands V into output with hashGen, then advances V by adding a digest of V,
 * C and reseedCounter modulo 2^(8·seedLen). It reseeds from the entropy source when the counter
 * passes its limit or prediction resistance is requested; overloads ending in VS take entropy,
 * nonce and extra input from the caller instead.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SecureRandomSpi;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTest;
import com.lordara.provider.crypto.entropy.Entropy;
import com.lordara.provider.crypto.entropy.EntropyAdapter;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

public class HashDRBG extends SecureRandomSpi implements Zeroizable {

	private static final long serialVersionUID = -2030696988394229401L;

	private static final int BITS_PER_BYTE = 8;

	/**
	 * Serves both as the length of the one-byte prefixes (0x02, 0x03) and as the signum 1 in every
	 * BigInteger(int, byte[]) call, so state bytes are read as non-negative big-endian numbers.
	 */
	private static final int ONE_BYTE = 1;

	private static final int SHORT_SIZE_BYTE = 2;

	private static final int CHAR_SIZE_BYTE = 2;

	private static final int INT_SIZE_BYTES = 4;

	private static final int FLOAT_SIZE_BYTES = 4;

	private static final int LONG_SIZE_BYTES = 8;

	private static final int DOUBLE_SIZE_BYTES = 8;

	/**
	 * Short digest name set by initHashDRBG, from "SHA1" to "SHA512"; it selects what
	 * getEntropyAndCondition collects and is checked by nextBytes.
	 */
	private String hashAlgrithm;

	/**
	 * Full generator name, "HASHDRBG" followed by the constructor's hash argument, e.g.
	 * "HASHDRBGSHA256" for the no-argument constructor.
	 */
	private String hashDrbgAlg;

	/**
	 * drbg_max_length = 2^29
	 */
	private int drbgMaxLength = 536870912;

	/**
	 * security_strength in bytes, set per hash algorithm
	 */
	private int securityStrength = 0;

	/**
	 * seedlen in bytes (55 or 111)
	 */
	private int seedLen = 0;

	/**
	 * outlen, the hash output length in bytes
	 */
	private int outLen = 0;

	/**
	 * min_entropy_len = security_strength;
	 */
	private int minEntropyLen = 0;

	/**
	 * max_entropy_len = drbg_max_length;
	 */
	private int maxEntropyLen = 0;

	/**
	 * min_nonce_len = min_entropy_len / 2;
	 */
	private int minNonceLen = 0;

	/**
	 * max_nonce_len = drbg_max_length;
	 */
	private int maxNonceLen = 0;

	/**
	 * max_personal_string_len = drbg_max_length;
	 */
	private int maxPersonalStringLen = 0;

	/**
	 * max_additional_input_len = drbg_max_length;
	 */
	private int maxAdditionalInputLen = 0;

	/**
	 * maximum number of bytes per request (2^19)
	 */
	private int maxRequestnumberOfBytes = 524288;

	/**
	 * max_reseed_interval = 10^8;
	 */
	private int maxReseedInterval = 100000000;// 10^8

	/**
	 * Set at instantiation; generateHashDRBG refuses a prediction-resistance request of 1 unless
	 * it is true, and the caller-input generate overload reseeds on every call while it is true.
	 */
	private boolean predictionResistanceFlag = false;

	/**
	 * Value nextBytes forwards to generateHashDRBG; 1 forces a reseed before output is made, any
	 * other value does not.
	 */
	private int predictionResistanceRequest = 0;

	/**
	 * Set to 1 whenever V and C are derived and incremented after each generate; its current value
	 * is added into each V update, so output depends on it as well as on V and C.
	 */
	private int reseedCounter = 0;

	/**
	 * Number of entropy bytes taken at each instantiate and reseed; instantiateHashDRBG sets it to
	 * outLen, e.g. 32 for SHA-256.
	 */
	private int entropyOutputLen = 0;

	/**
	 * Stored by instantiateHashDRBG and passed along to getEntropyAndCondition on each reseed.
	 */
	private int collectionEntropyMode = 0;

	/**
	 * Working state of seedLen bytes, read as a big-endian unsigned number and replaced by a new
	 * buffer on every update; its position moves as it is copied, so code that needs all of it
	 * rewinds it or uses V.array().
	 */
	private transient ByteBuffer V;

	/**
	 * Constant of seedLen bytes, derived from V at instantiate and reseed and added into V after
	 * each generate.
	 */
	private transient ByteBuffer C;

	/**
	 * Derivation function object, created anew by each instantiate overload and used by
	 * instantiateReseedVCEngine.
	 */
	private transient HashDf hdf;

	/**
	 * Digest chosen by initHashDRBG and shared by HashDf, hashGen and both generate overloads.
	 */
	private transient MessageDigest md;

	/**
	 * Source of raw entropy; getEntropyAndCondition asks it for bytes by digest name.
	 */
	private Entropy ent;

	/**
	 * Marks that instantiation in the one-argument constructor has finished.
	 */
	private boolean entInitFlag = false;

	/**
	 * Last digest block emitted by hashGen, kept across calls; each new block is compared with it,
	 * and an all-zero block means none has been recorded yet.
	 */
	private byte[] rbg_block = null;

	private int i = 0;

	/**
	 * Defaults to SHA-256, giving a 55-byte seedLen, a 32-byte outLen and a 16-byte security
	 * strength.
	 */
	public HashDRBG() {
		this("SHA256");
	}

	/**
	 * Builds a generator for a digest name such as "SHA256" or "SHA-256", without prediction
	 * resistance, and seeds it at once from the entropy source.
	 */
	public HashDRBG(String hashAlg) {

		ent = new EntropyAdapter();
		entInitFlag = false;

		synchronized (this) {

			String strTemp = "HASHDRBG" + hashAlg;

			// entInitFlag was set false just above, so this branch is taken on every construction.
			if (!(strTemp.equals(hashDrbgAlg)) || !entInitFlag) {
				hashDrbgAlg = "HASHDRBG" + hashAlg;

				// Must run first because the steps below read securityStrength and outLen, which
				// it sets.
				initHashDRBG(hashDrbgAlg);

				/* instantiate */

				boolean predictionResistanceFlag = false;
				predictionResistanceRequest = 0;
				int requestedInstantiationSecurityStrength = securityStrength;
				java.nio.ByteBuffer personalizationString = null;

				// The digest length doubles as the entropy length, e.g. 32 bytes for SHA-256, with
				// half as many nonce bytes.
				int shaBaseEntropyOutputLenInfo = outLen;
				int collectionEntropyModeInfo = 0;
				
				// Proven mode selects collection mode 2, otherwise mode 0; the value is stored and
				// forwarded to entropy collection.
				if (LordaraProvider.isProvenMode()) {
					collectionEntropyModeInfo = 2;
				}
				else 
				{
					collectionEntropyModeInfo = 0;
				}
				instantiateHashDRBG(
					predictionResistanceFlag,
					requestedInstantiationSecurityStrength,
					personalizationString,
					shaBaseEntropyOutputLenInfo,
					collectionEntropyModeInfo);
				entInitFlag = true;

				}
			}

	}

	/**
	 * Instantiates with prediction resistance enabled and requests 1, so each generate call below
	 * reseeds from the entropy source first; generatedDRBG must hold at least requestNoOfBytes
	 * bytes.
	 */
	public HashDRBG(String hashDrbgAlg, int requestNoOfBytes, int collectionEntropyMode, byte[] generatedDRBG) {

		ent = new EntropyAdapter();
		entInitFlag = false;

		initHashDRBG(hashDrbgAlg);

		/* instantiate */

		instantiateHashDRBG(true, securityStrength, null, outLen, collectionEntropyMode);

		// This call advances V and reseedCounter and its output is discarded; the bytes copied out
		// come from the next call.
		generateHashDRBG(requestNoOfBytes, securityStrength, 1, null);

		System.arraycopy(generateHashDRBG(requestNoOfBytes, securityStrength, 1, null), 0, generatedDRBG, 0,
		        requestNoOfBytes);// generate

	}

	/**
	 * Like the previous constructor but the caller chooses the flag and the request; with request
	 * 1 and the flag false, generateHashDRBG returns null and the copy throws
	 * NullPointerException.
	 */
	public HashDRBG(String hashDrbgAlg, boolean predictionResistanceFlag, int requestNoOfBytes, int collectionEntropyMode,
	        int predictionResistanceRequest, byte[] generatedDRBG) {

		ent = new EntropyAdapter();
		entInitFlag = false;

		initHashDRBG(hashDrbgAlg);

		/* instantiate */
		instantiateHashDRBG(predictionResistanceFlag, securityStrength, null, outLen, collectionEntropyMode);
		System.arraycopy(generateHashDRBG(requestNoOfBytes, securityStrength, predictionResistanceRequest, null), 0,
		        generatedDRBG, 0, requestNoOfBytes);// generate

	}

	/**
	 * With the self test in its ready state a SHA-1 instance throws instead of producing output;
	 * otherwise the whole array is filled.
	 */
	public void nextBytes(byte[] bytes) throws Exception {

		if (com.lordara.provider.crypto.SelfTest.getState() == SelfTest.READY_STATE && hashAlgrithm.equals("SHA1")) {
			throw new com.lordara.cryptox.KSXRuntimeException("do not supported hashDRBG SHA1");
		}

		nextBytes(bytes, 0, bytes.length);

	}

	/**
	 * Fills len bytes at offSet; len above 2^19 makes generateHashDRBG return null and the copy
	 * then fails. Each of the two calls advances V and reseedCounter, so one request costs two
	 * generate steps and only the first result is returned.
	 */
	public void nextBytes(byte[] bytes, int offSet, int len) throws Exception {

		synchronized (this) {
			int requestNumberOfBytes = len;
			ByteBuffer additionalInput = null;

			byte[] drbgRAND1 = null;
			byte[] drbgRAND2 = null;
			/* generate twice and reject a repeated output */
			drbgRAND1 = generateHashDRBG(requestNumberOfBytes, securityStrength, predictionResistanceRequest,
			        additionalInput);
			drbgRAND2 = generateHashDRBG(requestNumberOfBytes, securityStrength, predictionResistanceRequest,
			        additionalInput);
			if (Arrays.equals(drbgRAND1, drbgRAND2)) {
				bytes = null;
				throw new com.lordara.cryptox.KSXRuntimeException("Random value is equal with previous random");
			}
			System.arraycopy(drbgRAND1, 0, bytes, offSet, len);
		}

	}

	/**
	 * Seed bytes come from the generator's own output through nextBytes, not directly from the
	 * entropy source.
	 */
	protected byte[] _engineGenerateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];

		try {
			nextBytes(seed);
		} catch (Exception e) {
			throw new KSXRuntimeException(e.getMessage(), e);
		}

		return seed;

	}

	/**
	 * Wraps the checked exception from nextBytes so this SPI method throws only unchecked ones.
	 */
	protected void _engineNextBytes(byte[] bytes) {

		try {
			nextBytes(bytes);
		} catch (Exception e) {
			throw new KSXRuntimeException(e.getMessage(), e);
		}

	}

	protected void _engineSetSeed(byte[] seed) {

		return;
	}

	/**
	 * Maps the generator name, with or without a hyphen in the digest part, to lengths and a
	 * digest; an unmatched name leaves securityStrength, seedLen, outLen and md as they were. For
	 * SHA-256: strength 16, seedLen 55, outLen 32.
	 */
	protected final void initHashDRBG(String hashDrbgAlgName) {

		try {

			if (hashDrbgAlgName.equals("HASHDRBGSHA1") || hashDrbgAlgName.equals("HASHDRBGSHA-1")) {
				securityStrength = 10;// 80 bits
				seedLen = 55;// 440 bits
				outLen = 20;// 160 bits
				hashAlgrithm = "SHA1";
				md = new SHA1();
			} else if (hashDrbgAlgName.equals("HASHDRBGSHA224") || hashDrbgAlgName.equals("HASHDRBGSHA-224")) {
				securityStrength = 14;// 112 bits
				seedLen = 55;// 440 bits
				outLen = 28;// 224 bits
				hashAlgrithm = "SHA224";
				md = new SHA224();
			} else if (hashDrbgAlgName.equals("HASHDRBGSHA256") || hashDrbgAlgName.equals("HASHDRBGSHA-256")) {
				securityStrength = 16;// 128 bits
				seedLen = 55;// 440 bits
				outLen = 32;// 256 bits
				hashAlgrithm = "SHA256";
				md = new SHA256();
			} else if (hashDrbgAlgName.equals("HASHDRBGSHA384") || hashDrbgAlgName.equals("HASHDRBGSHA-384")) {
				securityStrength = 24;// 192 bits
				seedLen = 111;// 888 bits
				outLen = 48;// 384 bits
				hashAlgrithm = "SHA384";
				md = new SHA384();
			} else if (hashDrbgAlgName.equals("HASHDRBGSHA512") || hashDrbgAlgName.equals("HASHDRBGSHA-512")) {
				securityStrength = 32;// 256 bits
				seedLen = 111;// 888 bits
				outLen = 64;// 512 bits
				hashAlgrithm = "SHA512";
				md = new SHA512();
			}

			// Derived limits follow the strength: for SHA-256 minEntropyLen is 16 and minNonceLen
			// 8, while the maximum lengths all equal drbgMaxLength, 2^29.
			minEntropyLen = securityStrength;
			maxEntropyLen = drbgMaxLength;
			minNonceLen = this.minEntropyLen / 2;
			maxNonceLen = drbgMaxLength;
			maxPersonalStringLen = drbgMaxLength;
			maxAdditionalInputLen = drbgMaxLength;

		} catch (Exception e) {

		}

	}

	/**
	 * Wipes V and C through zeroize, then leaves them as empty buffers with the counter at 0.
	 */
	public final void unInstantiateHashDRBG() {

		// V
		// C
		// reseed_counter

		zeroize();

		V = ByteBuffer.allocate(0);
		C = ByteBuffer.allocate(0);
		reseedCounter = 0;
	}

	/**
	 * Returns the raw bytes ent.collection gives for the digest name; callers split them into
	 * entropy and nonce or use them whole.
	 */
	private byte[] getEntropyAndCondition(int enropyOutputLen, int collectionEntropyMode, int securityStrength, int maxEntropyLen,
	        String hashAlgrithm, int noncePluseFlag) throws Exception {
		byte[] entData = null;

		entData = ent.collection(hashAlgrithm);

		return entData;
	}

	/**
	 * Instantiates from the entropy source: outLen bytes of entropy plus an outLen/2-byte nonce,
	 * then any personalization, form seed material for instantiateReseedVCEngine. Errors come back
	 * as status strings rather than exceptions, and the temporary entropy and nonce arrays are
	 * wiped on every path.
	 */
	protected final String instantiateHashDRBG(boolean predictionResistanceFlagInfo,
	        int requestedInstantiationSecurityStrength, java.nio.ByteBuffer personalizationString, int entropyOutputLenInfo, int collectionEntropyModeInfo) {

		byte[] entropy = null;
		byte[] nonceBytes = null;
		try {

			predictionResistanceFlag = predictionResistanceFlagInfo;
			entropyOutputLen = outLen;
			collectionEntropyMode = collectionEntropyModeInfo;

			hdf = new HashDf();

			int noncePluseFlag = 1;

			// Sized for entropy plus nonce, e.g. 32 + 16 = 48 bytes for SHA-256; collected data
			// longer than this makes put throw, which yields "Instantiate failed".
			ByteBuffer collectedEntropy = ByteBuffer.allocate(entropyOutputLenInfo + (entropyOutputLenInfo / 2));

			byte[] entData = getEntropyAndCondition(entropyOutputLen, collectionEntropyMode, securityStrength, maxEntropyLen, hashAlgrithm,
			        noncePluseFlag);

			collectedEntropy.put(entData);

			// Rewinding lets the reads below start at the first byte; the source array is cleared
			// once its bytes are copied.
			collectedEntropy.rewind();
			Arrays.fill(entData, (byte) 0);

			entropy = new byte[entropyOutputLen];

			// The first outLen bytes become the entropy input and the next outLen/2 bytes the
			// nonce.
			collectedEntropy.get(entropy, 0, entropyOutputLen);

			nonceBytes = new byte[entropyOutputLen / 2];
			
			collectedEntropy.get(nonceBytes, 0, entropyOutputLen / 2);

			int persnBytesLen = 0;

			if (personalizationString == null) {
				persnBytesLen = 0;
			} else {
				// Rewinding counts the whole personalization string whatever position the caller
				// left; a string over maxPersonalStringLen stops instantiation with a message.
				personalizationString.rewind();

				persnBytesLen = personalizationString.remaining();

				if (persnBytesLen > maxPersonalStringLen) {
					return "personalization String too long";
				}
			}

			// Seed material is entropy || nonce || personalization, e.g. 48 bytes for SHA-256 with
			// no personalization.
			ByteBuffer seedMaterial = ByteBuffer.allocate(entropy.length + nonceBytes.length + persnBytesLen);

			if (persnBytesLen == 0) {
				seedMaterial.put(entropy);
				seedMaterial.put(nonceBytes);
			} else {
				seedMaterial.put(entropy);
				seedMaterial.put(nonceBytes);
				seedMaterial.put(personalizationString);
			}

			seedMaterial.rewind();

			instantiateReseedVCEngine(seedMaterial);
			seedMaterial = ByteBuffer.allocate(entropy.length + nonceBytes.length + persnBytesLen);
			seedMaterial.clear();	
					
		} catch (Exception e) {
			return "Instantiate failed";
		} finally {
			// Runs on success and failure alike, so the entropy and nonce copies do not outlive
			// this call.
			hdf.reset();
			
			if(entropy != null){
				Arrays.fill(entropy, (byte)0);
			}
			if(nonceBytes != null){
				Arrays.fill(nonceBytes, (byte)0);	
			}		
			
		}
		return "Success";
	}

	/**
	 * Instantiates from caller-supplied buffers instead of the entropy source; EntropyInputLen and
	 * NonceLen must equal what remains after rewinding or the puts overflow, and exceptions
	 * propagate since nothing catches them. A nonzero PersonalizationStringLen is replaced by the
	 * buffer's actual remaining length.
	 */
	protected final String instantiateHashDRBG(boolean predictionResistanceFlagVS, int EntropyInputLen, java.nio.ByteBuffer EntropyInputVS,
	        int NonceLen, java.nio.ByteBuffer NonceVS, int PersonalizationStringLen, java.nio.ByteBuffer PersonalizationStringVS) {

		try {
			hdf = new HashDf();

			predictionResistanceFlag = predictionResistanceFlagVS;

			if (PersonalizationStringLen != 0) {
				PersonalizationStringVS.rewind();

				PersonalizationStringLen = PersonalizationStringVS.remaining();

				if (PersonalizationStringLen > maxPersonalStringLen) {
					return "personalization String too long";
				}
			}

			ByteBuffer seedMaterial = ByteBuffer.allocate(EntropyInputLen + NonceLen + PersonalizationStringLen);

			EntropyInputVS.rewind();
			NonceVS.rewind();
			if (PersonalizationStringLen == 0) {
				seedMaterial.put(EntropyInputVS).put(NonceVS);
			} else {
				seedMaterial.put(EntropyInputVS).put(NonceVS).put(PersonalizationStringVS);
			}

			seedMaterial.rewind();

			instantiateReseedVCEngine(seedMaterial);
			seedMaterial.clear();
		} finally {
			hdf.reset();
		}
		return "Success";
	}

	/**
	 * Derives V = Hash_df(seed_material, seedLen) and C = Hash_df(0x00 || V, seedLen) and sets the
	 * counter to 1; instantiate and both reseed methods end here, so V and C are replaced
	 * together. For SHA-256 the second input is 1 + 55 = 56 bytes.
	 */
	protected void instantiateReseedVCEngine(ByteBuffer seedMaterial) {

		hdf.reset();

		V = ByteBuffer.allocate(seedLen);

		V.put(hdf.generate(seedMaterial));// V = Hash_df(seed_material, seedlen)

		// Needed because put(ByteBuffer) copies only the remaining bytes; without it 0x00 || V
		// would carry zeros in place of V.
		V.rewind();

		hdf.reset();

		ByteBuffer V0x00 = ByteBuffer.allocate((1) + seedLen);// 0x00 || V
		V0x00.put((byte) (0x0)).put(V);

		C = ByteBuffer.allocate(seedLen);// C

		C.put(hdf.generate(V0x00));// C = Hash_df(0x00 || V, seedlen)

		reseedCounter = 1;

	}

	/**
	 * Reseeds from the entropy source with seed material 0x01 || V || entropy || additional input,
	 * e.g. 1 + 55 + 32 = 88 bytes for SHA-256 without input; failures, including too little
	 * collected entropy, come back as "Reseed failed".
	 */
	protected final String reseedHashDRBG(ByteBuffer additionalInput) {

		int noncePluseFlag = 0;
		int additionalInputLen = 0;

		try {

			if (additionalInput != null) {
				additionalInput.rewind();
				additionalInputLen = additionalInput.remaining();
				if (additionalInput.remaining() > maxAdditionalInputLen) {
					return "The additional_input too long.";
				}
			}

			ByteBuffer collectedEntropy = ByteBuffer.allocate(entropyOutputLen);

			byte[] entData = getEntropyAndCondition(entropyOutputLen, collectionEntropyMode, securityStrength, maxEntropyLen, hashAlgrithm,
			        noncePluseFlag);

			collectedEntropy.put(entData, 0, entropyOutputLen);

			collectedEntropy.rewind();

			ByteBuffer seedMaterial = ByteBuffer.allocate(1 + seedLen + collectedEntropy.remaining() + additionalInputLen);

			if (additionalInputLen == 0) {
				// V.array() copies the full backing array regardless of V's position.
				seedMaterial.put((byte) 0x01).put(V.array()).put(collectedEntropy);
			} else {
				seedMaterial.put((byte) 0x01).put(V.array()).put(collectedEntropy).put(additionalInput);
			}

			// No rewind is needed first because HashDf.generate rewinds its input.
			instantiateReseedVCEngine(seedMaterial);
			reseedCounter = 1;

			return "Success";
		} catch (Exception e) {

		}

		return "Reseed failed";

	}

	/**
	 * Reseeds from caller-supplied entropy and optional additional input, each rewound and
	 * length-checked first; the branches below write whichever of the two are non-empty after 0x01
	 * || V.
	 */
	protected final String reseedHashDRBG(ByteBuffer entropyInputPRVS, java.nio.ByteBuffer additionalInputVS) {

		int additionalInputVSLen = 0;
		int entropyInputPRVSLen = 0;

		if (entropyInputPRVS != null) {
			entropyInputPRVS.rewind();
			entropyInputPRVSLen = entropyInputPRVS.remaining();
			if (entropyInputPRVSLen > maxEntropyLen) {
				return "The entropy_input too long.";
			}
		}

		if (additionalInputVS != null) {
			additionalInputVS.rewind();
			additionalInputVSLen = additionalInputVS.remaining();
			if (additionalInputVSLen > maxAdditionalInputLen) {
				return "The additional_input too long.";
			}
		}

		ByteBuffer seedMaterial = ByteBuffer.allocate(1 + seedLen + entropyInputPRVSLen + additionalInputVSLen);

		if (entropyInputPRVSLen == 0 && additionalInputVSLen != 0) {
			seedMaterial.put((byte) 0x01).put(V.array()).put(additionalInputVS);
		}
		if (entropyInputPRVSLen != 0 && additionalInputVSLen == 0) {
			seedMaterial.put((byte) 0x01).put(V.array()).put(entropyInputPRVS);
		}
		if (entropyInputPRVSLen != 0 && additionalInputVSLen != 0) {
			seedMaterial.put((byte) 0x01).put(V.array()).put(entropyInputPRVS).put(additionalInputVS);
		}

		instantiateReseedVCEngine(seedMaterial);

		reseedCounter = 1;

		return "Success";

	}

	/**
	 * Returns requestnumberOfBytes output bytes, or null with a console message when more than
	 * 2^19 bytes, a strength above the instantiated one, or prediction resistance without the
	 * capability is requested. Synchronized so the read and update of V, C and reseedCounter in
	 * one call do not interleave with another.
	 */
	protected synchronized byte[] generateHashDRBG(int requestnumberOfBytes, int requestdSecurityStrength, int predictionResistanceRequest,
	        ByteBuffer additionalInput) {

		if (requestnumberOfBytes > maxRequestnumberOfBytes) {
			System.out.println("Too many bytes requested(>= 2^19bits).");
			return null;
		}

		byte[] returnBits = new byte[requestnumberOfBytes];

		if (requestdSecurityStrength > securityStrength) {
			System.out.println("Invalid requested security strength");
			return null;
		}
		if (predictionResistanceRequest == 1 && predictionResistanceFlag == false) {
			System.out.println("Prediction Resistance capability not instantiated");
			return null;
		}

		try {

			// Reseeds when the counter passes 10^8 or on request; the additional input goes into
			// that reseed, so it is cleared and not mixed in a second time.
			if (reseedCounter > maxReseedInterval || predictionResistanceRequest == 1) {

				if (!"Success".equals(reseedHashDRBG(additionalInput)))
					throw new KSXRuntimeException("Reseed failed");

				additionalInput = null;
			}

			BigInteger num2 = BigInteger.valueOf(2);
			// Modulus for all state arithmetic, 2^(8·seedLen), e.g. 2^440 for SHA-256's 55-byte
			// seedLen.
			BigInteger num2Pow = num2.pow(seedLen * BITS_PER_BYTE);

			if (additionalInput != null) {

				additionalInput.rewind();

				int additionalInputLen = additionalInput.remaining();

				if (additionalInputLen > maxAdditionalInputLen) {
					System.out.println("[GenerateDRBG] Additional InputLen is too long Size.");
				}

				ByteBuffer seed = ByteBuffer.allocate(ONE_BYTE + seedLen + additionalInputLen);

				seed.put((byte) (0x02)).put(V).put(additionalInput);

				// V becomes (V + w) mod 2^(8·seedLen), where w is the digest of the 0x02-prefixed
				// seed built above.
				byte[] w = md.digest(seed.array());

				BigInteger Bv = new BigInteger(ONE_BYTE, V.array());
				BigInteger Bw = new BigInteger(ONE_BYTE, w);

				BigInteger v_wAdd = Bv.add(Bw);

				BigInteger v_wAddDiv = v_wAdd.remainder(num2Pow);

				V = ByteBuffer.allocate(seedLen);
				V.rewind();

				// Converts back to exactly seedLen bytes: toByteArray can add a leading 0x00 sign
				// byte (seedLen + 1 bytes), which is skipped, or be shorter when the top bytes are
				// zero, in which case zeros are written first.
				int modLen = v_wAddDiv.toByteArray().length;
				int i = 0;
				if (modLen > seedLen) {
					V.put(v_wAddDiv.toByteArray(), 1, seedLen);

				} else if (modLen == seedLen) {
					V.put(v_wAddDiv.toByteArray(), 0, seedLen);
				} else if (modLen < seedLen) {
					// add '0x00'
					modLen = seedLen - modLen;
					// modLen now holds the pad count, so the later put copies seedLen minus that,
					// the original length; e.g. a 53-byte value gets 2 zero bytes, then its 53
					// bytes.
					for (i = 0; i < modLen; i++) {
						V.put((byte) 0x00);
					}
					V.put(v_wAddDiv.toByteArray(), 0, seedLen - modLen);
				}

			}

			// Output comes from V before the update below, so V must be advanced afterwards for
			// the next call to differ.
			returnBits = hashGen(requestnumberOfBytes, V, num2Pow);

			ByteBuffer V0x03 = ByteBuffer.allocate(ONE_BYTE + seedLen);
			V.rewind();
			V0x03.put((byte) (0x3)).put(V);

			// H = Hash(0x03 || V); V was rewound first because hashGen leaves its position at the
			// end.
			byte[] H = md.digest(V0x03.array());

			V.rewind();
			C.rewind();
			BigInteger Bv = new BigInteger(ONE_BYTE, V.array());
			BigInteger Bh = new BigInteger(ONE_BYTE, H);
			BigInteger Bc = new BigInteger(ONE_BYTE, C.array());

			BigInteger v_h_cAdd = Bv.add(Bh);
			BigInteger v_h_cAdd2 = v_h_cAdd.add(Bc);
			// New V = (V + H + C + reseedCounter) mod 2^(8·seedLen), using the counter value
			// before it is incremented.
			BigInteger v_h_cAdd3 = v_h_cAdd2.add(BigInteger.valueOf(reseedCounter));

			BigInteger v_h_cAddDiv3 = v_h_cAdd3.remainder(num2Pow);

			V = ByteBuffer.allocate(seedLen);
			V.rewind();

			int modLen = v_h_cAddDiv3.toByteArray().length;
			int i = 0;
			if (modLen > seedLen) {
				V.put(v_h_cAddDiv3.toByteArray(), 1, seedLen);

			} else if (modLen == seedLen) {
				V.put(v_h_cAddDiv3.toByteArray(), 0, seedLen);
			} else if (modLen < seedLen) {
				// add '0x00'
				modLen = seedLen - modLen;
				for (i = 0; i < modLen; i++) {
					V.put((byte) 0x00);
				}
				V.put(v_h_cAddDiv3.toByteArray(), 0, seedLen - modLen);
			}
			reseedCounter++;

		} catch (Exception e) {
			// Any failure inside, including a repeated output block in hashGen or a failed reseed,
			// reaches the caller as KSXRuntimeException.
			throw new KSXRuntimeException(e.getMessage(), e);
		}

		return returnBits;
	}

	/**
	 * Generates exactly outLen bytes from caller-supplied entropy and additional input, reseeding
	 * first when reseedCounter exceeds outLen or prediction resistance was instantiated; unlike
	 * the other overload it has no request-size checks and catches no exceptions.
	 */
	protected byte[] generateHashDRBG(ByteBuffer entopyInputPRVS, java.nio.ByteBuffer additionalInputVS) {

		int requestnumberOfBytes = outLen;

		byte[] returnBits = new byte[outLen];

		if ((reseedCounter > (outLen)) || predictionResistanceFlag == true) {

			reseedHashDRBG(entopyInputPRVS, additionalInputVS);

			additionalInputVS = null;
		}

		// Rewinding here means the seed below includes the whole of V.
		V.rewind();
		C.rewind();

		BigInteger num2 = BigInteger.valueOf(2);

		BigInteger num2Pow = num2.pow(seedLen * BITS_PER_BYTE);

		if (additionalInputVS != null) {

			additionalInputVS.rewind();

			int additionalInputVSLen = additionalInputVS.remaining();

			if (additionalInputVSLen > maxAdditionalInputLen) {
				System.out.println("[GenerateDRBG] Additional InputLen is too long Size.");
			}

			ByteBuffer seed = ByteBuffer.allocate(ONE_BYTE + seedLen + additionalInputVSLen);

			seed.put((byte) (0x02)).put(V).put(additionalInputVS);
			seed.rewind();

			byte[] w = md.digest(seed.array());

			BigInteger Bv = new BigInteger(ONE_BYTE, V.array());
			BigInteger Bw = new BigInteger(ONE_BYTE, w);

			BigInteger v_wAdd = Bv.add(Bw);

			BigInteger v_wAddDiv = v_wAdd.remainder(num2Pow);

			V = ByteBuffer.allocate(seedLen);
			V.rewind();

			int modLen = v_wAddDiv.toByteArray().length;
			int i = 0;
			if (modLen > seedLen) {
				V.put(v_wAddDiv.toByteArray(), 1, seedLen);

			} else if (modLen == seedLen) {
				V.put(v_wAddDiv.toByteArray(), 0, seedLen);
			} else if (modLen < seedLen) {
				// add '0x00'
				modLen = seedLen - modLen;
				for (i = 0; i < modLen; i++) {
					V.put((byte) 0x00);
				}
				V.put(v_wAddDiv.toByteArray(), 0, seedLen - modLen);
			}

		}

		// From here the update matches the other overload: H = Hash(0x03 || V), then V = (V + H +
		// C + reseedCounter) mod 2^(8·seedLen).
		returnBits = hashGen(requestnumberOfBytes, V, num2Pow);

		ByteBuffer V0x03 = ByteBuffer.allocate(ONE_BYTE + seedLen);
		V.rewind();
		V0x03.put((byte) (0x3)).put(V);

		byte[] H = md.digest(V0x03.array());

		V.rewind();
		C.rewind();

		BigInteger Bv = new BigInteger(ONE_BYTE, V.array());
		BigInteger Bh = new BigInteger(ONE_BYTE, H);
		BigInteger Bc = new BigInteger(ONE_BYTE, C.array());

		BigInteger v_h_cAdd = Bv.add(Bh);
		BigInteger v_h_cAdd2 = v_h_cAdd.add(Bc);
		BigInteger v_h_cAdd3 = v_h_cAdd2.add(BigInteger.valueOf(reseedCounter));

		BigInteger v_h_cAddDiv3 = v_h_cAdd3.remainder(num2Pow);

		V = ByteBuffer.allocate(seedLen);
		V.rewind();

		int modLen = v_h_cAddDiv3.toByteArray().length;
		int i = 0;
		if (modLen > seedLen) {
			V.put(v_h_cAddDiv3.toByteArray(), 1, seedLen);

		} else if (modLen == seedLen) {
			V.put(v_h_cAddDiv3.toByteArray(), 0, seedLen);
		} else if (modLen < seedLen) {
			// add '0x00'
			modLen = seedLen - modLen;
			for (i = 0; i < modLen; i++) {
				V.put((byte) 0x00);
			}
			V.put(v_h_cAddDiv3.toByteArray(), 0, seedLen - modLen);
		}
		reseedCounter++;

		return returnBits;
	}

	/**
	 * Expands V into output by hashing V, V+1, V+2 and so on modulo 2^(8·seedLen) and
	 * concatenating the digests; it works on a copy, so only V's position changes. Each block is
	 * checked against the previous one, across calls too, and an equal pair throws.
	 */
	protected byte[] hashGen(int requestnumberOfBytesToReturn, ByteBuffer V, BigInteger num2Pow) {

		byte[] returnBits = null;
		int i = 0;
		byte[] t_0x00 = new byte[outLen];

		try {

			// keep the previous output block for the continuous test
			if (rbg_block == null) {

				rbg_block = new byte[outLen];
			} else if (rbg_block.length != outLen) {
				rbg_block = new byte[outLen];
			}

			// Block count rounded up, e.g. 100 bytes with outLen 32 gives m = 4 and a 128-byte W,
			// of which the first 100 are returned.
			int m = (int) Math.ceil((float) requestnumberOfBytesToReturn / outLen);

			ByteBuffer W = ByteBuffer.allocate(outLen * m);

			ByteBuffer data = ByteBuffer.allocate(seedLen);

			V.rewind();
			data.put(V);

			for (i = 0; i < m; i++) {

				data.rewind();
				byte[] w = md.digest(data.array());

				// An all-zero rbg_block means no earlier block exists, so the first digest is
				// recorded without a comparison.
				if ((Arrays.equals(rbg_block, t_0x00))) {
					System.arraycopy(w, 0, rbg_block, 0, w.length);
				} else {

					if (Arrays.equals(w, rbg_block)) {
						throw new com.lordara.cryptox.KSXRuntimeException(" drbg condition test error");

					} else {
						System.arraycopy(w, 0, rbg_block, 0, w.length);
					}
				}
				W.put(w);

				// Increments data as a seedLen-byte counter, so all 0xFF bytes wrap to all zeros;
				// the conversion back pads or drops the sign byte as in generateHashDRBG.
				BigInteger Bdata = new BigInteger(ONE_BYTE, data.array());

				BigInteger dataAdd = Bdata.add(BigInteger.ONE);
				BigInteger dataDiv = dataAdd.remainder(num2Pow);
				data = ByteBuffer.allocate(seedLen);
				data.rewind();

				int modLen = dataDiv.toByteArray().length;

				int m1 = 0;
				if (modLen > seedLen) {
					data.put(dataDiv.toByteArray(), 1, seedLen);
				} else if (modLen == seedLen) {
					data.put(dataDiv.toByteArray(), 0, seedLen);
				} else if (modLen < seedLen) {
					// add '0x00'
					modLen = seedLen - modLen;
					for (m1 = 0; m1 < modLen; m1++) {
						data.put((byte) 0x00);
					}
					data.put(dataDiv.toByteArray(), 0, (seedLen - modLen));
				}

			}

			returnBits = new byte[requestnumberOfBytesToReturn];

			W.rewind();
			// Only the leading bytes are returned; the tail of the last block is dropped.
			W.get(returnBits, 0, requestnumberOfBytesToReturn);
		} catch (Exception e) {
			throw new KSXRuntimeException(e.getMessage(), e);
		}

		return returnBits;
	}

	/**
	 * Hash derivation function that stretches seed material to seedLen bytes using the outer md
	 * and seedLen, so it must be used after initHashDRBG.
	 */
	private class HashDf {

		private transient int counter;

		private HashDf() {
			reset();
		}

		public void reset() {
			counter = 0;
		}

		/**
		 * Concatenates Hash(counter || bit length || seed material) for counter 1, 2 and so on
		 * until seedLen bytes are filled, truncating the last digest. For SHA-256, seedLen 55
		 * needs two 32-byte digests: all of the first and 23 bytes of the second, with the length
		 * field 440 as a 4-byte big-endian int.
		 */
		@SuppressWarnings("unused")
		public ByteBuffer generate(ByteBuffer seedMaterial) {

			int numberOfBytesToReturn = seedLen;
			int len = md.getDigestLength();

			ByteBuffer seed = ByteBuffer.allocate(numberOfBytesToReturn);

			int counter = 1;
			seedMaterial.rewind();
			int numBytes;
			// Holds one counter byte, four length bytes and the material; rewinding after each
			// pass lets the next pass overwrite it in place, and the material is rewound each pass
			// because put consumes it.
			ByteBuffer addseedMaterial = ByteBuffer.allocate(5 + (seedMaterial.remaining()));// counter byte + 4-byte bit length

			while (seed.hasRemaining()) {
				seedMaterial.rewind();
				numBytes = Math.min(seed.remaining(), len);
				addseedMaterial.put((byte) counter).putInt(numberOfBytesToReturn * BITS_PER_BYTE).put(seedMaterial);
				seed.put(md.digest(addseedMaterial.array()), 0, numBytes);

				addseedMaterial.rewind();

				counter++;
			}
			// Rewound so callers read the result from its first byte.
			return (ByteBuffer) seed.rewind();
		}

	}

	/**
	 * Overwrites the backing arrays of V and C, swaps in fresh zeroed buffers of seedLen bytes and
	 * resets the counter; unInstantiateHashDRBG calls it first.
	 */
	public final void zeroize() {

		if (V != null) {
			Arrays.fill(V.array(), (byte) 0);
			V = ByteBuffer.allocate(seedLen);
		}
		if (C != null) {
			Arrays.fill(C.array(), (byte) 0);
			C = ByteBuffer.allocate(seedLen);
		}

		reseedCounter = 0;
	}

}
