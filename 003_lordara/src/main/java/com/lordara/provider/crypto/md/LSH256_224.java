/*
 * LSH-256 cut to 28 bytes; its IV comes from that length.
 */
package com.lordara.provider.crypto.md;

/** LSH-256-224 (KS X 3262). */
public final class LSH256_224 extends LSH256_256
{
    public LSH256_224()
    {
        super("LSH256-224", 28);
    }
}
