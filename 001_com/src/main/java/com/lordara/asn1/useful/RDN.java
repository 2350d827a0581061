/*
 * Holds one relative distinguished name as a set of AVAs kept in two vectors. avas keeps insertion
 * or decoded order and is used for display strings and lookup. canonAvas holds the same AVA
 * objects ordered by their encoded bytes, for encoding and comparison. The sorted flag says
 * whether canonAvas is in that order: add inserts in place while it is true, while set and decode
 * leave it false so sort runs later in encode or toRFC2253CanonicalString. The canonical string is
 * cached in canStr and rebuilt after any mutation, and equals and hashCode both rest on it.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.OIDDictionary;
import com.lordara.cryptox.util.ArrayComparator;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * RDN is set of AVAs which represents one element in DN<br>
 * <br>
 * Decoding does not apply any encodingRule setting to the AVAs it reads.
 */
public class RDN implements ASN1Type, Cloneable {
	/**
	 * list of AVA elements in this RDN
	 */
	Vector avas;
	/**
	 * canonicalized and sorted AVAs
	 */
	Vector canonAvas;
	/**
	 * whether canonAvas is currently in sorted order
	 */
	boolean sorted;
	
	/**
	 * When true, encode writes avas in their stored order instead of the sorted canonAvas; decode
	 * sets it so a decoded RDN re-encodes in the order it was received, and clear resets it.
	 */
	boolean preserveOrder = false;
	/**
	 * Dirty flag for canStr: set by every mutator through invalidate and cleared only after
	 * toRFC2253CanonicalString rebuilds the string.
	 */
	boolean canMod = true; 
	String  canStr = null;
	
	public RDN()
	{
		avas = new Vector(3);
		canonAvas = new Vector(3);
		// An empty list is trivially sorted, which lets the first add take the append path.
		sorted = true;
	}

	public RDN(String id, String val)
	{	
		this();
		AVA ava = new AVA(id, val);
		avas.addElement(ava);
		// The same AVA instance goes into both lists, so changes made through setEncodingRule
		// reach both.
		canonAvas.addElement(ava);
		this.sorted = true;		
	}
	
	public RDN(String s)
		throws IllegalArgumentException
	{
		this();
		set(s);
	}
	
	private void invalidate() 
	{
	    // Only marks the cached canonical string stale; the order of canonAvas and the sorted flag
	    // are not touched here.
	    this.canMod = true; 
	}
	
	/**
	 * this set given <code>rule</code> string to all AVA 
	 * in this RDN
	 * @param rule string
	 */
	public void setEncodingRule(String rule)
	{
        for(int i=0; i < avas.size(); i++)
        {
            AVA a = (AVA) avas.elementAt(i);
            a.setEncodingRule(rule);
        }
        invalidate();
    }
    
	public void clear()
	{
		avas.removeAllElements();
		canonAvas.removeAllElements();
		this.sorted = true;
		this.preserveOrder = false;
		invalidate();
	}
	
	public boolean isNull()
	{
		if(avas.size() == 0)
				return true;
		else	return false;
	}
	
	public Enumeration elements() 
	{
		return avas.elements();
	}
	
	public AVA elementAt(int i) {
		// Out-of-range indexes yield null rather than an exception.
		if(i < 0 || i >= avas.size())
			return null;
		return (AVA) avas.elementAt(i);
	}

	public int size() 
	{
		return avas.size();
	}
	
	public Object clone() 
	{
	    RDN ret = new RDN();
	    for ( int i = 0; i < this.avas.size(); i++) {
	        AVA a = (AVA)this.avas.elementAt(i);
	        ret.avas.addElement( (AVA)a.clone());
	    }
	    for ( int i = 0; i < this.canonAvas.size(); i++) {
	        AVA a = (AVA)this.canonAvas.elementAt(i);
	        int k = 0;
	        // Finds the original AVA by identity in avas so the clone's canonAvas refers to the
	        // clone's own copy, keeping both lists sharing instances as in the original; an AVA
	        // found only in canonAvas gets a fresh clone.
	        while (k < this.avas.size() && this.avas.elementAt(k) != a)
	            k++;
	        ret.canonAvas.addElement((k < this.avas.size()) ? ret.avas.elementAt(k) : (AVA)a.clone());
	    }
	    ret.sorted = this.sorted;
	    ret.preserveOrder = this.preserveOrder;
	    ret.canMod = this.canMod;
	    ret.canStr = (this.canStr != null) ? new String(this.canStr) : null;
	    return ret;
	}
	
