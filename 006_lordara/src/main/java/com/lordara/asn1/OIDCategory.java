package com.lordara.asn1;

/**
* Categories of OIDs, as coded in the dictionary file with
* <code>&lt;A&gt;</code>, <code>&lt;C&gt;</code>, ... (see OIDDictionary).
*/
public interface OIDCategory
{
    public static final int UNKNOWN = -1;
    public static final int ATTRIBUTE = 0;      // <A>
    public static final int CIPHER = 1;         // <C>
    public static final int EXTENSION = 2;      // <E>
    public static final int HASH = 3;           // <H>
    public static final int KEY = 4;            // <K>
    public static final int MAC = 5;            // <M>
    public static final int SIGNATURE = 6;      // <S>
}
