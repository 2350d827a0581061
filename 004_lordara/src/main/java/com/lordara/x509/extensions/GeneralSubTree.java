/*
 * Holds a GeneralName base with minimum and maximum distances, read and written as an ASN.1
 * SEQUENCE. decode fills base, then min, then max, resetting min to 0 and max to -1 when their
 * tagged fields are absent. encode writes min only above 0 and max only at 0 or above, so both
 * defaults come back out as omitted fields. The three-argument constructor routes its numbers
 * through the setters, which clamp negative values.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;

/**
 * PKIX Part I - GeneralSubtree.
 *
 * <pre>
 * GeneralSubtree ::= SEQUENCE {
 *   base  GeneralName,
 *   minimum [0] IMPLICIT BaseDistance DEFAULT 0,
 *   maximum [1] IMPLICIT BaseDistance OPTIONAL
 * }
 * </pre>
 *
 * Used by NameConstraints.
 */
public class GeneralSubTree implements ASN1Type {

    GeneralName base = new GeneralName();
    int min = 0;
    int max = -1; // -1 - to disable, stands for no limit.

    public GeneralSubTree() { }

    public GeneralSubTree(GeneralName gn, int min, int max) {
        base = gn;
        this.setMinumum(min);
        this.setMaximum(max);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq = dec.decodeSequence();
        base.decode(dec);

        if (dec.nextIsDefault(ASN1Tag.makeContextTag(0))) min = 0;
        else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            min = dec.decodeIntegerAsInt();
        }

        // An absent [1] field restores the -1 sentinel, so encode omits it again.
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) max = -1;
        else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            max = dec.decodeIntegerAsInt();
        }

        dec.endOf(seq);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();
        base.encode(enc);

        // minimum is omitted when it equals the default 0
        if (min > 0) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            enc.encodeInteger(min);
        }
        // A maximum of 0 is still written, since only -1 marks absence; for example, max 0 encodes
        // as [1] 0.
        if (max >= 0) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeInteger(max);
        }

        enc.endOf(seq);
    }

    public GeneralName getBase() {
        return base;
    }
  
    public int getMaximum() {
        return max;
    }

    public int getMinimum() {
        return min;
    }

    public void setBase(GeneralName gn) {
        base = gn;
    }

    public void setMaximum(int max) {
        // Any negative value collapses to -1; for example, -5 becomes -1.
        this.max = max < 0 ? -1 : max;
        if (max < min)
            max = -1;
    }

    public void setMinumum(int min) {
        // A negative minimum clamps to 0, which encode then omits as the default.
        this.min = min > 0 ? min : 0;
    }
}
