package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.random.HashDRBG;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA Cipher operation.
 * 
 * Due to the nature of allowable input and output block sizes, it is a bit hairy when managing the buffered input
 * data. _engineUpdate takes any amount of data but returns output only if there is a whole block of data to operate
 * on. Any data which is left over is buffered until the next _engineUpdate or _engineDoFinal.
 * 
 * _engineDoFinal processes any buffered data together with the given input. In encryption mode a trailing partial
 * block is encrypted as a final short block.
 * 
 * Depending on the padding option selected, the input block size for encryption becomes:
 * 
 * PKCS1Padding > The full keysize bytes minus an overhead of 11 bytes used by the padding.
 * 
 * OAEPPadding > The full keysize bytes minus an overhead of 2 + 2 * hLen bytes used by the padding, hLen being the
 * digest length (SHA256 by default).
 * 
 * For decryption the block size is the full keysize byte-length.
 */

public class RSA extends CipherSpi {
    public static final int PKCS1Padding = 0;
    public static final int OAEPPadding = 1;
    public static final int NoPadding = 2;
    public static final int AutoPadding = 3;
    public static final int OAEP20Padding = 4;
    public static final int OAEP21Padding = 5;
    private String hashAlg = "SHA256";
    int keySize = 0;
    int padding = 0;
    public int hLen;
    public static final int PKCS1PAD_LEN = 11;
    protected byte[] bufferedData;
    protected int bufferedLength;
    // 1: encrypt, 2: decrypt
    protected int cipherMode;
    protected SecureRandom random;
    private static final BigInteger ONE = BigInteger.valueOf(1);
    protected RSAOAEPParameterSpec oaepparam;
    public Key key;
    private boolean debug = false;
    
    public RSA() {
        try {
            _engineSetPadding("PKCS1Padding");
            _engineSetMode("ECB");
        } catch (NoSuchPaddingException _e) {
        } catch (NoSuchAlgorithmException _ee) {
        }
    }

    protected void checkBufferedData() {
        if (bufferedData == null || bufferedData.length != _engineGetBlockSize()) {
            bufferedData = new byte[_engineGetBlockSize()];
            bufferedLength = 0;
        }
    }

    protected int getBufferedDataLength() {
        checkBufferedData();
        return bufferedLength;
    }

    protected void getBufferedData(final byte[] _output, final int _offset) {
        checkBufferedData();
        System.arraycopy(bufferedData, 0, _output, _offset, bufferedLength);
        bufferedLength = 0;
    }

    protected int addToBufferedData(final byte[] _input, final int _offset, final int _length) {
        checkBufferedData();
        System.arraycopy(_input, _offset, bufferedData, bufferedLength, _length);
        bufferedLength += _length;
        return bufferedLength;
    }

    // ///////////////////////////////// _engine methods /////////////////////////////////

    /**
     * Sets the mode of this cipher, if the mode is covered.
     * 
     * @param _mode
     *            the cipher mode
     */
    @Override
    public void _engineSetMode(final String _mode) throws NoSuchAlgorithmException {
        if (_mode.equals("ECB") || _mode.equals("")) {
            // okay
        } else {
            throw new NoSuchAlgorithmException("RSA only uses ECB mode. Cannot use: " + _mode);
        }
    }

    /**
     * Sets the key to use with this cipher.
     * 
     * @param _key
     *            the key to use
     */
    protected void setKey(final Key _key) {
        int temp = 0;
        if (_key instanceof RSAPublicKey) {
        	if((padding == OAEPPadding)&&(cipherMode == 2)){
        		throw new IllegalArgumentException("can't Decrypt by public key on OAEPPadding");
        	}
        	temp = ((RSAPublicKey) _key).getModulus().bitLength();
        } else if (_key instanceof RSAPrivateKey) {
        	if((padding == OAEPPadding)&&(cipherMode == 1)){
        		throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");
        	}
        	temp = ((RSAPrivateKey) _key).getModulus().bitLength();
        } else if (_key instanceof RSAPrivateCrtKey) {
        	if((padding == OAEPPadding)&&(cipherMode == 1)){
        		throw new IllegalArgumentException("can't Encrypt by private key on OAEPPadding");
        	}
        	
            temp = ((RSAPrivateCrtKey) _key).getModulus().bitLength();
        }
        keySize = (temp + 7) / 8;
        key = _key;
    }

    @Override
    public void _engineSetPadding(final String _padding) throws NoSuchPaddingException {
        if (_padding.equals("PKCS1Padding")) {
            padding = PKCS1Padding;
        } else if (_padding.equals("OAEPPadding")) {
            padding = OAEPPadding;
        } else if (_padding.equals("NoPadding")) {
            padding = NoPadding;
        } else if (_padding.equals("AutoPadding")) {
            padding = AutoPadding;
        } else if (_padding.equals("OAEP21Padding")) {
            padding = OAEPPadding;
        } else if (_padding.equals("OAEP20Padding")) {
            padding = OAEP20Padding;
        } else {
            throw new NoSuchPaddingException("Unsupported padding " + _padding);
        }
    }