	public void decode(ASN1Decoder dec)
			throws ASN1Exception 
	{
		avas.removeAllElements();
		canonAvas.removeAllElements();
		
		int id = dec.decodeSetOf();
		
		while (!dec.endOf(id)) 
		{
			AVA a = new AVA();
			a.decode(dec);
			avas.addElement(a);
			canonAvas.addElement(a);
		}
		// The received order is not known to be sorted, so sorting is deferred, and preserveOrder
		// makes encode keep the received order.
		sorted = false;
		preserveOrder = true;
		invalidate();
	}

	public void encode(ASN1Encoder enc)
			throws ASN1Exception
	{
		Vector v;
		if (preserveOrder) {
			v = avas;
		}
		else {
			v = canonAvas;
			// Sorting by encoded bytes gives the order DER requires for SET OF; an ASN1Exception
			// from sort propagates to the caller.
			if (!sorted) 
				sort();
		}
		
		int id = enc.encodeSetOf();
		
		for (int i=0; i < v.size(); i++) {
			AVA a = (AVA) v.elementAt(i);
			enc.encodeAny(a.getEncoded());
		}
		
		enc.endOf(id);
	}

	public void add(AVA a) 
		throws IllegalArgumentException
	{
		// keep it sorted
		if (avas.size() == 0 || !sorted) {
				// While empty or unsorted (after set or decode), the AVA is appended without a
				// duplicate check and sort orders it later.
				canonAvas.add(a);
		}
		else {
			try 
			{
				byte [] ae = a.getEncoded();
				int i;
				// Scans from the end for the first AVA whose encoding is not greater and inserts
				// just after it; with encodings [2],[5] and a new [3], the scan passes [5], stops
				// at [2] and inserts at index 1. An equal encoding is rejected as a duplicate.
				for (i = (canonAvas.size()-1); i >= 0; i--) 
				{
					AVA b = (AVA) canonAvas.elementAt(i);
					byte [] be = b.getEncoded();
					int comp = ArrayComparator.compare(ae,be);
					if (comp >= 0) {
						if (comp > 0) 
							canonAvas.insertElementAt(a,i+1);
						else 
							throw new IllegalArgumentException(a.toString()
									+ " arleady exists in this RDN");
						break;
					}
				}
				// smaller than every element: goes first
				if (i < 0)
					canonAvas.insertElementAt(a, 0);
			}
			catch (ASN1Exception ex) {
				// Encoding failure is rethrown unchecked so callers see only
				// IllegalArgumentException, and the AVA is then not added to avas.
				throw new IllegalArgumentException("Failed to encode : "
						+ a.toString());
			}
		}
		
		// Add it
		avas.add(a);
		invalidate();
	}
	
	public void add(String s)
		throws IllegalArgumentException
	{
		add(new AVA(s));
	}
	
	public String toRFC2253String() 
	{
		StringBuffer buf = new StringBuffer(64);
		for (int i=0; i < avas.size(); i++) {
			AVA a = (AVA) avas.elementAt(i);
			if (i == 0)
				buf.append(a.toRFC2253String());
			else {
				buf.append('+');
				buf.append(a.toRFC2253String());
			}
		}
		
		return new String(buf);
	}
	
	/**     
	 * @return RDN string which follows RFC2253 rule and use canonicalized AVA's string
	 */
	public String toRFC2253CanonicalString()
	{
	    // Rebuilds only when a mutation has marked the cache stale or no string exists yet.
	    if (canMod || canStr == null) {
    		if (!sorted) { 
    		    try {
    		        // If encoding fails here, the AVAs are joined in whatever order canonAvas
    		        // currently has.
    		        sort();
    		    }
    		    catch (ASN1Exception ignore) {
    		        
    		    }
    		}
    		
    		StringBuffer buf = new StringBuffer(64);
    		for (int i=0; i < canonAvas.size(); i++) {
    			AVA a = (AVA) canonAvas.elementAt(i);
    			if (i == 0)
    				buf.append(a.toRFC2253CanonicalString());
    			else {
    				buf.append('+');
    				buf.append(a.toRFC2253CanonicalString());
    			}
    		}
    		this.canStr = new String(buf);
    		this.canMod = false;
	    }
		return this.canStr;
	}
	
	public String toRFC1779String()
	{
		StringBuffer buf = new StringBuffer(64);
		for (int i=0; i < avas.size(); i++) {
			AVA a = (AVA) avas.elementAt(i);
			if (i == 0)
				buf.append(a.toRFC1779String());
			else {
				buf.append('+');
				buf.append(a.toRFC1779String());
			}
		}
		
		return new String(buf);
	}
	
