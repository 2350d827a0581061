/*
 * Holds an ECDSA private scalar together with its prime-field curve parameters and serializes them
 * as a PKCS#8 PrivateKeyInfo. The constructor records the values and marks the key as modified.
 * getEncoded builds the structure on the first call after that, then serves the stored encoding.
 * ECDSA.engineInitSign reads getD and getParams from it.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.interfaces.ECDSAParams;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class ECDSA_Fp_PrivateKeyImpl implements ECDSAPrivateKey
{
    private BigInteger D;
    private ECDSA_Fp_ParameterSpec spec;
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    /**
     * True while pkinfo does not yet reflect D and spec.
     */
    private boolean modified = false;
    /**
     * Leaves D and spec null with modified false, so getEncoded goes straight to the empty
     * PrivateKeyInfo.
     */
    public ECDSA_Fp_PrivateKeyImpl() {
    }
    public ECDSA_Fp_PrivateKeyImpl(final BigInteger d, final BigInteger p, final BigInteger a, final BigInteger b, final BigInteger gx, final BigInteger gy, final BigInteger order) throws InvalidKeyException {
        this.D = d;
        this.spec = new ECDSA_Fp_ParameterSpec(p, a, b, gx, gy, order);
        this.modified = true;
    }
    @Override
    public String getAlgorithm() {
        return "ECDSA";
    }
    @Override
	public BigInteger getD() {
        return this.D;
    }
    @Override
    public byte[] getEncoded() {
        try {
            if (!this.modified) {
                return this.pkinfo.getEncoded();
            }
            // The curve parameters are encoded through the named provider's ECDSA
            // AlgorithmParameters and stored with the algorithm identifier; the private key field
            // holds D as a DER INTEGER.
            final AlgorithmParameters p = AlgorithmParameters.getInstance("ECDSA", "Lordara");
            p.init(this.spec);
            this.pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10045.4.1.2.1", p.getEncoded()));
            final DEREncoder encoder = new DEREncoder();
            encoder.encodeInteger(this.D);
            final byte[] encoded = encoder.toByteArray();
            this.pkinfo.setPrivateKey(encoded);
            final byte[] encoded2 = this.pkinfo.getEncoded();
            // Clearing the flag makes later calls return the stored encoding without rebuilding
            // it.
            this.modified = false;
            return encoded2;
        }
        catch (Exception ex) {
            // Any failure is printed and reported as null rather than thrown, so callers must
            // check the result.
            ex.printStackTrace();
            return null;
        }
    }
    @Override
    public String getFormat() {
        return "PKCS#8";
    }
    @Override
    public ECDSAParams getParams() {
        return this.spec;
    }
}
