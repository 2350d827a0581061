package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

/**
 * It provides an inplementation of an RFC822 name, as specified in RFC2459.
 * <p>
 * NULL not allowed.
 */
public class RFC822Name implements GeneralNameInterface {

	String	        name;

	RFC822Name(ASN1Decoder dec) throws ASN1Exception {
		decode(dec);
	}
	
	/**
	 * create a RFC822Name from the passed string. An empty string is
     * accepted without checking; null is rejected.
	 */
	public RFC822Name(String s) throws IllegalArgumentException {
        // Only a non-empty string is validated; null still reaches parseName and is rejected.
        // Decoding, unlike this constructor, rejects an empty name.
        if (s == null || s.length() != 0)
            parseName(s);
		name = s;
	}

	public void parseName(String s) throws IllegalArgumentException {
        if ( s == null || s.length() == 0)
            throw new IllegalArgumentException("RFC822Name may not be null or empty");
        // The domain is everything after the first '@', or the whole string when there is none (-1
        // + 1 = 0). E.g. "user@" and "user@." fail, "example.com" passes.
        String domain = s.substring(s.indexOf('@')+1);
        if (domain.length() == 0)
            throw new IllegalArgumentException("RFC822Name may not end with '@'");
        if (domain.startsWith(".") && domain.length()==1)
            throw new IllegalArgumentException("RFC822Name domain may not be just .");
    }

    /**
     * compares this name with another and returns true if they're equal.  
     */
    public boolean	equals(Object o) {
        if ( o instanceof RFC822Name) {
            RFC822Name	n = (RFC822Name)o;
            // Case-insensitive and also equal to a plain String; hashCode upper-cases to stay
            // consistent.
            return name.equalsIgnoreCase(n.name);
        }
        else if (o instanceof String) {
            return name.equalsIgnoreCase((String)o);
        }
        else
            return false;
    }

    /**
     * returns name type, 1 = rfc822Name as defined in GeneralNames
     */
    public int getType() {
        return GeneralName.rfc822Name;
    }

    /**
     * return the name string
     */
    public String getName() {
        return name;
    }

	public int hashCode() {
        return name.toUpperCase().hashCode();
	}

    /**
     * Compares this name with another and classifies the comparison
     * as either matching, a lesser constraint, greater constraint,
     * or unrelated.
	 */
	public int constrains(GeneralNameInterface gni) throws UnsupportedOperationException {
		// Returns -1 for null or another name type, 0 for equal names, 1 when gni covers this
		// name, 2 when this name covers gni, 3 otherwise; case is ignored.
		int constraintType;
		if (gni == null)
			constraintType = -1;
		else if (gni.getType() != GeneralName.rfc822Name)
			constraintType = -1;
		else {
			// Any name reporting the rfc822Name type is cast to RFC822Name.
			String otherName = ((RFC822Name)gni).getName().toLowerCase();
			String thisName = name.toLowerCase();
			if (thisName.equals(otherName))
				constraintType = 0;
			else if (thisName.endsWith(otherName)) {
				if (otherName.length() == 0)
					constraintType = 1;
				else {
					if (otherName.indexOf('@') != -1)
						constraintType = 3;
					else if (otherName.startsWith(".")) 
						constraintType = 1;
					else {
						// does it end on last atom? 
						int lastdot = thisName.lastIndexOf(otherName);
						if (thisName.charAt(lastdot-1) == '@')
							constraintType = 1;
						else
							constraintType = 3; 
					}
				}
			}
			else if (otherName.endsWith(thisName)) {
				if (thisName.length() == 0)
					constraintType = 2;
				else {
					if (thisName.indexOf('@') != -1)
						constraintType = 3;
					else if (thisName.startsWith("."))
						constraintType = 2;
					else {
						// does it end on last atom? 
						int lastdot = otherName.lastIndexOf(thisName);
						if (otherName.charAt(lastdot-1) == '@')
							constraintType = 2;
						else
							constraintType = 3; 
					}
				}		
			}
			else
				constraintType = 3;
		}
		return constraintType;
	}

	/**
	 * returns the depth of this name: one for the local part plus one
     * for each domain component.
	 */	
	public int subtreeDepth() throws UnsupportedOperationException {
		String thisName = name;
		int    lastdot;
		int    sum = 1;
		
		lastdot = thisName.lastIndexOf('@');
		if (lastdot >= 0) {
			thisName = thisName.substring(lastdot+1);
			sum++;
		}

		lastdot = thisName.length()-1;
		while ((lastdot = thisName.lastIndexOf('.',lastdot)) >= 0) {
			lastdot--;
			sum++;
		}

		return sum;
	}

	public String toString() {
		return toString(false,false);
	}

	public String	toString(boolean canonical) {
		return toString(canonical,false);
	}

	public String toString(boolean canonical, boolean tagged) {
		String	ret;
	
		if (canonical)
			ret = name.toLowerCase();
		else 
			ret = name.toString();
	
		if (tagged)
			ret = "RFC822Name: " + ret;

		return ret;
	}
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeIA5String(name);
	}
	
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		name = dec.decodeIA5String();
		parseName(name);
	}
}
