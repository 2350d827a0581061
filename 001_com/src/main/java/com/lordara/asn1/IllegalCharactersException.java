/*
 * Reports a value with characters illegal for a string type, with the message "'value' contains
 * illegal type characters".
 */
package com.lordara.asn1;

public class IllegalCharactersException extends ASN1Exception {
	public IllegalCharactersException(String type, String value) {
        super(new StringBuffer("'").append(value).
              append("' contains illegal ").append(type).
              append(" characters").toString());
	}
}
