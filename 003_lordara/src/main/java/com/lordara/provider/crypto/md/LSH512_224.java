/*
 * LSH-512 cut to 28 bytes; its IV comes from that length.
 */
package com.lordara.provider.crypto.md;

/** LSH-512-224 (KS X 3262). */
public final class LSH512_224 extends LSH512_512
{
    public LSH512_224()
    {
        super("LSH512-224", 28);
    }
}
