/*
 * Implements a hash-based deterministic random bit generator behind the SecureRandomSpi interface.
 * initHashDRBG picks the digest and the byte sizes. instantiateHashDRBG mixes operating-system
 * entropy, a nonce and an optional personalization string through the HashDf derivation function
 * to form the secret state V and the constant C. Each generateHashDRBG call hashes successive
 * values of V to produce output, then advances V by adding a hash of V, C and the reseed counter
 * modulo 2^seedlen. The calls must run in that order, because instantiation needs seedLen and md,
 * and generation needs V and C. Test-vector overloads take entropy, nonce and inputs directly
 * instead of collecting them.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SecureRandomSpi;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.SelfTest;
import com.lordara.provider.crypto.entropy.Entropy;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * One instance holds one generator state (V, C, reseedCounter), which the generate, reseed and
 * HashDf steps all read and replace.
 */
public class HashDRBG extends SecureRandomSpi implements Zeroizable {
    private static final int BITS_PER_BYTE = 8;
    private static final int ONE_BYTE = 1;
    private static final int SHORT_SIZE_BYTE = Short.SIZE / BITS_PER_BYTE;
    private static final int CHAR_SIZE_BYTE = Character.SIZE / BITS_PER_BYTE;
    /**
     * Four bytes, the space HashDf reserves for the big-endian bit count it writes with putInt.
     */
    private static final int INT_SIZE_BYTES = Integer.SIZE / BITS_PER_BYTE;
    private static final int FLOAT_SIZE_BYTES = Float.SIZE / BITS_PER_BYTE;
    private static final int LONG_SIZE_BYTES = Long.SIZE / BITS_PER_BYTE;
    private static final int DOUBLE_SIZE_BYTES = Double.SIZE / BITS_PER_BYTE;


    // Base-Algorithm
    private String hashAlgrithm;
    /**
     * "HASHDRBG" followed by the hash name, in the same form initHashDRBG matches against.
     */
    private String hashDrbgAlg;
    private int drbgMaxLength = 0x20000000; // 2^29
    private int securityStrength = 0; // 80 112 128 192 256 bits, stored in bytes
    private int seedLen = 0; // 440 or 888 bits, stored in bytes
    private int outLen = 0; // hash output length in bytes
    private int minEntropyLen = 0; // security strength in bytes
    /**
     * Set to drbgMaxLength by initHashDRBG and passed on to the entropy collector as its upper
     * bound.
     */
    private int maxEntropyLen = 0;
    private int minNonceLen = 0; // (1/2)*Security_Level
    private int maxNonceLen = 0;
    private int maxPersonalStringLen = 0;
    private int maxAdditionalInputLen = 0;

    // Base DRBG Information
    private int maxRequestnumberOfBytes = 0x80000; // 2^19
    /**
     * generateHashDRBG reseeds from fresh entropy once reseedCounter grows past this value.
     */
    private int maxReseedInterval = 0x5f5e100;// 10^8;
    private boolean predictionResistanceFlag = false;
    /**
     * A value of 1 asks the nextBytes path to reseed before every generate; the instance
     * constructor sets it to 0.
     */
    private int predictionResistanceRequest = 0;

    // Base Engine Information
    private int reseedCounter = 0;
    /**
     * Number of entropy bytes requested per collection; instantiation sets it to outLen, and
     * reseeding reuses it.
     */
    private int entropyOutputLen = 0;
    /**
     * Passed unchanged to the Entropy collector on every instantiate and reseed.
     */
    private int collectionEntropyMode = 0;

    /**
     * Internal state of exactly seedLen bytes; each generate step replaces the buffer with a newly
     * allocated one instead of updating it in place.
     */
    private transient ByteBuffer V; // seedlen
    /**
     * Constant of seedLen bytes, derived from V at every instantiate and reseed, and only read
     * when V is advanced.
     */
    private transient ByteBuffer C; // seedlen
    /**
     * Derivation function object, created anew by each instantiateHashDRBG and used by
     * instantiateReseedVCEngine.
     */
    private transient HashDf hdf;

    /**
     * Digest chosen by initHashDRBG and shared by HashDf, the additional-input step, the V update
     * and hashGen.
     */
    private transient MessageDigest md;
    
    private Entropy ent = new Entropy();
    /**
     * Set once the instance constructor has instantiated the generator.
     */
    private boolean entInitFlag = false;
    
    /**
     * Last digest block produced by hashGen, kept across calls so each new block is compared with
     * the one before it, even across requests.
     */
    private byte[] rbg_block = null; 
    private int i = 0;
    
    public HashDRBG() {
    	
    }
	    
