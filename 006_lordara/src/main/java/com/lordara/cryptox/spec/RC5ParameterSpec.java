package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.RC5ParameterSpec</code>.
 */

public class RC5ParameterSpec extends javax.crypto.spec.RC5ParameterSpec {

    // a copy of a spec without an IV: the JDK's class takes no null IV here, so it holds zeros that getIV doesn't give
    private boolean noIV;

    public RC5ParameterSpec(int version, int rounds, int wordSize) {
        super(version, rounds, wordSize);
    }

    public RC5ParameterSpec(int version, int rounds, int wordSize, byte[] iv) {
        super(version, rounds, wordSize, iv);
    }

    public RC5ParameterSpec(javax.crypto.spec.RC5ParameterSpec spec) {
        super(spec.getVersion(), spec.getRounds(), spec.getWordSize(),
                (spec.getIV() == null) ? new byte[2 * (spec.getWordSize() / 8)] : spec.getIV());
        noIV = (spec.getIV() == null);
    }

    public byte[] getIV() {
        return noIV ? null : super.getIV();
    }
}