    /**
     * Key size in bytes.
     */
    @Override
    public int _engineGetKeySize(final Key _key) throws InvalidKeyException {
        int temp = 0;
        if (_key instanceof RSAPublicKey) {
            temp = ((RSAPublicKey) _key).getModulus().bitLength();
        } else if (_key instanceof RSAPrivateKey) {
            temp = ((RSAPrivateKey) _key).getModulus().bitLength();
        } else {
            throw new InvalidKeyException();
        }
        return (temp + 7) / 8;
    }

    /**
     * Input block size in bytes, depending on padding and mode.
     */
    @Override
    public int _engineGetBlockSize() {
        if (padding == PKCS1Padding) {
            if(cipherMode==2)
                return keySize;
            else
                return keySize - PKCS1PAD_LEN;
        } else if (padding == OAEPPadding || padding == OAEP20Padding) {
            if(cipherMode==2)
                return keySize;
            else
                return keySize - 2 - 2 * hLen;
        } else if (padding == NoPadding) {
            return keySize;
        } else {
            return keySize;
        }
    }

    /**
     * Output size in bytes for the given input length plus any buffered data.
     */

    @Override
    public int _engineGetOutputSize(final int _length) {        
        int blockSize = _engineGetBlockSize();
        final int len = _length + getBufferedDataLength();
        int hSize = 0;
        if (padding == PKCS1Padding) {
            hSize = PKCS1PAD_LEN;
        } else if (padding == OAEPPadding) {
            hSize = 2 + 2 * hLen;
        } 
        if (cipherMode == 2) {
        	return len/blockSize*(blockSize - hSize);            
        } else {
            return (len + blockSize - 1) / blockSize * keySize;
        }
    }

    @Override
    public byte[] _engineGetIV() {
        return null;
    }

    @Override
    public AlgorithmParameters _engineGetParameters() {
        return null;
    }

    @Override
    public void _engineInit(final int _opmode, final Key _key, final SecureRandom _random) throws InvalidKeyException {
        try {
            _engineInit(_opmode, _key, (AlgorithmParameterSpec) null, _random);
        } catch (final InvalidAlgorithmParameterException ex) {
            throw new InvalidKeyException("InvalidAlgorithmParameterException: " + ex.getMessage());
        }
    }

    @Override
    public void _engineInit(final int _opmode, final Key _key, final AlgorithmParameters _params,
            final SecureRandom _random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = null;
        _engineInit(_opmode, _key, spec, _random);
    }

