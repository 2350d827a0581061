package com.lordara.asn1.useful;

/**
 * Builds the subclass of <code>Extension</code> that fits a decoded
 * extension (see Extensions).
 */
public interface ExtensionBuilder
{
    /**
     * @return the extension as its proper subclass, or the given one.
     */
    public Extension build(Extension ext);
}
