/*
 * Puts the KSX module check in front of every JDK AlgorithmParameters operation: set-up from a
 * spec or from encoded bytes, export as a spec or as bytes, and printing. Each override calls an
 * abstract underscore hook that a subclass implements. If the check throws, the hook is never
 * reached and the subclass state stays as it was.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>java.security.AlgorithmParameters</code> class.
 * <p> Every engine method runs the KSX self-test check before delegating
 * to its <code>_engine</code> counterpart.
 */

public abstract class AlgorithmParametersSpi extends
        java.security.AlgorithmParametersSpi {

    protected void engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException {
        SelfTest.checkKSXRunnable();
        // The check runs first, so a failing check stops the spec before the subclass sees it.
        _engineInit(paramSpec);
    }

    abstract protected void _engineInit(AlgorithmParameterSpec paramSpec)
            throws InvalidParameterSpecException;

    /**
     * This form takes the raw encoded bytes; the three-argument form also carries a format name.
     */
    protected void engineInit(byte[] params) throws IOException {
        SelfTest.checkKSXRunnable();
        _engineInit(params);
    }

    abstract protected void _engineInit(byte[] params) throws IOException;

    protected void engineInit(byte[] params, String format)
            throws IOException {
        SelfTest.checkKSXRunnable();
        _engineInit(params, format);
    }

    abstract protected void _engineInit(byte[] params, String format)
            throws IOException;

    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
            throws InvalidParameterSpecException {
        SelfTest.checkKSXRunnable();
        return _engineGetParameterSpec(paramSpec);
    }

    abstract protected AlgorithmParameterSpec _engineGetParameterSpec(
            Class paramSpec) throws InvalidParameterSpecException;

    protected byte[] engineGetEncoded() throws IOException {
        SelfTest.checkKSXRunnable();
        return _engineGetEncoded();
    }

    abstract protected byte[] _engineGetEncoded() throws IOException;

    protected byte[] engineGetEncoded(String format) throws IOException {
        SelfTest.checkKSXRunnable();
        return _engineGetEncoded(format);
    }

    abstract protected byte[] _engineGetEncoded(String format)
            throws IOException;

    /**
     * engineToString declares no checked exception yet calls the check, so the check can fail only
     * with an unchecked exception. Callers of every wrapper see a failure that way.
     */
    protected String engineToString() {
        SelfTest.checkKSXRunnable();
        return _engineToString();
    }

    abstract protected String _engineToString();
}
