/*
 * Plain holder for a tag with its length and offset.
 */
package com.lordara.asn1;

final class TagInfo
{
    private int tag;

    int length;

    int offset;

    public TagInfo(int t, int l, int o)
    {
        tag = t;
        length = l;
        offset = o;
    }

}
