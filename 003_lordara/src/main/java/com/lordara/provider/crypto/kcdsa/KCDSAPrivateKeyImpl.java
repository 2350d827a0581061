/*
 * Holds a KCDSA private key: secret x, public value y, the domain parameters and a PKCS#8
 * PrivateKeyInfo wrapper. Keys are built from raw values or decoded from PKCS#8 whose algorithm
 * OID must match the one the code treats as KCDSA, with parameters parsed through the provider's
 * KCDSA AlgorithmParameters. The dirty flag makes getEncoded rebuild the wrapper from the fields;
 * after a build, the cached encoding is returned until zeroize sets dirty again.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPrivateKeyImpl implements Zeroizable, KCDSAPrivateKey {
    private BigInteger x;
    private BigInteger y;
    private KCDSAParameterSpec params;
    private PrivateKeyInfo keyInfo;
    private boolean dirty;

    public KCDSAPrivateKeyImpl() {
        this.keyInfo = new PrivateKeyInfo();
        this.dirty = true;
    }

    /**
     * The spec has no J or seed, so this key's encoded parameters hold only P, Q and G.
     */
    public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException {
        this.keyInfo = new PrivateKeyInfo();
        this.dirty = true;

        this.x = x;
        this.y = y;
        this.params = new KCDSAParameterSpec(p, q, g);
    }

    /**
     * Class object for KCDSAParameterSpec, shared by all instances and loaded on the first decode.
     */
    private static Class paramSpecClass = null;

    /**
     * Any failure, such as a wrong OID or unparsable parameters or key data, surfaces as
     * InvalidKeyException with the cause's toString.
     */
    public KCDSAPrivateKeyImpl(byte[] privateKey) throws InvalidKeyException {
        this.keyInfo = new PrivateKeyInfo();
        this.dirty = true;

        try {
            this.keyInfo = new PrivateKeyInfo(privateKey);

            if (!this.keyInfo.getAlgorithm().equals("1.2.410.200004.1.21"))
                throw new InvalidKeyException("this algorithm is not KCDSA");

            AlgorithmParameters params =
                    AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
            params.init(this.keyInfo.getParameters());
            Class kcdsaParamSpec = null;

            if (paramSpecClass == null) {
                paramSpecClass = kcdsaParamSpec = loadClass("com.lordara.provider.crypto.spec.KCDSAParameterSpec");
            } else {
                kcdsaParamSpec = paramSpecClass;
            }

            this.params = (KCDSAParameterSpec) params.getParameterSpec(kcdsaParamSpec);

            DERDecoder dec = new DERDecoder(this.keyInfo.getPrivateKey());

            // The key octets are read as SEQUENCE { x, y }. If that fails before x is set, they
            // are re-read as a bare INTEGER x; if only y is missing, it is computed. If both were
            // read, the error came from the end check and is rethrown.
            try {
                int first = dec.decodeSequence();
                this.x = dec.decodeInteger();
                this.y = dec.decodeInteger();
                dec.endOf(first);
            } catch (Exception ex) {
                // the private key may hold x alone; y is then computed from the parameters
                if (this.x == null) {
                    dec = new DERDecoder(this.keyInfo.getPrivateKey());
                    this.x = dec.decodeInteger();
                    this.y = generateY(this.params.getG(), this.x, this.params.getP(), this.params.getQ());
                } else if (this.y == null) {
                    this.y = generateY(this.params.getG(), this.x, this.params.getP(), this.params.getQ());
                } else
                    throw ex;
            }

            // Set even after a good parse, so getEncoded re-encodes instead of returning the input
            // bytes.
            this.dirty = true;
        } catch (Exception ex) {
            throw new InvalidKeyException(ex.toString());
        }
    }

    /**
     * Computes y = g^(x^-1 mod q) mod p. With p = 23, q = 11, g = 2 and x = 3, x^-1 mod 11 is 4,
     * so y = 2^4 mod 23 = 16. modInverse throws ArithmeticException when x has no inverse mod q.
     */
    public final BigInteger generateY(BigInteger g, BigInteger x, BigInteger p, BigInteger q) {
        return g.modPow(x.modInverse(q), p);
    }

    public final KCDSAParams getParams() {
        return this.params;
    }

    public final BigInteger getX() {
        return this.x;
    }

    public final BigInteger getY() {
        return this.y;
    }

    public final String getAlgorithm() {
        return "KCDSA";
    }

    public final String getFormat() {
        return "PKCS#8";
    }

    /**
     * Writes the OID with DER parameters as the algorithm and SEQUENCE { x, y } as the key. On any
     * exception the trace is printed and null returned; dirty stays true, so the next call tries
     * again.
     */
    public final byte[] getEncoded() {
        byte[] res = null;

        try {
            if (!this.dirty)
                return this.keyInfo.getEncoded();

            AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
            params.init(this.params);
            AlgorithmID pki = new AlgorithmID("1.2.410.200004.1.21", params.getEncoded());
            this.keyInfo.setPrivateKeyAlgorithm(pki);

            DEREncoder enc = new DEREncoder();
            int first = enc.encodeSequence();
            enc.encodeInteger(this.x);
            enc.encodeInteger(this.y);
            enc.endOf(first);

            byte[] encodedInternal = enc.toByteArray();
            this.keyInfo.setPrivateKey(encodedInternal);
            res = this.keyInfo.getEncoded();
            this.dirty = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * A later getEncoded encodes the zeros instead of the cached key; params is kept.
     */
    public final void zeroize() {
        this.x = BigInteger.ZERO;
        this.y = BigInteger.ZERO;
        this.dirty = true;
    }

    /**
     * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as its
     * cause.
     */
    private static Class loadClass(String className) {
        Class cls = null;

        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            ncdfe.initCause(cnfe);
            throw ncdfe;
        }

        return cls;
    }
}
