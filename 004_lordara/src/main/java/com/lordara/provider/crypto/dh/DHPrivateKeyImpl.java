/*
 * Represents a Diffie-Hellman private key as the value X plus a DHParameterSpec, encodable as a
 * PKCS#8 PrivateKeyInfo. Keys come either from values or from PKCS#8 bytes, which are checked for
 * the DH object identifier, have their parameters decoded through AlgorithmParameters, and yield X
 * from a DER INTEGER. getEncoded rebuilds the PrivateKeyInfo when the modified flag is set and
 * otherwise returns the cached encoding.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public final class DHPrivateKeyImpl implements DHPrivateKey
{

        private BigInteger X;
        private DHParameterSpec spec;
        /**
         * Starts empty so keys built from values can have the structure filled in later by
         * getEncoded.
         */
        private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
        /**
         * True when pkinfo does not yet reflect X and spec and must be rebuilt before encoding.
         */
        private boolean modified = false;        

        public DHPrivateKeyImpl( ) { }

        public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g)
            throws InvalidKeyException
        {
          X = x;
          // A length of 0 in the spec means no private-value length is recorded.
          spec = new DHParameterSpec(p,g,0);
          modified = true;
        }

        public DHPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger g, int l)
        throws InvalidKeyException
        {
          X = x;
          spec = new DHParameterSpec(p,g, l);
          modified = true;
        }

        static Class dhParameterSpecClass;
        
        public DHPrivateKeyImpl(byte[] data) 
                throws InvalidKeyException {
            try {
                pkinfo = new PrivateKeyInfo(data);
                // Only this object identifier, which the code treats as DH, is accepted; any other
                // algorithm is rejected.
                if(!pkinfo.getAlgorithm().equals("1.2.840.10046.2.1")) {
                    throw new InvalidKeyException("this algorithm is not DH");
                }
                // No provider is named here, so the first provider registered for DH parameters
                // decodes them, unlike getEncoded.
                AlgorithmParameters params = AlgorithmParameters.getInstance("DH");
                params.init(pkinfo.getParameters());
                spec = (DHParameterSpec) params.getParameterSpec(dhParameterSpecClass != null ? dhParameterSpecClass : (dhParameterSpecClass = classForName("javax.crypto.spec.DHParameterSpec")));
                X = new DERDecoder(pkinfo.getPrivateKey()).decodeInteger();
                // Marked modified even though pkinfo came from the input, so the first getEncoded
                // re-encodes from X and spec instead of returning the input bytes.
                modified = true;
            } catch (Exception e) {
                // Every parsing failure becomes InvalidKeyException carrying the cause's text.
                throw new InvalidKeyException(e.toString());
            }
        }

        static Class classForName(String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                }
        }
        public String getAlgorithm()
        {
               return "DH";
        }

        public byte[] getEncoded()
        {
                try {
                        if (!modified)
                                return pkinfo.getEncoded();
                        // Parameters are encoded through the DH AlgorithmParameters of the
                        // provider named "Lordara".
                        AlgorithmParameters params = AlgorithmParameters.getInstance("DH", "Lordara");
                        params.init(spec);
                        pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10046.2.1", params.getEncoded()));
                        DEREncoder enc = new DEREncoder();
                        // X is DER-encoded as an INTEGER and stored as the PrivateKeyInfo's
                        // private key bytes.
                        enc.encodeInteger(X);
                        byte[] b = enc.toByteArray();
                        pkinfo.setPrivateKey(b);
                        b = pkinfo.getEncoded();
                        // Cleared only after a complete encoding, so a failed attempt is retried
                        // on the next call.
                        modified = false;
                        return b;
                } catch (Exception e) {
                    // Any failure is printed and reported to the caller as a null encoding.
                    e.printStackTrace();
                    return null;
                }
        }

        public String getFormat()
        {
                return "PKCS#8";
        }

        public DHParameterSpec getParams()
        {
                return spec;
        }

        public BigInteger getX()
        {
                return X;
        }
        
}