	/**
	 * For a new object hashDrbgAlg is null and entInitFlag is false, so the instantiate block
	 * always runs. Instantiation uses no prediction resistance and no personalization string. In
	 * proven mode, entropy collection mode 2 is used instead of 0.
	 */
	public HashDRBG(String hashAlg) {
		synchronized(this) {
			// For example, "SHA-256" becomes "HASHDRBGSHA-256", one of the two spellings
			// initHashDRBG accepts for that digest.
			String strTemp = new StringBuffer().append("HASHDRBG").append(hashAlg).toString();
			
			if (! strTemp.equals(this.hashDrbgAlg) || ! this.entInitFlag) {
				// instantiate hashDrbg
				this.hashDrbgAlg = new StringBuffer().append("HASHDRBG").append(hashAlg).toString();
				this.initHashDRBG(this.hashDrbgAlg);
				this.predictionResistanceRequest = 0;
				int collectionEntropyModeInfo = 0;
				
				if (LordaraProvider.isProvenMode()) {
					collectionEntropyModeInfo = 2;
				}
				
				// Passes outLen as the entropy length, so SHA-256 collects 32 entropy bytes plus a
				// 16-byte nonce.
				this.instantiateHashDRBG(false, this.securityStrength, null, this.outLen, collectionEntropyModeInfo);
				
				this.entInitFlag = true;
			}
		}
	}
	
    /**
     * Instantiates with prediction resistance on, then generates twice with request 1, so each
     * call reseeds first. The first output is discarded and only the second is copied.
     * generatedDRBG must hold at least requestNoOfBytes bytes.
     */
    public HashDRBG(String hashDrbgAlg, int requestNoOfBytes, int collectionEntropyMode,
            byte[] generatedDRBG) {
        this.initHashDRBG(hashDrbgAlg);
        this.instantiateHashDRBG(true, this.securityStrength, null, this.outLen,
                collectionEntropyMode);
        this.generateHashDRBG(requestNoOfBytes, this.securityStrength, 1, null);
        System.arraycopy(
                this.generateHashDRBG(requestNoOfBytes, this.securityStrength, 1, null), 0,
                generatedDRBG, 0, requestNoOfBytes);
    }

    /**
     * The caller chooses both the capability flag and the per-call request. A request of 1 with
     * the flag false makes generateHashDRBG return null, and the arraycopy then throws
     * NullPointerException.
     */
    public HashDRBG(String hashDrbgAlg, boolean predictionResistanceFlag, int requestNoOfBytes,
            int collectionEntropyMode, int predictionResistanceRequest, byte[] generatedDRBG) {
        this.initHashDRBG(hashDrbgAlg);
        this.instantiateHashDRBG(predictionResistanceFlag, this.securityStrength, null,
                this.outLen, collectionEntropyMode);
        System.arraycopy(this.generateHashDRBG(requestNoOfBytes, this.securityStrength,
                predictionResistanceRequest, null), 0, generatedDRBG, 0, requestNoOfBytes);
    }
	
	/**
	 * Refuses to run when SelfTest reports state 3 and the digest is SHA1. Otherwise the whole
	 * array is filled.
	 */
	public void nextBytes(byte[] bytes) throws Exception {
		if(SelfTest.getState() == 3 && this.hashAlgrithm.equals("SHA1")){
			throw new KSXRuntimeException("do not supported hashDRBG SHA1");
		}

		nextBytes(bytes, 0, bytes.length);
	}

    /**
     * Runs two full generate steps for the same length and throws if their outputs match. Only the
     * first output is copied out, so each call advances the state twice. The lock on this keeps
     * the two steps adjacent.
     */
    public void nextBytes(byte[] bytes, int offSet, int len) throws Exception {
    	synchronized(this) {
    		int requestNumberOfBytes = len;

            ByteBuffer additionalInput = null;
            
            byte[] drbgRAND1 = null;
            byte[] drbgRAND2 = null;

            // A null result, such as for len above 2^19, makes the later copy throw
            // NullPointerException, which callers catch as an Exception.
            drbgRAND1 = generateHashDRBG(requestNumberOfBytes, this.securityStrength,
            		this.predictionResistanceRequest, additionalInput);
            drbgRAND2 = generateHashDRBG(requestNumberOfBytes, this.securityStrength,
            		this.predictionResistanceRequest, additionalInput);

            if (java.util.Arrays.equals(drbgRAND1, drbgRAND2)) {
                bytes = null;
                throw new KSXRuntimeException("Random value is equal with previous random");
            }

            // Requires offSet + len <= bytes.length; otherwise arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(drbgRAND1, 0, bytes, offSet, len);
    	}
    }

    /**
     * Seeds come from the same generator output. Any failure is turned into a null return instead
     * of an exception.
     */
    protected byte[] _engineGenerateSeed(int numBytes) {
        byte[] seed = new byte[numBytes];
        try {
            nextBytes(seed);
        } catch (Exception e) {
            seed = null;
        }
        return seed;
    }

