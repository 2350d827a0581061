package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.RC2ParameterSpec</code>.
 */

public class RC2ParameterSpec extends javax.crypto.spec.RC2ParameterSpec {

    // a copy of a spec without an IV: the JDK's class takes no null IV here, so it holds zeros that getIV doesn't give
    private boolean noIV;

    public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
        super(effectiveKeyBits, iv);
    }

    public RC2ParameterSpec(javax.crypto.spec.RC2ParameterSpec spec) {
        super(spec.getEffectiveKeyBits(), (spec.getIV() == null) ? new byte[8] : spec.getIV());
        noIV = (spec.getIV() == null);
    }

    public byte[] getIV() {
        return noIV ? null : super.getIV();
    }
}
