/*
 * Stand-in for the nCipher (Thales/Entrust nShield) HSM's JCA provider "nCipherKM", a hardware module that
 * can't be had. Certificate path validation in HSM mode "1" (cpv.CertChainEntry) verifies signatures with
 * Signature.getInstance(alg, "nCipherKM"). This provider registers under that name and hands the signature
 * work to the software provider ("Lordara", which must be registered too), so the same checks run in software.
 * Register it like the real one: Security.addProvider(new stub.ncipher.NCipherKM()).
 */
package stub.ncipher;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

public final class NCipherKM extends Provider {

    /** The provider that does the work. */
    static final String SOFTWARE = "Lordara";

    private static final String[] ALGORITHMS = {
        "SHA1withRSA", "SHA224withRSA", "SHA256withRSA", "SHA384withRSA", "SHA512withRSA"
    };

    public NCipherKM() {
        super("nCipherKM", 1.0, "nCipherKM stand-in: signatures in software through the " + SOFTWARE + " provider");
        for (int i = 0; i < ALGORITHMS.length; i++) {
            putService(new Service(this, "Signature", ALGORITHMS[i], Delegate.class.getName(), null, null) {
                public Object newInstance(Object param) throws NoSuchAlgorithmException {
                    return new Delegate(getAlgorithm());
                }
            });
        }
    }

    /** A signature engine that passes each call to the software provider's engine of the same algorithm. */
    static final class Delegate extends SignatureSpi {
        private final Signature sig;

        Delegate(String algorithm) throws NoSuchAlgorithmException {
            try {
                sig = Signature.getInstance(algorithm, SOFTWARE);
            } catch (NoSuchProviderException e) {
                throw new NoSuchAlgorithmException(algorithm + ": " + e.getMessage());
            }
        }

        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            sig.initVerify(key);
        }

        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            sig.initSign(key);
        }

        protected void engineUpdate(byte b) throws SignatureException {
            sig.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            sig.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException {
            return sig.sign();
        }

        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            return sig.verify(sigBytes);
        }

        protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
            throw new InvalidParameterException("no parameters");
        }

        protected Object engineGetParameter(String param) throws InvalidParameterException {
            throw new InvalidParameterException("no parameters");
        }
    }
}