    @Override
    public void _engineInit(final int _opmode, final Key _key, final AlgorithmParameterSpec _params,
            final SecureRandom _random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipherMode = _opmode;
        random = _random;
        key = _key;
        oaepparam = null;
        hashAlg = "SHA256";
        if (_params instanceof OAEPParameterSpec) {
            // the JDK's form: this cipher's MGF1 hashes with the OAEP digest, and its label is empty
            final OAEPParameterSpec spec = (OAEPParameterSpec) _params;
            if (!spec.getDigestAlgorithm().equalsIgnoreCase(((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm())
                    || ((PSource.PSpecified) spec.getPSource()).getValue().length > 0) {
                throw new InvalidAlgorithmParameterException("OAEP with MGF1 over its own digest and an empty label only");
            }
            oaepparam = new RSAOAEPParameterSpec(spec.getDigestAlgorithm(), null);
        }
        if (_params != null && _params instanceof RSAOAEPParameterSpec) {
            oaepparam = (RSAOAEPParameterSpec) _params;
            if(debug){
            	System.out.println("paramAlg: " + oaepparam.getAlgorithm());
            	System.out.println("paramSeed: " + Hex.dumpHex(oaepparam.getSeed()));	
            }
        }
        hLen = new SHA256().getDigestLength();
        if (oaepparam != null) {
            try {
                hLen = MessageDigest.getInstance(oaepparam.getAlgorithm(), LordaraProvider.NAME).getDigestLength();
            } catch (final Exception e) {
                // keeps the default digest length; encoding reports an unsupported algorithm
            }
        }
        setKey(_key);        
    }

    /**
     * Encrypts a single block and places the resulting ciphertext into a byte array.
     * 
     * @param _in
     *            the plaintext
     * @param _inOffset
     *            the offset in the plaintext to start encrypting from
     * @param _length
     *            the length of the plaintext
     * @param _out
     *            the buffer to put the ciphertext into
     * @param _outOffset
     *            the offset in the buffer to start putting ciphertext
     */
    protected final int encryptBlock(final byte[] _in, final int _inOffset, final int _length, final byte[] _out,
            final int _outOffset) throws IllegalBlockSizeException {
        BigInteger M;
        BigInteger e, n;
        byte[] Mbyte = null;
        if (key instanceof RSAPublicKey) {
            if (padding == PKCS1Padding) {
                Mbyte = EME_PKCS1v1_5Encode(_in, _inOffset, _length, keySize - 1);
            } else if (padding == OAEPPadding || padding == OAEP21Padding) {
            	Mbyte = EME_OAEPEncode(_in, _inOffset, _length, null, keySize - 1);
            } else if (padding == OAEP20Padding) {
            	Mbyte = EME_OAEPEncode20(_in, _inOffset, _length, null, keySize - 2);
            } else if (padding == NoPadding) {
                Mbyte = new byte[_length];
                System.arraycopy(_in, _inOffset, Mbyte, 0, _length);
            }
            n = ((RSAPublicKey) key).getModulus();
            e = ((RSAPublicKey) key).getPublicExponent();
        } else {
            if (padding == PKCS1Padding) {
                Mbyte = EMSA_PKCS1v1_0Encode(_in, _inOffset, _length, keySize - 1);
            } else if (padding == NoPadding) {
                Mbyte = new byte[_length];
                System.arraycopy(_in, _inOffset, Mbyte, 0, _length);
            }
            n = ((RSAPrivateKey) key).getModulus();
            e = ((RSAPrivateKey) key).getPrivateExponent();
        }
        M = new BigInteger(1, Mbyte);
        if (M.compareTo(n) >= 0) {
            throw new IllegalBlockSizeException("RSA: the block is not below the modulus");
        }
        BigInteger c;
        if (key instanceof RSAPrivateCrtKey) {
            c = crtProcess(M);
        } else {
            c = M.modPow(e, n);
        }
        final byte[] cipByte = c.toByteArray();
        if (cipByte.length > keySize) {
            System.arraycopy(cipByte, cipByte.length - keySize, _out, _outOffset, keySize);
            return keySize;
        } else {
            for (int i = _outOffset; i < _outOffset + keySize - cipByte.length; i++) {
                _out[i] = 0;
            }
            System.arraycopy(cipByte, 0, _out, _outOffset + keySize - cipByte.length, cipByte.length);
        }
        return keySize;
    }

    /**
     * Decrypts a single block and places the resulting plaintext into a byte array.
     * 
     * @param _in
     *            the ciphertext
     * @param _inOffset
     *            the offset in the ciphertext to start decrypting from
     * @param _length
     *            the length of the ciphertext
     * @param _out
     *            the buffer to put the plaintext into
     * @param _outOffset
     *            the offset in the buffer to start putting plaintext
     */
    protected final int decryptBlock(final byte[] _in, final int _inOffset, final int _length, final byte[] _out,
            final int _outOffset) throws IllegalBlockSizeException, BadPaddingException {
        BigInteger M;
        BigInteger e, n;
        if (_length != keySize) {
            throw new IllegalBlockSizeException("Check input length before performing RSA!!!!");
        }
        byte newCip[], byteM[];
        if (key instanceof RSAPublicKey) {
            n = ((RSAPublicKey) key).getModulus();
            e = ((RSAPublicKey) key).getPublicExponent();
        } else {
            n = ((RSAPrivateKey) key).getModulus();
            e = ((RSAPrivateKey) key).getPrivateExponent();
        }
        newCip = new byte[_length];
        System.arraycopy(_in, _inOffset, newCip, 0, _length);
        M = new BigInteger(1, newCip);
        BigInteger c;
        if (key instanceof RSAPrivateCrtKey) {
            c = crtProcess(M);
        } else {
            c = M.modPow(e, n);
        }
        byteM = c.toByteArray();
        if (padding == NoPadding) { // the whole block of keySize bytes, as encryptBlock takes it
            final byte[] block = new byte[keySize];
            final int count = Math.min(byteM.length, keySize);
            System.arraycopy(byteM, byteM.length - count, block, keySize - count, count);
            byteM = block;
        }
        byte[] rs = newCip;
        if (key instanceof RSAPublicKey) {
            if (padding == PKCS1Padding) {
                rs = EMSA_PKCS1v1_0Decode(byteM, 0, byteM.length);
                System.arraycopy(rs, 0, _out, _outOffset, rs.length);
            } else if (padding == NoPadding) {
                System.arraycopy(byteM, 0, _out, _outOffset, byteM.length);
            } else {
                throw new IllegalArgumentException("inappropriate key:" + key.toString());
            }
        } else if (key instanceof RSAPrivateKey) {
            if (padding == PKCS1Padding) {
                rs = EME_PKCS1v1_5Decode(byteM, 0, byteM.length);
                System.arraycopy(rs, 0, _out, _outOffset, rs.length);
            } else if (padding == OAEPPadding || padding == OAEP21Padding) {
                byte[] newByteM = new byte[keySize - 1];
                if (keySize - 1 - byteM.length > 0) {
                    System.arraycopy(byteM, 0, newByteM, newByteM.length - byteM.length, byteM.length);
                } else {
                    System.arraycopy(byteM, byteM.length - newByteM.length, newByteM, 0, newByteM.length);
                }
                rs = EME_OAEPDecode(newByteM, 0, newByteM.length, null);
                System.arraycopy(rs, 0, _out, _outOffset, rs.length);
            } else if (padding == OAEP20Padding) {
            	byte[] newByteM = new byte[keySize - 1];
                if (keySize - 1 - byteM.length > 0) {
                    System.arraycopy(byteM, 0, newByteM, newByteM.length - byteM.length, byteM.length);
                } else {
                    System.arraycopy(byteM, byteM.length - newByteM.length, newByteM, 0, newByteM.length);
                }
                rs = EME_OAEPDecode20(newByteM, 0, newByteM.length, null);
                System.arraycopy(rs, 0, _out, _outOffset, rs.length);
            } else if (padding == NoPadding) {
                System.arraycopy(byteM, 0, _out, _outOffset, byteM.length);
                return byteM.length;
            }
            else if (padding == AutoPadding) {
                String version = getVersion(byteM);
                byte[] newByteM;
                if (version.equals("1.5")) {
                    rs = EME_PKCS1v1_5Decode(byteM, 0, byteM.length);
                    System.arraycopy(rs, 0, _out, _outOffset, rs.length);
                } else if (version.equals("2.1")) {
                    newByteM = new byte[keySize - 1];
                    if (keySize - 1 - byteM.length > 0) {
                        System.arraycopy(byteM, 0, newByteM, newByteM.length - byteM.length, byteM.length);
                    } else {
                        System.arraycopy(byteM, byteM.length - newByteM.length, newByteM, 0, newByteM.length);
                    }
                    rs = EME_OAEPDecode(newByteM, 0, newByteM.length, null);
                    System.arraycopy(rs, 0, _out, _outOffset, rs.length);
                }
            } else {
                throw new IllegalArgumentException("inappropriate key:" + key.toString());
            }
        }
        return rs.length;
    }

    private final byte[] EME_PKCS1v1_5Encode(final byte[] M, final int moff, final int mlen, final int emLen)
            throws IllegalBlockSizeException {
        if (mlen > emLen - 10) {
            throw new IllegalBlockSizeException("EME_PKCS1v1_5Encode: message too long");
        }
        final byte[] ret = new byte[emLen + 1];
        HashDRBG random;
        try {
        	random = new HashDRBG("SHA224");
            random.nextBytes(ret);
        } catch (final Exception e) {
            throw new RuntimeException("can not used SystemRandom");
        }
        for (int i = 2; i < emLen - mlen; i++) {
            ret[i] = (byte) (ret[i] | 1); // not 0
        }
        ret[0] = 0;
        ret[1] = 2;
        ret[emLen - mlen] = 0;
        System.arraycopy(M, moff, ret, ret.length - mlen, mlen);
        return ret;
    }

    private final byte[] EME_PKCS1v1_5Decode(final byte[] EM, final int moff, final int mlen)
            throws BadPaddingException {
        final int emLen = mlen - 1;
        if (emLen < 10) {
            throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: length");
        }
        if (EM[0] != 2) {
            throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x02");
        }
        int i;
        for (i = moff; i < mlen; i++) {
            if (EM[i] == 0) {
                break;
            }
        }
        if (mlen == i) {
            throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
        }
        i++;
        final byte[] ret = new byte[mlen - i];
        System.arraycopy(EM, moff + i, ret, 0, ret.length);
        return ret;
    }

    private final byte[] EMSA_PKCS1v1_0Encode(final byte[] M, final int moff, final int mlen, final int emLen) {
        if (mlen > emLen - 10) {
            throw new RuntimeException(" EME_PKCS1v1_5Encode: message too long");
        }
        final byte[] ret = new byte[emLen + 1];
        for (int i = 2; i < emLen - mlen; i++) {
            ret[i] = -1;
        }
        ret[0] = 0;
        ret[1] = 1;
        ret[emLen - mlen] = 0;
        System.arraycopy(M, moff, ret, ret.length - mlen, mlen);
        return ret;
    }

    private final byte[] EMSA_PKCS1v1_0Decode(final byte[] EM, final int moff, final int mlen)
            throws BadPaddingException {
        final int emLen = mlen - 1;
        if (emLen < 10) {
            throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(1)");
        }
        if (EM[0] != 1) {
            throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error(2)");
        }
        int i;
        for (i = moff; i < mlen; i++) {
            if (EM[i] == 0) {
                break;
            }
        }
        if (mlen == i) {
            throw new BadPaddingException(" EME_PKCS1v1_5Decode: decoding error: 0x00 ");
        }
        i++;
        final byte[] ret = new byte[mlen - i];
        System.arraycopy(EM, moff + i, ret, 0, ret.length);
        return ret;
    }

    private final byte[] EME_OAEPEncode20(final byte[] M, final int moff, final int mlen,
            byte[] P, final int emLen) {
        MessageDigest md = new SHA256();
        if (oaepparam != null) {
            try {
                hashAlg = oaepparam.getAlgorithm();
                md = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
            } catch (final Exception e) {
                throw new RuntimeException("지원하지 않는 알고리즘입니다: " + oaepparam.getAlgorithm(), e);
            }
        }
        hLen = md.getDigestLength();
        if (mlen > emLen - 2 * hLen) {
            throw new RuntimeException(" OAEPEncode:message too long");
        }
        if (emLen < 2 * hLen + 1) {
            throw new RuntimeException(" OAEPEncode:key size too small");
        }
        final byte[] PS = new byte[emLen - mlen - 2 * hLen];
        for (int i = 0; i < PS.length; i++) {
            PS[i] = 0;
        }
        final byte[] ret = new byte[emLen + 1];

        // P==null 일 경우, L을 빈문자열로 해쉬
        if (P == null)
            P = "".getBytes();

        // lHash = Hash(L)
        try {
            md.update(P);
            final byte[] n = md.digest();
            System.arraycopy(n, 0, ret, hLen, hLen);
        } catch (final Exception _e) {
            throw new RuntimeException(_e.getMessage());
        }
        
        // seed: taken from the parameters or generated randomly
        byte[] rand = new byte[hLen];
        if (oaepparam != null) {
            if (oaepparam.getSeed() == null) {
            	if(random==null)
            		random = new SecureRandom();
            	random.nextBytes(rand);
            } else{
            	rand = oaepparam.getSeed();
            }
        } else {
        	if(random==null)
        		random = new SecureRandom();
        	random.nextBytes(rand);
        }
        System.arraycopy(rand, 0, ret, 0, rand.length);
        // padding string
        System.arraycopy(PS, 0, ret, 2*hLen, PS.length);
        // padding byte : 0x01
        ret[2 * hLen + PS.length] = (byte) 0x01;
        // M
        System.arraycopy(M, moff, ret, 2 * hLen + PS.length + 1, mlen);
        
        if (debug) {
        	System.out.println("ret : " + Hex.dumpHex(ret));
        	System.out.println("dbMaskLength: " + (emLen - hLen));
        }        
        final byte[] dbMask = MGF1(rand, 0, rand.length, emLen - hLen + 1);
        if (debug) System.out.println("dbMask: " + Hex.dumpHex(dbMask));
        byteXor(ret, hLen, dbMask, 0, ret, hLen, dbMask.length);
        if (debug) System.out.println("maskDB: " + Hex.dumpHex(ret));
        final byte[] seedMask = MGF1(ret, hLen, emLen-hLen+1, hLen);
        if (debug) System.out.println("seedMask: " + Hex.dumpHex(seedMask));
        byteXor(ret, 0, seedMask, 0, ret, 0, seedMask.length);
        if (debug) System.out.println("encode-EM: " + Hex.dumpHex(ret));
        return ret;
    }

    private final byte[] EME_OAEPEncode(final byte[] M, final int moff, final int mlen,
            byte[] P, final int emLen) {

        MessageDigest md = new SHA256();
        if (oaepparam != null) {
            try {
                hashAlg = oaepparam.getAlgorithm();
                if (debug) System.out.println("hashAlg: " + hashAlg);
                md = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
            } catch (final Exception e) {
                throw new RuntimeException("지원하지 않는 알고리즘입니다: " + oaepparam.getAlgorithm(), e);
            }
        }
        
        hLen = md.getDigestLength();
        if (mlen > emLen - 2 * hLen - 1) {
            throw new RuntimeException(" OAEPEncode:message too long");
        }
        if (emLen < 2 * hLen + 1) {
            throw new RuntimeException(" OAEPEncode:key size too small");
        }

        final byte[] PS = new byte[emLen - mlen - 2 * hLen - 1];
        for (int i = 0; i < PS.length; i++) {
            PS[i] = 0;
        }
        final byte[] ret = new byte[emLen + 1];

        // P==null 일 경우, L을 빈문자열로 해쉬
        if (P == null)
            P = "".getBytes();

        try {
            md.update(P);

            final byte[] n = md.digest();
            System.arraycopy(n, 0, ret, hLen + 1, hLen);
        } catch (final Exception _e) {
            throw new RuntimeException(_e.getMessage());
        }
        // seed: taken from the parameters or generated randomly
        byte[] rand = new byte[hLen];
        if (oaepparam != null) {
            if (oaepparam.getSeed() == null) {
            	if(random==null)
            		random = new SecureRandom();
            	random.nextBytes(rand);
            } else{
            	rand = oaepparam.getSeed();
            }
        } else {
        	if(random==null)
        		random = new SecureRandom();
        	random.nextBytes(rand);
        }
        // leading zero octet
        ret[0] = 0;
        // seed
        System.arraycopy(rand, 0, ret, 1, rand.length);
        // padding string
        System.arraycopy(PS, 0, ret, 2 * hLen + 1, PS.length);
        // padding byte 01
        ret[2 * hLen + 1 + PS.length] = (byte) 0x01;
        // M
        System.arraycopy(M, moff, ret, 2 * hLen + 2 + PS.length, mlen);
        
        if (debug) System.out.println("ret: " + Hex.dumpHex(ret));
        final byte[] dbMask = MGF1(rand, 0, rand.length, emLen - hLen);
        byteXor(ret, hLen + 1, dbMask, 0, ret, hLen + 1, dbMask.length);
        final byte[] seedMask = MGF1(ret, hLen + 1, emLen - hLen, hLen);
        byteXor(ret, 1, seedMask, 0, ret, 1, seedMask.length);
        if (debug) System.out.println("encode-EM: " + Hex.dumpHex(ret));
        return ret;
    }

    private byte[] EME_OAEPDecode20(final byte[] EM, final int moff, final int mlen, byte[] P)
            throws BadPaddingException {
        final int emLen = mlen;
        MessageDigest md = new SHA256();
        if (oaepparam != null) {
            try {
                hashAlg = oaepparam.getAlgorithm();
                md = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
            } catch (final Exception e) {
                throw new RuntimeException("지원하지 않는 알고리즘입니다: " + oaepparam.getAlgorithm(), e);
            }
        }
        hLen = md.getDigestLength();
        if (emLen < 2 * hLen) {
            throw new BadPaddingException(" OAEPDecode:decoding error:length");
        } 
        // Step 2
        byte[] seedMask = MGF1(EM, moff + hLen, emLen - hLen, hLen);
        // Step 3   
        byte[] seed = new byte[seedMask.length];
        byteXor(EM, moff, seedMask, 0, seed, 0, seed.length);
        
        // Step 4
        byte[] dbMask = MGF1(seed, 0, seed.length, emLen - hLen);
        // Step 5
        byte[] DB = new byte[emLen - hLen];
        byteXor(EM, moff + hLen, dbMask, 0, DB, 0, DB.length);
        byte[] pHash = null;
        md.reset();
        try {
            if (P == null) {
                md.update("".getBytes());
            } else
                md.update(P);
            pHash = md.digest();
        } catch (Exception _e) {
            throw new RuntimeException("failed EME_OAEPDecode cause of SHA1", _e);
        }
        if (!byteEqual(pHash, 0, DB, 0, pHash.length)) {
            throw new BadPaddingException(" OAEPDecode:decoding error:hash value");
        }
        int i = hLen;
        for (; i < DB.length; i++) {
            if (DB[i] == 1)
                break;
        }
        final byte[] ret = new byte[DB.length - i - 1];
        System.arraycopy(DB, i + 1, ret, 0, ret.length);
        return ret;
    }

    private byte[] EME_OAEPDecode(final byte[] EM, final int moff, final int mlen, byte[] P)
            throws BadPaddingException {
        final int emLen = mlen;
        MessageDigest md = new SHA256();
        if (oaepparam != null) {
            try {
                hashAlg = oaepparam.getAlgorithm();
                md = MessageDigest.getInstance(hashAlg, LordaraProvider.NAME);
            } catch (final Exception e) {
                throw new RuntimeException("지원하지 않는 알고리즘입니다: " + oaepparam.getAlgorithm(), e);
            }
        }
        hLen = md.getDigestLength();
        if (emLen < 2 * hLen + 1) {
            throw new BadPaddingException(" OAEPDecode:decoding error:length");
        } 
        // Step 2
        byte[] seedMask = MGF1(EM, moff + hLen, emLen - hLen, hLen);
        // Step 3   
        byte[] seed = new byte[seedMask.length];
        byteXor(EM, moff, seedMask, 0, seed, 0, seed.length);
        
        // Step 4
        byte[] dbMask = MGF1(seed, 0, seed.length, emLen - hLen);
        // Step 5
        byte[] DB = new byte[emLen - hLen];
        byteXor(EM, moff + hLen, dbMask, 0, DB, 0, DB.length);
        byte[] pHash = null;
        md.reset();
        try {
            if (P == null) {
                md.update("".getBytes());
            } else
                md.update(P);
            pHash = md.digest();
        } catch (Exception _e) {
            throw new RuntimeException("failed EME_OAEPDecode cause of hash", _e);
        }
        if (!byteEqual(pHash, 0, DB, 0, pHash.length)) {
            throw new BadPaddingException(" OAEPDecode:decoding error:hash value");
        }
        int i = hLen;
        for (; i < DB.length; i++) {
            if (DB[i] == 1)
                break;
        }
        final byte[] ret = new byte[DB.length - i - 1];
        System.arraycopy(DB, i + 1, ret, 0, ret.length);
        if (debug) System.out.println("decode-DB: " + Hex.dumpHex(DB, ' '));
        return ret;
    }

    /**
     * Compares the first len bytes of array a with those of array b.
     * 
     * @param a
     *            input array
     * @param aoff
     *            offset (unused)
     * @param b
     *            input array
     * @param boff
     *            offset (unused)
     * @param len
     *            comparing length
     */
    private final boolean byteEqual(final byte[] a, final int aoff, final byte[] b, final int boff, final int len) {
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }

    /**
     * xor between n-byte of a and one of b.
     * 
     * @param a
     *            input array
     * @param aoff
     *            offset
     * @param b
     *            input array
     * @param boff
     *            offset
     * @param c
     *            output array
     * @param coff
     *            offset
     * @param l
     *            xor length
     */
    private final void byteXor(final byte[] a, final int aoff, final byte[] b, final int boff, final byte[] c,
            final int coff, final int l) {
        for (int i = 0; i < l; i++) {
            c[coff + i] = (byte) ((a[aoff + i] ^ b[boff + i]) & 0xFF);
        }
    }

    /**
     * MGF1 function
     * 
     * @param Z
     *            seed octet string
     * @param zoff
     *            input array offset
     * @param zlen
     *            seed octet string length
     * @param mask
     *            output array
     * @param moff
     *            output array offset
     * @param l
     *            intended length of the mask, in octets
     */
    public final void MGF1(final byte[] Z, final int zoff, final int zlen, final byte[] mask, final int moff,
            final int l) {
        MessageDigest md = new SHA256();

        try {
            md = MessageDigest.getInstance(hashAlg, "Lordara");
        } catch (final Exception ee) {
            if (md == null) {
                try {
                    md = new SHA256();
                } catch (final Exception _ee) {
                    throw new RuntimeException("지원하지 않는 알고리즘입니다: " + hashAlg, _ee);
                }
            }
        }
        int outlen = 0;
        int i = 0;
        final byte[] cnt = new byte[4];
        byte[] ret;
        // check mask array length
        if (mask.length < moff + l) {
            throw new RuntimeException("MGF1: too small mask");
        } else {
            while (outlen < l) {
                // counter as 4-byte big endian
                cnt[0] = (byte) ((i >> 24) & 0xff);
                cnt[1] = (byte) ((i >> 16) & 0xff);
                cnt[2] = (byte) ((i >> 8) & 0xff);
                cnt[3] = (byte) (i & 0xff);
                md.reset();
                try {

                    md.update(Z, zoff, zlen);
                    md.update(cnt);
                    ret = md.digest();
                } catch (final Exception _e) {
                    throw new RuntimeException("failed MGF1 cause of SHA256", _e);
                }
                hLen = md.getDigestLength();
                if (outlen + hLen <= l) {
                    System.arraycopy(ret, 0, mask, outlen + moff, hLen);
                    outlen += hLen;
                } else {
                    System.arraycopy(ret, 0, mask, outlen + moff, l - outlen);
                    outlen = l;
                }
                i++;
            }
        }
    }

    /**
     * MGF1 function
     * 
     * @param Z
     *            seed octet string
     * @param zoff
     *            input array offset
     * @param zlen
     *            seed octet string length
     * @param l
     *            intended length of the mask, in octets
     * @return mask array
     */
    public byte[] MGF1(final byte[] Z, final int zoff, final int zlen, final int l) {
        final byte[] mask = new byte[l];
        MGF1(Z, zoff, zlen, mask, 0, l);

        return mask;
    }

    /**
     * Encrypts/decrypts a block of data
     * 
     * @param _input
     *            the input
     * @param _inputOffset
     *            the offset in the input to get data from
     * @param _inputLength
     *            the length of the input
     */
    @Override
    public byte[] _engineUpdate(final byte[] _input, final int _inputOffset, final int _inputLength) {
        byte[] out = new byte[_engineGetOutputSize(_inputLength)];
        int length = 0;
        try {
            length = _engineUpdate(_input, _inputOffset, _inputLength, out, 0);
        } catch (final ShortBufferException _e) {
            throw new IllegalStateException(_e.getMessage(), _e);
        }
        if (length < out.length) {
            byte[] shorter = new byte[length];
            System.arraycopy(out, 0, shorter, 0, length);
            out = shorter;
        }
        
        return out;
    }

    /**
     * Encrypts/decrypts a block of data, placing the result into the output array.
     * 
     * @param _input
     *            the input
     * @param _inputOffset
     *            the offset in the input to get data from
     * @param _inputLength
     *            the length of the input
     * @param _output
     *            the output array to place resulting ciphertext into
     * @param _outputOffset
     *            the offset in the output to start placing data
     * @return the actual length of the updated data
     */
    @Override
    public int _engineUpdate(final byte[] _input, final int _inputOffset, final int _inputLength,
            final byte[] _output, final int _outputOffset) throws ShortBufferException {
        
        final int sBufferLength = getBufferedDataLength();
        final byte[] totalInput = new byte[_inputLength + sBufferLength];
        getBufferedData(totalInput, 0);
        System.arraycopy(_input, _inputOffset, totalInput, sBufferLength, _inputLength);
        final int blockSize = _engineGetBlockSize();
        int outputLength = 0;
        final int lastblockSize = totalInput.length % blockSize;
        final int lastblockOffset = totalInput.length - lastblockSize;
        // keep the trailing partial block for the next call
        addToBufferedData(totalInput, lastblockOffset, lastblockSize);

        try {
            if (cipherMode == 1) {

                for (int i = 0; i < lastblockOffset; i += blockSize) {
                    outputLength += encryptBlock(totalInput, i, blockSize, _output, (_outputOffset + outputLength));
                }
            } else if (cipherMode == 2) {
                for (int i = 0; i < lastblockOffset; i += blockSize) {
                    outputLength += decryptBlock(totalInput, i, blockSize, _output, (_outputOffset + outputLength));
                }
            }
            return outputLength;
        } catch (final IllegalBlockSizeException ibe) {
            throw new ShortBufferException(ibe.getMessage());
        } catch (final BadPaddingException bpe) {
            throw new ShortBufferException(bpe.getMessage());
        }

    }

    /**
     * Finishes a multi-part update/final.
     * 
     * @param _input
     *            the input buffer
     * @param _inputOffset
     *            the offset in the input to get data from
     * @param _inputLength
     *            the length of the data in the input
     * @return the final output array of ciphertext/plaintext
     * @throws IllegalBlockSizeException
     *             if this cipher is a block cipher, no padding has been requested (only in encryption mode), and the
     *             total input length of the data processed by this cipher is not a multiple of block size; or if this
     *             encryption algorithm is unable to process the input data provided.
     */
    @Override
    public byte[] _engineDoFinal(final byte[] _input, final int _inputOffset, final int _inputLength)
            throws IllegalBlockSizeException, BadPaddingException {
        byte[] out = new byte[_engineGetOutputSize(_inputLength)];
        int length = 0;
        length = _engineDoFinal(_input, _inputOffset, _inputLength, out, 0);
        if (length < out.length) {
            byte[] shorter = new byte[length];
            System.arraycopy(out, 0, shorter, 0, length);
            out = shorter;
        }

        return out;
    }

    /**
     * Finishes a multi-part update/final.
     * 
     * @param _input
     *            the input buffer
     * @param _inputOffset
     *            the offset in the input to get data from
     * @param _inputLength
     *            the length of the data in the input
     * @param _output
     *            the output array to place the ciphertext/plaintext into
     * @param _outputOffset
     *            the offset in the output array to start placing data
     * @return the size of the final output array of ciphertext/plaintext
     * @throws IllegalBlockSizeException
     *             if this cipher is a block cipher, no padding has been requested (only in encryption mode), and the
     *             total input length of the data processed by this cipher is not a multiple of block size; or if this
     *             encryption algorithm is unable to process the input data provided.
     */
    @Override
    public int _engineDoFinal(final byte[] _input, final int _inputOffset, final int _inputLength, final byte[] _output,
            final int _outputOffset) throws IllegalBlockSizeException, BadPaddingException {
        int outputLength = 0;
        final int sBufferLength = getBufferedDataLength();
        final byte[] totalInput = new byte[_inputLength + sBufferLength];
        final int blockSize = _engineGetBlockSize();
        getBufferedData(totalInput, 0);
        if (_inputLength > 0) {
            System.arraycopy(_input, _inputOffset, totalInput, sBufferLength, _inputLength);
        }

        if (cipherMode == 1) {

            final int lastBlockLefts = totalInput.length % blockSize;
            int i;
            for (i = 0; i < totalInput.length - lastBlockLefts; i = i + blockSize) {
                outputLength += encryptBlock(totalInput, i, blockSize, _output, (_outputOffset + outputLength));
            }
            if (lastBlockLefts > 0) {
                outputLength += encryptBlock(totalInput, i, lastBlockLefts, _output, (_outputOffset + outputLength));
            }
        } else if (cipherMode == 2) {
            for (int i = 0; i < totalInput.length; i += blockSize) {
                outputLength += decryptBlock(totalInput, i, blockSize, _output, (_outputOffset + outputLength));
            }
        }
        return outputLength;
    }

    /**
     * CRT method for decryption & signature
     * 
     * @param m
     *            input value
     */
    private final BigInteger crtProcess(final BigInteger m) {
        final RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) key;
        final BigInteger d = rsaPrivateCrtKey.getPrivateExponent();
        final BigInteger p = rsaPrivateCrtKey.getPrimeP();
        final BigInteger q = rsaPrivateCrtKey.getPrimeQ();
        rsaPrivateCrtKey.getPrimeExponentP();
        rsaPrivateCrtKey.getPrimeExponentQ();
        final BigInteger qInv = rsaPrivateCrtKey.getCrtCoefficient();

        final BigInteger S1 = (m.mod(p)).modPow(d.mod(p.subtract(ONE)), p);
        final BigInteger S2 = (m.mod(q)).modPow(d.mod(q.subtract(ONE)), q);

        if (S1.equals(S2)) {
            return S2;
        } else {
            final BigInteger k = ((S1.subtract(S2)).mod(p)).multiply(qInv).mod(p);

            return ((q.multiply(k)).add(S2));
        }
    }

    /**
     * Detects the padding version of a decrypted block.
     * 
     * @param plainText
     *            (after crt_Process())
     */
    private String getVersion(final byte[] plainText) {
        int i;
        String version;
        if (plainText[0] == 0x02) {
            for (i = 1; i < plainText.length; i++) {
                if (plainText[i] == 0x00) {
                    break;
                }
            }
            final int k = engineGetBlockSize();
            final int _1_5MLen = k - i - 1;
            final int _1_5PSLen = i - 2;
            if (!isOAEPBlock(plainText)) {
                version = "1.5";
                return version;
            }
        }
        version = "2.1";
        return version;
    }

    private boolean isOAEPBlock(final byte[] byteM) {
        final byte[] newByteM = new byte[keySize - 1];
        if (keySize - 1 - byteM.length > 0) {
            System.arraycopy(byteM, 0, newByteM, newByteM.length - byteM.length, byteM.length);
        } else {
            System.arraycopy(byteM, byteM.length - newByteM.length, newByteM, 0, newByteM.length);
        }
        try {
            EME_OAEPDecode(newByteM, 0, newByteM.length, null);
            return true;
        } catch (final Exception e) {
            return false;
        }
    }
}
