package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Type;

/**
 * A name which can stand in a GeneralName.
 * <code>constrains</code> compares this name with another one and returns
 * -1 (different type), 0 (match), 1 (this name lies within the other one),
 * 2 (the other one lies within this name) or 3 (same type, unrelated).
 */
public interface GeneralNameInterface extends ASN1Type
{
    /**
     * @return the GeneralName choice number of this name.
     */
    public int getType();

    public int constrains(GeneralNameInterface name)
        throws UnsupportedOperationException;

    public int subtreeDepth() throws UnsupportedOperationException;

    public String toString(boolean canonical);

    public String toString(boolean canonical, boolean withType);
}
