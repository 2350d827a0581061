/*
 * LSH-512 cut to 48 bytes; its IV comes from that length.
 */
package com.lordara.provider.crypto.md;

/** LSH-512-384 (KS X 3262). */
public final class LSH512_384 extends LSH512_512
{
    public LSH512_384()
    {
        super("LSH512-384", 48);
    }
}
