package com.lordara.asn1;

/**
 *  Thrown when a string contains characters not allowed in its character set.
 *
 */
public class IllegalCharactersException extends com.lordara.asn1.ASN1Exception
{

    /**
     * The message quotes the rejected string and the character set name.
     */
    public IllegalCharactersException(String charSetName, String string) {
        super("'" + string + "' contains illegal " + charSetName + " characters");
    }

}