	public String toString() 
	{
		StringBuffer buf = new StringBuffer(64);
		for (int i=0; i < avas.size(); i++) {
			AVA a = (AVA) avas.elementAt(i);
			if (i == 0)
				buf.append(a.toString());
			else {
				buf.append('+');
				buf.append(a.toString());
			}
		}
		
		return new String(buf);
	}
	
	/**
	 * Get the AVA component in RDN which has given id.
	 * (UTF8)<String> value string or NULL.
	 */
	public String get(String id)
	{
		String ret = null;
		String oid = id;
		
		// Names that are not OIDs are resolved through OIDDictionary, and an unknown name returns
		// null; the first matching AVA in avas order wins.
		if (!ASN1OID.isOID(id))
			oid = OIDDictionary.getOIDbyName(id);
		if (oid == null)
			return null;
		
		for (int i=0; i < avas.size(); i++) 
		{
			AVA a = (AVA) avas.elementAt(i);
			if (oid.equals(a.getType())) 
			{
				ret = a.getValue();
				break;
			}
		}		
		return ret;
	}
	
	/**
     	 * parses an RDN given its string representation. The RDN can be either a 
     	 * single AVA or multiple AVAs separated by "+". 
     	 */
	public void set(String name) 
		throws IllegalArgumentException
	{
		int	    	start=0;
		boolean	inQuote=false;
		
		this.clear();
		// clear sets sorted to true; setting it false makes each add below append instead of
		// ordering by encoding.
		this.sorted = false;
		
		// don't break on escaped pluses or pluses in a quoted string
		for (int i = 0; i < name.length(); i++)
		{
			// A backslash skips the next character, so an escaped plus or quote neither splits nor
			// toggles quoting; a=1+b=2\+3 yields the AVAs a=1 and b=2\+3.
			if (name.charAt(i) == '\\')
				i++;			
			else 
			if(name.charAt(i) == '"')
				inQuote = !inQuote;
			else 
			if(name.charAt(i) == '+' && !inQuote)
			{
				String	s = name.substring(start,i).trim();			
				// A leading plus or two pluses in a row give an empty segment and are rejected.
				if(s.length() == 0)
					throw new IllegalArgumentException("empty AVA in RDN \""+name+"\"");
				
				AVA	    ava = new AVA(s);
				this.add(ava);
	  			start = i+1;
			}
		}
		if (start < name.length()) 
		{
			String	s = name.substring(start).trim();
			if(s.length() == 0)
				throw new IllegalArgumentException("empty AVA in RDN \""+name+"\"");
			
			AVA	    ava =new AVA(s);
			this.add(ava);
		}	
        invalidate();
	}	
	
	public int hashCode() {
	    // Uses the same canonical string as equals, so equal RDNs hash equally.
	    String c = toRFC2253CanonicalString();
	    return c.hashCode();
	}
	
	public boolean equals(Object o) {
	    if (o instanceof RDN) 
		    	return equals((RDN)o);
		else 
		    	return false;		
	}

	public boolean equals(RDN rdn) {
		if (rdn == null)
		    return false;
		if (rdn == this)
		    return true;
		// Different AVA counts cannot be equal, and checking this first avoids building canonical
		// strings.
		if (avas.size() != rdn.size())
		    return false;
		String c = toRFC2253CanonicalString();
		String c2 = rdn.toRFC2253CanonicalString();
		return c.equals(c2);
	}

	/**
	 * sorts canonAvas by their encoded bytes
	 */
	private void sort() 
	throws ASN1Exception
	{
		if (canonAvas.size() <= 1) {
			this.sorted = true;
			return;
		}
		
		// Encodes each AVA once up front so comparisons do not re-encode; the byte arrays and
		// canonAvas are swapped together to stay aligned.
		byte [][] array = new byte [canonAvas.size()][];
		for(int i = 0; i< canonAvas.size(); i++)
		{
			AVA a = (AVA) canonAvas.elementAt(i);
			array[i] = a.getEncoded();
		}
		
		for (int i = 0; i < (canonAvas.size()-1); i++) {
			for (int j = (i+1); j < canonAvas.size(); j++) {
				// Exchange sort: after pass i, position i holds the smallest remaining encoding,
				// so [5],[3],[4] becomes [3],[5],[4] and then [3],[4],[5].
				if (ArrayComparator.compare(array[i], array[j]) > 0) {
					// swap these elements
					byte [] temp_bytes = array[i];
					array[i] = array[j];
					array[j] = temp_bytes;
					
					Object temp_object = canonAvas.elementAt(i);
					canonAvas.setElementAt(canonAvas.elementAt(j), i);
					canonAvas.setElementAt(temp_object, j);
				}
			}
		}
		sorted = true;	
	}	
}