    /**
     * Wraps the checked exceptions of nextBytes so they fit the unchecked SPI signature.
     */
    protected void _engineNextBytes(byte[] bytes) {
        try {
            nextBytes(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Caller-supplied seed bytes are ignored; the state changes only through instantiation and
     * reseeding.
     */
    protected void _engineSetSeed(byte[] seed) {

    }

    /**
     * Step 2. Establish the security strength from the hash algorithm.
     * 
     * @param hashDrbgAlgName [in] input the drbg algorithm name.
     * 
     */
    protected final void initHashDRBG(String hashDrbgAlgName) {
        // All sizes are stored in bytes. SHA-256 gives strength 16, seedLen 55 (440/8) and outLen
        // 32. SHA-512 gives 32, 111 (888/8) and 64. An unmatched name leaves the sizes and md as
        // they were, and the limits below are then derived from those values.
        try {
        	// Each digest is accepted both with and without the hyphen.
        	if ((hashDrbgAlgName.equals("HASHDRBGSHA1")) || 
            	(hashDrbgAlgName.equals("HASHDRBGSHA-1"))) {
                this.securityStrength = 80 / BITS_PER_BYTE;
                this.seedLen = 440 / BITS_PER_BYTE;
                this.outLen = 160 / BITS_PER_BYTE;
                this.hashAlgrithm = "SHA1";
                this.md = new SHA1();
            } else if ((hashDrbgAlgName.equals("HASHDRBGSHA224")) || 
            		   (hashDrbgAlgName.equals("HASHDRBGSHA-224"))) {
                this.securityStrength = 112 / BITS_PER_BYTE;
                this.seedLen = 440 / BITS_PER_BYTE;
                this.outLen = 224 / BITS_PER_BYTE;
                this.hashAlgrithm = "SHA224";
                this.md = new SHA224();
            } else if ((hashDrbgAlgName.equals("HASHDRBGSHA256")) || 
            		   (hashDrbgAlgName.equals("HASHDRBGSHA-256"))) {
                this.securityStrength = 128 / BITS_PER_BYTE;
                this.seedLen = 440 / BITS_PER_BYTE;
                this.outLen = 256 / BITS_PER_BYTE;
                this.hashAlgrithm = "SHA256";
                this.md = new SHA256();
            } else if ((hashDrbgAlgName.equals("HASHDRBGSHA384")) ||
                       (hashDrbgAlgName.equals("HASHDRBGSHA-384"))) {
                // The two larger digests switch to the 888-bit seed length; SHA1, SHA224 and
                // SHA256 use 440 bits.
                this.securityStrength = 192 / BITS_PER_BYTE;
                this.seedLen = 888 / BITS_PER_BYTE;
                this.outLen = 384 / BITS_PER_BYTE;
                this.hashAlgrithm = "SHA384";
                this.md = new SHA384();
            } else if ((hashDrbgAlgName.equals("HASHDRBGSHA512")) ||
            		   (hashDrbgAlgName.equals("HASHDRBGSHA-512"))) {
                this.securityStrength = 256 / BITS_PER_BYTE;
                this.seedLen = 888 / BITS_PER_BYTE;
                this.outLen = 512 / BITS_PER_BYTE;
                this.hashAlgrithm = "SHA512";
                this.md = new SHA512();
            }

            // Minimum entropy equals the security strength, and the minimum nonce is half of that,
            // for example 8 bytes for SHA-256.
            this.minEntropyLen = this.securityStrength;
            this.maxEntropyLen = this.drbgMaxLength;
            this.minNonceLen = this.minEntropyLen / 2;
            this.maxNonceLen = this.drbgMaxLength;
            this.maxPersonalStringLen = this.drbgMaxLength;
            this.maxAdditionalInputLen = this.drbgMaxLength;
        } catch (Exception e) {
        }
    }

    /**
     * Leaves V and C as zero-length buffers and the counter at 0, so instantiateHashDRBG must run
     * again before generating.
     */
    public final void unInstantiateHashDRBG() {
        zeroize();
        this.V = ByteBuffer.allocate(0);
        this.C = ByteBuffer.allocate(0);
        this.reseedCounter = 0;
    }

    /**
     * noncePluseFlag is 1 on instantiation, where entropy and nonce are fetched together, and 0 on
     * reseed. ent.zeroize runs after every collection, before the result is handed back.
     */
    private ByteBuffer getEntropyAndCondition(int entropyOutputLen, int collectionEntropyMode, int securityStrength, int maxEntropyLen, String hashAlgrithm, int noncePluseFlag) throws Exception {
        ByteBuffer entBuffer2 = ent.entropyCollectionOfOS(entropyOutputLen,
        		collectionEntropyMode, securityStrength, maxEntropyLen, hashAlgrithm, noncePluseFlag);
        ent.zeroize();
        
        return entBuffer2;
    }

    /**
     * Step 3. InstantiateHashDRBG
     * 
     * @param predictionResistanceFlagInfo [in] input the prediction resistance request flag
     * @param requestedInstantiationSecurityStrength [in] input the security strength length
     * @param personalizationString [in] input the personalization string
     * @param entropyOutputLenInfo [in] input the entropy output Length
     * @param collectionEntropyModeInfo [in] input the entropy collection mode
     * @return "success" or error value
     */
    protected final String instantiateHashDRBG(boolean predictionResistanceFlagInfo, 
    		int requestedInstantiationSecurityStrength, ByteBuffer personalizationString, 
    		int entropyOutputLenInfo, int collectionEntropyModeInfo) {
        // Returns "Success" or a message instead of throwing; any exception inside becomes
        // "Instantiate failed".
        try {
        	this.predictionResistanceFlag = predictionResistanceFlagInfo;
            // The entropy length stored for later reseeds is outLen, whatever entropyOutputLenInfo
            // was. The collection buffer is sized from entropyOutputLenInfo, and the constructors
            // pass outLen so the two agree.
            this.entropyOutputLen = this.outLen;
            this.collectionEntropyMode = collectionEntropyModeInfo;

            this.hdf = new HashDf();
            
            int noncePluseFlag = 1;

            // Entropy, Nonce get ---- entropy fail used exception
            // entropyLen + nonceLen
            ByteBuffer collectedEntropy = ByteBuffer
                    .allocate(entropyOutputLenInfo + (entropyOutputLenInfo / 2));
            collectedEntropy.put(getEntropyAndCondition(this.entropyOutputLen, this.collectionEntropyMode,
        			this.securityStrength, this.maxEntropyLen, this.hashAlgrithm, noncePluseFlag));
            collectedEntropy.rewind();

            byte[] entropy = new byte[this.entropyOutputLen];
            // The first outLen bytes are taken as entropy and the following outLen/2 bytes as the
            // nonce, in that order.
            collectedEntropy.get(entropy, 0, this.entropyOutputLen);

            byte[] nonceBytes = new byte[this.entropyOutputLen / 2];
            collectedEntropy.get(nonceBytes, 0, (this.entropyOutputLen / 2));

            int persnBytesLen = 0;
            // A null personalization string counts as length zero. A non-null one is rewound so
            // its whole content is measured and appended.
            if (personalizationString == null) {
                persnBytesLen = 0;
            } else {
                personalizationString.rewind();
                persnBytesLen = personalizationString.remaining();
                if (persnBytesLen > this.maxPersonalStringLen) {
                    return "personalization String too long";
                }
            }

            // Seed material is entropy || nonce || personalization string, and is then fed to
            // HashDf to derive V and C.
            ByteBuffer seedMaterial = ByteBuffer.allocate(entropy.length + nonceBytes.length
                    + persnBytesLen);

            if (persnBytesLen == 0) {
                seedMaterial.put(entropy).put(nonceBytes);
            } else {
                seedMaterial.put(entropy).put(nonceBytes).put(personalizationString);
            }

            seedMaterial.rewind();

            instantiateReseedVCEngine(seedMaterial);

            seedMaterial = ByteBuffer.allocate(entropy.length + nonceBytes.length + persnBytesLen);
            seedMaterial.clear();
            // entropy array 0
            for (int i = 0; i < entropy.length; i++) {
                entropy[i] = 0;
            }

        } catch (Exception e) {
            return "Instantiate failed";
        } finally {
        	// Runs on success and on failure. If an exception occurred before hdf was created, hdf
        	// is still null or holds the previous object.
        	this.hdf.reset();
        }
        return "Success";
    }

    /**
     * Step 3. InstantiateHashDRBG ---Test vector only.
     * 
     * @param predictionResistanceFlagVS [in] input the prediction resistance request flag
     * @param EntropyInputLen [in] input the entropy length
     * @param EntropyInputVS [in] input the Entropy string
     * @param NonceLen [in] input the nonce length
     * @param NonceVS [in] input the Nonce string
     * @param PersonalizationStringLen [in] input the Personalization string length
     * @param PersonalizationStringVS [in] input the personalization string
     * @return "success" or error value
     */
    protected final String instantiateHashDRBG(boolean predictionResistanceFlagVS, 
    		int EntropyInputLen, ByteBuffer EntropyInputVS, int NonceLen, ByteBuffer NonceVS,
            int PersonalizationStringLen, ByteBuffer PersonalizationStringVS) {
        // Test-vector path with the entropy and nonce supplied by the caller. No exception is
        // caught here, so errors reach the caller. A non-zero PersonalizationStringLen is replaced
        // by the buffer's actual remaining length.
        try {
            this.hdf = new HashDf();
            
            this.predictionResistanceFlag = predictionResistanceFlagVS;

            if (PersonalizationStringLen != 0) {
                PersonalizationStringVS.rewind();
                PersonalizationStringLen = PersonalizationStringVS.remaining();
                if (PersonalizationStringLen > this.maxPersonalStringLen) {
                    return "personalization String too long";
                }
            }

            ByteBuffer seedMaterial = ByteBuffer.allocate(EntropyInputLen + NonceLen
                    + PersonalizationStringLen);

            // Rewinding ensures the full contents are copied even if the buffers were read before.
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
        	this.hdf.reset();
        }
        return "Success";
    }

    /**
     * Step 3. reseed, vs, c engine...
     * 
     * @param seedMaterial [in] input the seed material
     */
    protected void instantiateReseedVCEngine(ByteBuffer seedMaterial) {
    	// Derives V = Hash_df(seedMaterial) and C = Hash_df(0x00 || V), both seedLen bytes long.
    	this.hdf.reset();
        this.V = ByteBuffer.allocate(this.seedLen); 
        this.V.put(this.hdf.generate(seedMaterial));
        // V is rewound so the following put copies all seedLen bytes into V0x00. That put leaves
        // V's position at its end, so later readers rewind it or use array().
        this.V.rewind();

        // C inital hash value
        this.hdf.reset();

        ByteBuffer V0x00 = ByteBuffer.allocate(ONE_BYTE + this.seedLen);
        V0x00.put((byte) 0x0).put(this.V);
        this.C = ByteBuffer.allocate(this.seedLen);
        this.C.put(this.hdf.generate(V0x00));

        // A fresh state always starts counting at 1; both reseed overloads also go through this
        // method.
        this.reseedCounter = 1;
    }

    /**
     * Step 4. ReseedHashDRBG : reseed 2
     * 
     * @param additionalInput [in] input the additional input
     * @return "success" or error value
     */
    protected final String reseedHashDRBG(ByteBuffer additionalInput) {
    	// Fetches entropy without a nonce, then derives a new state from 0x01 || V || entropy ||
    	// additional input. Failures are reported as "Reseed failed" instead of being thrown.
    	int noncePluseFlag = 0;
        int additionalInputLen = 0;
        try {
            if (additionalInput != null) {
                additionalInput.rewind();
                additionalInputLen = additionalInput.remaining();
                if (additionalInput.remaining() > this.maxAdditionalInputLen) {
                    return "The additional_input too long.";
                }
            } else {
                additionalInputLen = 0;
            }

            // Sized to entropyOutputLen, which instantiation set to outLen.
            ByteBuffer collectedEntropy = ByteBuffer.allocate(this.entropyOutputLen);
            collectedEntropy.put(getEntropyAndCondition(this.entropyOutputLen, 
            		this.collectionEntropyMode, this.securityStrength, this.maxEntropyLen, 
            		this.hashAlgrithm, noncePluseFlag));
            collectedEntropy.rewind();

            ByteBuffer seedMaterial = ByteBuffer.allocate(ONE_BYTE + this.seedLen
                    + collectedEntropy.remaining() + additionalInputLen);
            if (additionalInputLen == 0) {
                // V.array() reads all seedLen bytes whatever V's buffer position is.
                seedMaterial.put((byte) 0x01).put(this.V.array()).put(collectedEntropy);
            } else {
                seedMaterial.put((byte) 0x01).put(this.V.array()).put(collectedEntropy)
                        .put(additionalInput);
            }

            instantiateReseedVCEngine(seedMaterial);
            this.reseedCounter = 1;
        } catch (Exception e) {
            return "Reseed failed";
        }
        return "Success";
    }

    /**
     * Step 4. ReseedHashDRBG : reseed 4 --- test vector only entropyInputPR
     * 
     * @param entropyInputPRVS [in] input the entropy string
     * @param additionalInputVS [in] input the additional input string
     * @return "success" or error value
     */
    protected final String reseedHashDRBG(ByteBuffer entropyInputPRVS, 
    		ByteBuffer additionalInputVS) {
        int additionalInputVSLen = 0;
        int entropyInputPRVSLen = 0;

        if (entropyInputPRVS != null) {
            entropyInputPRVS.rewind();
            entropyInputPRVSLen = entropyInputPRVS.remaining();
            if (entropyInputPRVSLen > this.maxEntropyLen) {
                return "The entropy_input too long.";
            }
        } else {
            entropyInputPRVSLen = 0;
        }

        if (additionalInputVS != null) {
            additionalInputVS.rewind();
            additionalInputVSLen = additionalInputVS.remaining();
            if (additionalInputVSLen > this.maxAdditionalInputLen) {
                return "The additional_input too long.";
            }
        } else {
            additionalInputVSLen = 0;
        }

        // Seed material is 0x01 || V, followed by the supplied entropy and then the additional
        // input, each only when non-empty.
        ByteBuffer seedMaterial = ByteBuffer.allocate(ONE_BYTE + this.seedLen
                + entropyInputPRVSLen + additionalInputVSLen);
        if (entropyInputPRVSLen == 0 && additionalInputVSLen != 0) {
            seedMaterial.put((byte) 0x01).put(this.V.array()).put(additionalInputVS);
        }
        if (entropyInputPRVSLen != 0 && additionalInputVSLen == 0) {
            seedMaterial.put((byte) 0x01).put(this.V.array()).put(entropyInputPRVS);
        }
        if (entropyInputPRVSLen != 0 && additionalInputVSLen != 0) {
            seedMaterial.put((byte) 0x01).put(this.V.array()).put(entropyInputPRVS)
                    .put(additionalInputVS);
        }
        instantiateReseedVCEngine(seedMaterial);
        this.reseedCounter = 1;
        return "Success";
    }

    /**
     * Step 5. GenerateHashDRBG
     * 
     * @param requestnumberOfBytes [in] input the output bytes length
     * @param requestdSecurityStrength [in] input requested security strength
     * @param predictionResistanceRequest [in] input the prediction resistance flag
     * @param additionalInput [in] input the additional input
     * @return random bytes
     */
    protected synchronized byte[] generateHashDRBG(int requestnumberOfBytes,
            int requestdSecurityStrength, int predictionResistanceRequest, 
            ByteBuffer additionalInput) {
        // Invalid requests print a message and return null instead of throwing. The limit is
        // 0x80000 = 524288 bytes.
        if (requestnumberOfBytes > this.maxRequestnumberOfBytes) {
            System.out.println("Too many bytes requested(>= 2^19bits).");
        	return null;
        }
        byte[] returnBits = new byte[requestnumberOfBytes];
        BigInteger num2Pow;

        // Both strengths are in bytes, so SHA-256 accepts any request up to 16.
        if (requestdSecurityStrength > this.securityStrength) {
            System.out.println("Invalid requested security strength");
        	return null;
        }

        // Prediction resistance can only be requested if it was enabled at instantiation.
        if ((predictionResistanceRequest == 1)
                && (this.predictionResistanceFlag == false)) {
            System.out
                    .println("Prediction Resistance capability not instantiated");
            return null;
        }
        
        try {
        	// Reseeds when the counter has passed the interval or prediction resistance is
        	// requested. The reseed consumes the additional input, so it is cleared and not mixed
        	// in a second time.
        	if ((this.reseedCounter > this.maxReseedInterval)
                || (predictionResistanceRequest == 1)) {
            if (!"Success".equals(this.reseedHashDRBG(additionalInput))) {
                throw new KSXRuntimeException("Reseed failed");
            }
            additionalInput = null;
        	}

            // The modulus for all state arithmetic, for example 2^440 when seedLen is 55 bytes.
            BigInteger num2 = BigInteger.valueOf(2);
            num2Pow = num2.pow((this.seedLen * BITS_PER_BYTE)); // 2^seedlen

            // With additional input, w = Hash(0x02 || V || input) and V becomes (V + w) mod
            // 2^seedlen before any output is produced.
            if (additionalInput != null) {
                additionalInput.rewind();
                int additionalInputLen = additionalInput.remaining();
                if (additionalInputLen > this.maxAdditionalInputLen) {
                    System.out
                            .println("[GenerateDRBG] Additional InputLen is too long Size.");
                }

                // [5]01
                ByteBuffer seed = ByteBuffer.allocate(ONE_BYTE + this.seedLen
                        + additionalInputLen);
                seed.put((byte) 0x02).put(this.V).put(additionalInput);

                byte[] w = this.md.digest(seed.array());
                          
                BigInteger bigIntV = new BigInteger(1, this.V.array());
                BigInteger bigIntw = new BigInteger(1, w);
                BigInteger addBigIntVw = bigIntV.add(bigIntw);
                BigInteger mod = addBigIntVw.remainder(num2Pow);

                // [5]02
                this.V = ByteBuffer.allocate(this.seedLen); 

                // [5]03
                int modLen = mod.toByteArray().length;
                
                this.V.rewind();
                
                if (modLen > this.seedLen) {
                    this.V.put(mod.toByteArray(), 1, this.seedLen);
                } else if (modLen == this.seedLen) {
                    this.V.put(mod.toByteArray(), 0, this.seedLen);
                } else if (modLen < this.seedLen) {
                    modLen = this.seedLen - modLen;
                    for (int j = 0; j < modLen; j++) {
                        this.V.put((byte) 0x00);
                    }
                    this.V.put(mod.toByteArray(), 0, this.seedLen - modLen);
                }
            }

            // [5] 03
            returnBits = hashGen(requestnumberOfBytes, this.V, num2Pow);
            // [5] 04
            ByteBuffer V0x03 = ByteBuffer.allocate(ONE_BYTE + this.seedLen);

            this.V.rewind();
            V0x03.put((byte) 0x03).put(this.V);

            // H = Hash(0x03 || V), which feeds the state update below.
            byte[] H = this.md.digest(V0x03.array());

            // [5] 05 check result again
            this.V.rewind();
            this.C.rewind();
            BigInteger bigIntV = new BigInteger(1, this.V.array());
            BigInteger bigIntH = new BigInteger(1, H);
            BigInteger bigIntC = new BigInteger(1, this.C.array());

            // mod 2^seedlen
            // V + H + C + reseedCount 
            BigInteger addBigIntVH = bigIntV.add(bigIntH);
            BigInteger addBigIntVHC = addBigIntVH.add(bigIntC);
            BigInteger addBigIntVHCRC = addBigIntVHC.add(BigInteger.valueOf(this.reseedCounter));
            // New V = (V + H + C + reseedCounter) mod 2^seedlen, written back at fixed seedLen
            // width using the same sign-byte and padding rules as above.
            BigInteger modFinal = addBigIntVHCRC.remainder(num2Pow);

            this.V = ByteBuffer.allocate(this.seedLen); 

            this.V.rewind();

            int modFinalLen = modFinal.toByteArray().length;
            if (modFinalLen > this.seedLen) {
                this.V.put(modFinal.toByteArray(), 1, this.seedLen);
            } else if (modFinalLen == this.seedLen) {
                this.V.put(modFinal.toByteArray(), 0, this.seedLen);
            } else if (modFinalLen < this.seedLen) {
                modFinalLen = this.seedLen - modFinalLen;
                for (int j = 0; j < modFinalLen; j++) {
                    this.V.put((byte) 0x00);
                }
                this.V.put(modFinal.toByteArray(), 0, this.seedLen - modFinalLen);
            }
            
            // Counted after each successful generate; the interval check at the start of the next
            // call reads it.
            this.reseedCounter++;
        } catch (Exception e) {
            // Reseed failures and digest errors reach the caller as unchecked exceptions.
            throw new RuntimeException(e);
        }
        return returnBits;
    }

    /**
     * Step 5. GenerateHashDRBG - Test Vector Only
     * 
     * @param entopyInputPRVS [in] input the entropy string
     * @param additionalInputVS [in] input the additional input string
     * @return random bytes
     */
    protected byte[] generateHashDRBG(ByteBuffer entopyInputPRVS, ByteBuffer additionalInputVS) {
        // Test-vector generate that always returns exactly outLen bytes.
        int requestnumberOfBytes = this.outLen;
        byte[] returnBits = new byte[this.outLen]; 
        BigInteger num2Pow;

        if (this.reseedCounter > this.outLen || this.predictionResistanceFlag) {
            reseedHashDRBG(entopyInputPRVS, additionalInputVS);
            additionalInputVS = null;
        }

        this.V.rewind();
        this.C.rewind();

        BigInteger num2 = BigInteger.valueOf(2);
        num2Pow = num2.pow(this.seedLen * BITS_PER_BYTE); 

        // Same additional-input step as the main generate: V = (V + Hash(0x02 || V || input)) mod
        // 2^seedlen.
        if (additionalInputVS != null) {
            additionalInputVS.rewind();
            int additionalInputVSLen = additionalInputVS.remaining();
            if (additionalInputVSLen > this.maxAdditionalInputLen) {
                System.out
                        .println("[GenerateDRBG] Additional InputLen is too long Size.");
            }

            // [5]01
            ByteBuffer seed = ByteBuffer.allocate(ONE_BYTE + this.seedLen
                    + additionalInputVSLen);
            seed.put((byte) 0x02).put(this.V).put(additionalInputVS);

            seed.rewind();

            byte[] w = this.md.digest(seed.array());
            BigInteger bigIntV = new BigInteger(1, this.V.array());
            BigInteger bigIntw = new BigInteger(1, w);
            BigInteger addBigIntVw = bigIntV.add(bigIntw);
            BigInteger mod = addBigIntVw.remainder(num2Pow);

            this.V = ByteBuffer.allocate(this.seedLen);

            this.V.rewind();

            int modLen = mod.toByteArray().length;
            if (modLen > this.seedLen) {
                this.V.put(mod.toByteArray(), 1, this.seedLen);
            } else if (modLen == this.seedLen) {
                this.V.put(mod.toByteArray(), 0, this.seedLen);
            } else if (modLen < this.seedLen) {
                modLen = this.seedLen - modLen;
                for (int j = 0; j < modLen; j++) {
                    this.V.put((byte) 0x00);
                }
                this.V.put(mod.toByteArray(), 0, this.seedLen - modLen);
            }
            
        }

        // [5] 03
        returnBits = hashGen(requestnumberOfBytes, this.V, num2Pow);
        // [5] 04
        ByteBuffer V0x03 = ByteBuffer.allocate(ONE_BYTE + this.seedLen);
        this.V.rewind();
        V0x03.put((byte) 0x03).put(this.V);

        byte[] H = this.md.digest(V0x03.array());

        this.V.rewind();
        this.C.rewind();

        BigInteger bigIntV = new BigInteger(1, this.V.array());
        BigInteger bigIntH = new BigInteger(1, H);
        BigInteger bigIntC = new BigInteger(1, this.C.array());

        // mod 2^seedlen
        BigInteger addBigIntVH = bigIntV.add(bigIntH);
        BigInteger addBigIntVHC = addBigIntVH.add(bigIntC);
        BigInteger addBigIntVHCRC = addBigIntVHC.add(BigInteger.valueOf(this.reseedCounter));
        BigInteger modFinal = addBigIntVHCRC.remainder(num2Pow);

        this.V = ByteBuffer.allocate(this.seedLen); 
        this.V.rewind();

        int modFinalLen = modFinal.toByteArray().length;
        if (modFinalLen > this.seedLen) {
            this.V.put(modFinal.toByteArray(), 1, this.seedLen);
        } else if (modFinalLen == this.seedLen) {
            this.V.put(modFinal.toByteArray(), 0, this.seedLen);
        } else if (modFinalLen < this.seedLen) {
            modFinalLen = this.seedLen - modFinalLen;
            for (int j = 0; j < modFinalLen; j++) {
                this.V.put((byte) 0x00);
            }
            this.V.put(modFinal.toByteArray(), 0, this.seedLen - modFinalLen);
        }

        this.reseedCounter++;
        return returnBits;
    }

    /**
     * Step 05-1. GenerateHashDRBG : get random bytes(gen)
     * 
     * @param requestnumberOfBytesToReturn [in] input the requested output bytes length
     * @param V [in] input the V value
     * @param num2Pow [in] input 2-POWER value
     * @return random bytes
     */
    protected byte[] hashGen(int requestnumberOfBytesToReturn, ByteBuffer V, BigInteger num2Pow) {
    	// Hashes m = ceil(n / outLen) successive values of data, starting from V and adding 1
    	// modulo 2^seedlen after each block, then returns the first n bytes. For example, n = 40
    	// with outLen 32 gives m = 2, 64 hashed bytes and 40 returned.
    	byte[] returnBits = null;
    	byte[] t_0x00 = new byte[outLen];
    	
    	try {
			// The block buffer is reallocated only when it is missing or sized for another digest,
			// so the previous block survives between calls.
			if (rbg_block == null) {
				rbg_block = new byte[outLen];
			} else if (rbg_block.length != this.outLen) {
				rbg_block = new byte[outLen];
			}
			
            // The float division followed by ceil rounds any partial block up to a whole block.
            int m = (int) Math.ceil(((float) requestnumberOfBytesToReturn) / this.outLen); 
            ByteBuffer W = ByteBuffer.allocate(this.outLen * m);
            
            ByteBuffer data = ByteBuffer.allocate(this.seedLen);

            // V is copied into a separate buffer, so the counter arithmetic below never changes V
            // itself; only V's position moves.
            V.rewind();
            data.put(V);

            for (int i = 0; i < m; i++) {
                data.rewind();
                byte[] w = this.md.digest(data.array());
                
                // continuous test: a block must differ from the previous one
                if (java.util.Arrays.equals(rbg_block, t_0x00)){
                	System.arraycopy(w, 0, rbg_block, 0, w.length);
                }else if(java.util.Arrays.equals(w, rbg_block)){
                	throw new KSXRuntimeException(" drbg condition test error");
                }
                else{
                	System.arraycopy(w, 0, rbg_block, 0, w.length);
                }
                
                W.put(w); 
                
                BigInteger bigIntData = new BigInteger(1, data.array());
                BigInteger addBigIntOne = bigIntData.add(BigInteger.ONE);
                BigInteger mod = addBigIntOne.remainder(num2Pow);
                
                data = ByteBuffer.allocate(this.seedLen);   
                data.rewind();

                // Same fixed-width write as in generate: skip the sign byte or left-pad with zeros
                // to seedLen bytes.
                int modLen = mod.toByteArray().length;
                if (modLen > this.seedLen) {
                    data.put(mod.toByteArray(), 1, this.seedLen);
                } else if (modLen == this.seedLen) {
                    data.put(mod.toByteArray(), 0, this.seedLen);
                } else if (modLen < this.seedLen) {
                    modLen = this.seedLen - modLen;
                    for (int j = 0; j < modLen; j++) {
                        data.put((byte) 0x00);
                    }
                    data.put(mod.toByteArray(), 0, this.seedLen - modLen);
                }
            }

            returnBits = new byte[requestnumberOfBytesToReturn];
            W.rewind();
            W.get(returnBits, 0, requestnumberOfBytesToReturn);
		} catch (Exception e) {
			throw new KSXRuntimeException(e.getMessage(), e);
		}
       
        return returnBits;
    }        
    
    /**
     * Hash derivation function. It concatenates Hash(counter || bit count || seedMaterial) blocks
     * until seedLen bytes are filled, and truncates the last block.
     */
    private class HashDf {
        private transient int counter;

        private HashDf() {
            reset();
        }

        public void reset() {
            counter = 0;
        }

        public ByteBuffer generate(final ByteBuffer seedMaterial) {
        	// For example, seedLen 55 with 32-byte SHA-256 digests needs two blocks: 32 bytes,
        	// then the first 23 bytes of the second.
        	int numberOfBytesToReturn = seedLen;
        	int len = md.getDigestLength();
        	// The per-block counter starts at 1 and is written as one byte.
        	int counter = 0x1;

            ByteBuffer seed = ByteBuffer.allocate(numberOfBytesToReturn); // seedlen bytes
            seedMaterial.rewind();

            // Sized exactly 1 + 4 + material length, so array() hands the digest the full input
            // with no extra bytes.
            ByteBuffer addseedMaterial = ByteBuffer.allocate(
                   ONE_BYTE + INT_SIZE_BYTES + seedMaterial.remaining());
            
            while (seed.hasRemaining()) {
                // The material must be rewound every block, because each put consumes it.
                seedMaterial.rewind();
                
                final int numBytes = Math.min(seed.remaining(), len);
               
                // counter, no_of_bit_to_return , seedMaterial
                addseedMaterial.put((byte) counter);
                // Bit count of the output as a 4-byte big-endian int (ByteBuffer's default order),
                // for example 55 * 8 = 440.
                addseedMaterial.putInt(numberOfBytesToReturn * BITS_PER_BYTE);
                addseedMaterial.put(seedMaterial);
               
                seed.put(md.digest(addseedMaterial.array()), 0, numBytes);
                
                // Rewinding lets the next block overwrite the same positions with the new counter.
                addseedMaterial.rewind();
                counter++;
            }

            return (ByteBuffer) seed.rewind();
        }
    }

    /**
     * Overwrites the old V and C arrays with zeros, then installs fresh zero buffers of seedLen
     * bytes and resets the counter, so a new instantiation is needed for real output.
     */
    public final void zeroize() {
        if (this.V != null)
            java.util.Arrays.fill(this.V.array(), (byte) 0);
        if (this.C != null)
            java.util.Arrays.fill(this.C.array(), (byte) 0);
        this.V = ByteBuffer.allocate(this.seedLen);
        this.C = ByteBuffer.allocate(this.seedLen);

        this.reseedCounter = 0;
        
    }

}
