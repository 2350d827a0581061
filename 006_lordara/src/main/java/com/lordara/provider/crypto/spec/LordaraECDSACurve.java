/*
 * Selects one of three built-in prime-field curves by name, by dotted OID or by encoded OID bytes,
 * and builds parameter and key specs from its constants. Each constructor stores the matching row
 * in index, or leaves it at -1. The name, OID and make_ methods return null when nothing matched.
 * The numeric getters index the arrays directly, so they throw ArrayIndexOutOfBoundsException in
 * that case.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.asn1.ASN1OID;
import com.lordara.provider.crypto.interfaces.ECDSACurve;

import java.math.BigInteger;

public class LordaraECDSACurve implements ECDSACurve {
    /**
     * These arrays are parallel: position i of every array describes the same curve, so adding a
     * curve needs an entry in each one.
     */
    protected String[] curveNames = new String[]{"secp160r2", "secp192r1", "secp256r1"};
    protected String[] curveOIDs = new String[]{"1.3.132.0.30", "1.2.840.10045.3.1.1", "1.2.840.10045.3.1.7"};
    /**
     * Values are hex strings parsed with radix 16; a leading "00" does not change the parsed
     * value.
     */
    protected String[] primes = new String[]{"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC73", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF", "00ffffffff00000001000000000000000000000000ffffffffffffffffffffffff"};
    protected String[] as = new String[]{"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFAC70", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFC", "00ffffffff00000001000000000000000000000000fffffffffffffffffffffffc"};
    protected String[] bs = new String[]{"B4E134D3FB59EB8BAB57274904664D5AF50388BA", "64210519E59C80E70FA7E9AB72243049FEB8DEECC146B9B1", "5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b"};
    protected String[] seeds = new String[]{"B99B99B099B323E02709A4D696E6768756151751", "3045AE6FC8422F64ED579528D38120EAE12196D5", "C49D360886E704936A6678E1139D26B7819F7E90"};
    protected String[] gxs = new String[]{"52DCB034293A117E1F4FF11B30F7199D3144CE6D", "188DA80EB03090F67CBF20EB43A18800F4FF0AFD82FF1012", "6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296"};
    protected String[] gys = new String[]{"FEAFFEF2E331F296E071FA0DF9982CFEA7D43F2E", "07192B95FFC8DA78631011ED6B24CDD573F977A11E794811", "4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5"};
    protected String[] orders = new String[]{"0100000000000000000000351EE786A818F3A1A16B", "FFFFFFFFFFFFFFFFFFFFFFFF99DEF836146BC9B1B4D22831", "00ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551"};
    protected String[] cofactors = new String[]{"01", "01", "01"};
    /**
     * -1 marks that no curve matched the constructor argument.
     */
    private int index = -1;

    public LordaraECDSACurve(String curveName) {
        for(int i = 0; i < this.curveNames.length; ++i) {
            // Either the curve name or its dotted OID matches, and the first match wins; a null
            // curveName throws NullPointerException.
            if (curveName.equals(this.curveNames[i]) || curveName.equals(this.curveOIDs[i])) {
                this.index = i;
                break;
            }
        }

    }

    public LordaraECDSACurve(byte[] oid) {
        for(int i = 0; i < this.curveNames.length; ++i) {
            ASN1OID coid = new ASN1OID(this.curveOIDs[i]);
            byte[] id = coid.encode();
            // the encoded OID is compared after a two-byte tag/length header
            if (this.compareArr(oid, 2, id)) {
                this.index = i;
                break;
            }
        }

    }

    /**
     * Returns false instead of throwing when src is too short. For example, with src of 5 bytes,
     * pos 2 and a of 4 bytes, reading src[5] throws and is caught, giving false.
     */
    private boolean compareArr(byte[] src, int pos, byte[] a) {
        if (src != null && a != null) {
            try {
                for(int i = 0; i < a.length; ++i) {
                    if (src[pos + i] != a[i]) {
                        return false;
                    }
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getName() {
        return this.index >= 0 ? this.curveNames[this.index] : null;
    }

    public String getOID() {
        return this.index >= 0 ? this.curveOIDs[this.index] : null;
    }

    /**
     * Each call parses the hex string again, so every caller gets a new BigInteger.
     */
    public BigInteger getPrime() {
        return new BigInteger(this.primes[this.index], 16);
    }

    public BigInteger getA() {
        return new BigInteger(this.as[this.index], 16);
    }

    public BigInteger getB() {
        return new BigInteger(this.bs[this.index], 16);
    }

    public BigInteger getGx() {
        return new BigInteger(this.gxs[this.index], 16);
    }

    public BigInteger getGy() {
        return new BigInteger(this.gys[this.index], 16);
    }

    public BigInteger getSeed() {
        return new BigInteger(this.seeds[this.index], 16);
    }

    public BigInteger getOrder() {
        return new BigInteger(this.orders[this.index], 16);
    }

    public BigInteger getCofactor() {
        return new BigInteger(this.cofactors[this.index], 16);
    }

    public ECDSA_Fp_ParameterSpec make_Fp_ParameterSpec() {
        // Returns null for an unmatched curve; otherwise every curve value is freshly parsed from
        // the arrays for the row at index.
        return this.index >= 0 ? new ECDSA_Fp_ParameterSpec(this.getPrime(), 1, this.getA(), this.getB(), this.getSeed(), this.getGx(), this.getGy(), this.getOrder(), this.getCofactor()) : null;
    }

    public ECDSA_Fp_PublicKeySpec make_Fp_PublicKeySpec(BigInteger x, BigInteger y) {
        return this.index >= 0 ? new ECDSA_Fp_PublicKeySpec(x, y, this.getPrime(), 1, this.getA(), this.getB(), this.getSeed(), this.getGx(), this.getGy(), this.getOrder(), this.getCofactor()) : null;
    }

    public ECDSA_Fp_PrivateKeySpec make_Fp_PrivateKeySpec(BigInteger d) {
        return this.index >= 0 ? new ECDSA_Fp_PrivateKeySpec(d, this.getPrime(), 1, this.getA(), this.getB(), this.getSeed(), this.getGx(), this.getGy(), this.getOrder(), this.getCofactor()) : null;
    }
}
