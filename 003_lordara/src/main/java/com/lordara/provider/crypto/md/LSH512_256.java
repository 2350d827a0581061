/*
 * LSH-512 cut to 32 bytes; its IV comes from that length.
 */
package com.lordara.provider.crypto.md;

/** LSH-512-256 (KS X 3262). */
public final class LSH512_256 extends LSH512_512
{
    public LSH512_256()
    {
        super("LSH512-256", 32);
    }
}
