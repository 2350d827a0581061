/*
 * Holds a KCDSA public value y with its domain parameters and an X.509 PublicKeyInfo wrapper. It
 * is built from raw values or decoded from an encoding whose OID must match the KCDSA one:
 * parameters are parsed through AlgorithmParameters, and y is read as a DER INTEGER. getEncoded
 * rebuilds the wrapper while dirty; otherwise it returns the wrapper's current encoding.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPublicKeyImpl
        implements Zeroizable, KCDSAPublicKey {
    private BigInteger y;
    private KCDSAParameterSpec params;
    private PublicKeyInfo keyInfo;
    /**
     * Stays false only after the no-argument constructor, so getEncoded there returns keyInfo's
     * own encoding without using y.
     */
    private boolean dirty = false;

    public KCDSAPublicKeyImpl() {
        this.keyInfo = new PublicKeyInfo();
    }

    public KCDSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q, BigInteger g)
            throws InvalidKeyException {
        this.y = y;
        this.params = new KCDSAParameterSpec(p, q, g);
        this.keyInfo = new PublicKeyInfo();
        this.dirty = true;
    }

    private static Class paramSpecClass = null;

    /**
     * The AlgorithmParameters name is looked up from the OID through OIDDictionary; any failure
     * becomes InvalidKeyException with the cause's message.
     */
    public KCDSAPublicKeyImpl(byte[] publicKey)
            throws InvalidKeyException {
        try {
            this.keyInfo = new PublicKeyInfo(publicKey);
            String algID;

            if (!(algID = this.keyInfo.getAlg()).equals("1.2.410.200004.1.21")) {
                throw new InvalidKeyException("this algorithm is not KCDSA");
            }

            AlgorithmParameters params =
                    AlgorithmParameters.getInstance(OIDDictionary.getNamebyOID(algID), LordaraProvider.NAME);
            params.init(this.keyInfo.getAlgParameter());
            Class kcdsaParamSpec = null;

            if (paramSpecClass == null) {
                paramSpecClass = kcdsaParamSpec = loadClass("com.lordara.provider.crypto.spec.KCDSAParameterSpec");
            } else {
                kcdsaParamSpec = paramSpecClass;
            }

            this.params = (KCDSAParameterSpec) params.getParameterSpec(kcdsaParamSpec);
            // The key bits are decoded as one DER INTEGER, with no sequence around it.
            DERDecoder dec = new DERDecoder(this.keyInfo.getPublicKeyAsByteArray());
            this.y = dec.decodeInteger();

            // Set after decoding as well, so getEncoded re-encodes from the fields.
            this.dirty = true;
        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public final KCDSAParams getParams() {
        return this.params;
    }

    public final BigInteger getY() {
        return this.y;
    }

    public final String getAlgorithm() {
        return "KCDSA";
    }

    public final String getFormat() {
        return "X.509";
    }

    /**
     * Writes the OID with DER parameters, and y alone as a bare INTEGER, mirroring the decoder. An
     * exception prints its trace and yields null, leaving dirty set.
     */
    public final byte[] getEncoded() {
        byte[] res = null;

        try {
            if (!this.dirty) {
                return this.keyInfo.getEncoded();
            }

            AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA", LordaraProvider.NAME);
            params.init(this.params);
            this.keyInfo.setAlgName("1.2.410.200004.1.21");
            this.keyInfo.setAlgParameter(params.getEncoded());

            DEREncoder enc = new DEREncoder();
            enc.encodeInteger(this.y);

            byte[] pubkey = enc.toByteArray();
            this.keyInfo.setPublicKey(pubkey);

            res = this.keyInfo.getEncoded();
            this.dirty = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * The next getEncoded then encodes zero; the parameters stay.
     */
    public final void zeroize() {
        this.y = BigInteger.ZERO;
        this.dirty = true;
    }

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
