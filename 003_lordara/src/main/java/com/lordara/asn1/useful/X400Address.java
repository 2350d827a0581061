/*
 * Keeps an X.400 address as its raw encoded bytes without parsing them. Decoding reads any element
 * whole, encoding writes the same bytes back, and equality compares those bytes. Name-constraint
 * matching and subtree depth are not supported for this type.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.cryptox.util.Hex;

import java.util.Arrays;

// Holds off on widen/narrow.
public class X400Address implements GeneralNameInterface {
    /**
     * The complete encoding of the address; null after the no-argument constructor until decode()
     * runs.
     */
    private byte[] encodedValue;

    public X400Address() {
    }

    X400Address(ASN1Decoder decoder) throws ASN1Exception {
        decode(decoder);
    }

    public X400Address(byte[] encodedValue) throws ASN1Exception {
        // The array reference is stored as given.
        this.encodedValue = encodedValue;
    }

    public int getType() {
        return GeneralName.x400Address;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof X400Address)) {
            return false;
        }

        X400Address value = (X400Address) other;

        return Arrays.equals(encodedValue, value.encodedValue);
    }

    public int constrains(GeneralNameInterface inputName)
        throws UnsupportedOperationException {
        // A null name or a name of another GeneralName type returns -1 without examining any
        // bytes; only another X400Address reaches the exception.
        if ((inputName == null) || (inputName.getType() != GeneralName.x400Address)) {
            return -1;
        } else {
            throw new UnsupportedOperationException("Narrowing, widening "
                + "and matching are not supported for X400Address");
        }
    }

    public int subtreeDepth() throws UnsupportedOperationException {
        throw new UnsupportedOperationException(
            "subtreeDepth() not defined for X400Address");
    }

    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean canonical) {
        return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean withType) {
        // The canonical flag does not change the output, which is a hex dump of the stored bytes,
        // with an optional type prefix.
        String out = Hex.prettyDump(encodedValue, 48, ' ');

        if (withType) {
            out = "X400Address: " + out;
        }

        return out;
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        encoder.encodeAny(encodedValue);
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        encodedValue = decoder.decodeAnyAsByteArray();
    }
}
