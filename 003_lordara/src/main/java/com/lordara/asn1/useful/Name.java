package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 Name :
 *  Name ::= SEQUENCE OF RelativeDistinguishedName
 **/
public class Name implements ASN1Type, GeneralNameInterface, Cloneable, Principal
{
    public static final String  RFC1779 = "RFC1779";
    public static final String  RFC2253 = "RFC2253";
    public static final String  CANONICAL = "CANONICAL";

    public static final ASN1OID  CN = new ASN1OID ("2.5.4.3");
    public static final ASN1OID  SURNAME = new ASN1OID ("2.5.4.4");
    public static final ASN1OID  SERIAL = new ASN1OID ("2.5.4.5");
    public static final ASN1OID  C = new ASN1OID ("2.5.4.6");
    public static final ASN1OID  L = new ASN1OID ("2.5.4.7");
    public static final ASN1OID  ST = new ASN1OID ("2.5.4.8");
    public static final ASN1OID  STREET = new ASN1OID ("2.5.4.9");
    public static final ASN1OID  O = new ASN1OID ("2.5.4.10");
    public static final ASN1OID  OU = new ASN1OID ("2.5.4.11");
    public static final ASN1OID  T = new ASN1OID ("2.5.4.12");
    public static final ASN1OID  GIVENNAME = new ASN1OID ("2.5.4.42");
    public static final ASN1OID  INITIALS = new ASN1OID ("2.5.4.43");
    public static final ASN1OID  GENERATION = new ASN1OID ("2.5.4.44");
    public static final ASN1OID  DNQ = new ASN1OID ("2.5.4.46");
    public static final ASN1OID  EMAIL = new ASN1OID ("1.2.840.113549.1.9.1");
    public static final ASN1OID  UID = new ASN1OID ("0.9.2342.19200300.100.1.1");
    public static final ASN1OID  MAIL = new ASN1OID ("0.9.2342.19200300.100.1.3");
    public static final ASN1OID  DC = new ASN1OID ("0.9.2342.19200300.100.1.25");

    /**
     * Encoding rule.
     **/
    public static final String WHOLE_TO_UTF8 = "WHOLE_TO_UTF8";
    public static final String DIRECTORY_STRING_TO_UTF8 = "DIRECTORY_STRING_TO_UTF8";
    

    /**
     * RDNs are stored in the reverse of string order. set("CN=a,O=b,C=c") stores [C=c, O=b, CN=a],
     * and the string builders walk backwards to restore CN=a first. Index 0 is the rightmost
     * component of the string.
     */
    private Vector rdns = new Vector (8);

    /**
     * Each rendered form is cached with its own dirty flag. Every mutator raises all four flags.
     */
    private boolean toStringDirty;
    private String cachedString;
    private boolean rfc1779Dirty;
    private String cachedRFC1779Name;
    private boolean rfc2253Dirty;
    private String cachedRFC2253Name;
    private boolean canonicalDirty;
    private String cachedCanonicalName;

    /**
     *  Create empty name.
     **/
    public Name ()
    {
    }

    /**
     *  Builds a name from an Distinguished-formatted String name.
     *
     *  @param  dn  A String representation of the name, using the
     *              Distinguished Name (DN) format.
     *
     *  @exception IllegalArgumentException if the String
     *             is not properly formatted.
     **/
    public Name (String dn) throws IllegalArgumentException
    {
	set (dn);
    }

    /**
     * Create Name instance from an encoded form.
     *
     * @param  encoded  ASN.1 encoded form.
     *
     * @throws ASN1Exception If failed to decode.
     **/
    public Name (byte[] encoded) throws ASN1Exception
    {
	decode (new DERDecoder (encoded));
    }

    public Object clone ()
    {
	Name  cloned = new Name ();

	for (int i = 0; i < rdns.size(); i++)
	{
	    cloned.add ((RDN)((RDN)rdns.elementAt(i)).clone ());
	}

	return cloned;
    }

    /**
     *  Set the encoding rule to encode names.
     **/
    public void setEncodingRule (String encodingRule)
    {
	// The encoding rule is pushed down to each RDN. The rendered strings may then differ, so every
	// cache is invalidated.
	for ( int i = 0; i < rdns.size(); i++)
	{
	    RDN  rdn = (RDN)rdns.elementAt(i);
	    rdn.setEncodingRule( encodingRule );
	}
	// Changed.
	toStringDirty = true;
	rfc1779Dirty = true;
	rfc2253Dirty = true;
	canonicalDirty = true;
    }

    /**
     *  Get parent.
     *
     *  If there is no parent, return null.
     *
     *  @return Parent name.
     **/
    public Name getParent ()
    {
	Name name = new Name ();

	// A single-RDN name has no parent and returns null. A name such as [C=c, O=b, CN=a] yields
	// [C=c, O=b], as cloned RDNs.
	if (rdns.size () == 1)
	{
	    return null;
	}

	for (int i=0; i < rdns.size()-1 ; i++)
	{
	    name.add ((RDN)((RDN)rdns.elementAt(i)).clone ());
	}

	return name;
    }

    /**
     *  Create a new Name from the AVAs in RDN's of this Name,
     *  starting with index 0, and ending with index (n-1).
     *
     *  @param  n  The first RDN's index number that should not be
     *  	   included
     *
     *  @return A new Name consisting of the RDN's of
     *  	this Name, starting with all RDN's up to index n - 1) 
     *
     *  @exception ArrayIndexOutOfBoundsException
     *  	If there are fewer than 'n' RDNs in this Name.
     **/
    public Name getPrefix(int n)
	throws ArrayIndexOutOfBoundsException
    {
	// n may equal size(). getPrefix(size()) copies the whole name and getPrefix(0) gives an empty
	// one. RDNs are cloned, so the result shares none with this name.
	if( n < 0 || n > rdns.size() )
	{
	    throw new  ArrayIndexOutOfBoundsException ();
	}

	Name  name = new Name ();
	for ( int i = 0; i < n; i++)
	{
	    name.add((RDN)((RDN)rdns.elementAt(i)).clone());
	}
	return name;
    }

    /**
     *  Create a new Name from the AVAs in RDN's of this Name,
     *  starting with index n, and consisting of this names RDN's
     *  up to and including the last RDN.
     *
     *  @param  n  The first RDN's index number that should be
     *  	   included
     *
     *  @return A new Name consisting of the n'th through last RDN's of
     *  	this Name. 
     *
     *  @exception ArrayIndexOutOfBoundsException
     *  	If there are fewer than 'n' RDNs in this Name.
     **/
    public Name getSuffix(int n)
	throws ArrayIndexOutOfBoundsException
    {
	// getSuffix(size()) returns an empty name. getSuffix(0) copies every RDN.
	if( n < 0 || n > rdns.size() )
	{
	    throw new  ArrayIndexOutOfBoundsException ();
	}

	Name  name = new Name ();
	for ( int i = n; i < rdns.size(); i++ )
	{
	    name.add((RDN)((RDN)rdns.elementAt(i)).clone ());
	}

	return name;
    }
    
    /**
     *  Check if a name is null.
     *
     *  @return  true if name is null, else false.
     **/
    public boolean isNullDN ()
    {
	if( rdns.size() <= 0 )
	{
	    return true;
	}

	return false;
    }

    public void clear()
    {
	rdns.removeAllElements();

	// Changed.
	toStringDirty = true;
	rfc1779Dirty = true;
	rfc2253Dirty = true;
	canonicalDirty = true;
    }
    
    /**
     * Return an enumeration of Name components.
     * 
     * @return  Enumeration of Name components. 
     **/
    public Enumeration elements()
    {
	return rdns.elements();
    }

    /**
     *  Get the number of relative distinguished names in this name.
     *
     *  @return  Number of relative distinguished names in this name.
     **/
    public int size()
    {
	return rdns.size();
    }

    public void add(RDN  rdn)
    {
	rdns.addElement(rdn);

	// Changed.
	toStringDirty = true;
	rfc1779Dirty = true;
	rfc2253Dirty = true;
	canonicalDirty = true;
    }
    
    /**
     *  Get encoded value.
     *
     *  @return Encoded value of Name, or Null if failed to encode.
     **/
    public byte[] getEncoded ()
    {
	byte[]  encoded = null;

	try
	{
	    DEREncoder  derEncoder = new DEREncoder ();
	    encode(derEncoder);
	    encoded = derEncoder.toByteArray ();
	}
	catch (ASN1Exception e)
	{
	}

	return encoded;
    }

    /**
     * Decode Name.
     *
     * @param  decoder  ASN.1 decoder.
     *
     * @throws ASN1Exception if failed to decode.
     **/
    public void decode (ASN1Decoder decoder) throws ASN1Exception
    {
	rdns.removeAllElements();

	// Existing RDNs are dropped first. If decoding stops midway, the RDNs read so far remain.
	int  marker = decoder.decodeSequenceOf ();

	while (!decoder.endOf (marker)) {
	    RDN  rdn;
	    rdn = new RDN ();
	    rdn.decode (decoder);
	    rdns.addElement(rdn);
	}

	// Changed.
	toStringDirty = true;
	rfc1779Dirty = true;
	rfc2253Dirty = true;
	canonicalDirty = true;
    }

    /**
     *  Encode Name.
     *
     *  @param   encoder   ASN.1 encoder 
     *
     *  @exception ASN1Exception If failed to encode
     **/
    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
	int marker=encoder.encodeSequenceOf();
	RDN  rdn;

        for (Enumeration e = rdns.elements(); e.hasMoreElements();)
	{
	    rdn = (RDN)e.nextElement();
	    rdn.encode(encoder);
	}

	encoder.endOf(marker);
    }

    public String getName ()
    {
	return toString ();
    }

    public String getRFC2253Name ()
    {
	if (!rfc2253Dirty && cachedRFC2253Name != null)
	{
	    return cachedRFC2253Name;
	}

	// An empty name renders as the empty string.
	if (rdns.size () == 0)
	{
	    cachedRFC2253Name = "";
	    return cachedRFC2253Name;
	}

	StringBuffer  buffer = new StringBuffer (80);

	// Components are joined with a bare comma and no space, last stored RDN first.
	for( int i = rdns.size()-1 ; i >= 0 ; i-- )
	{
	    buffer.append (((RDN)rdns.elementAt(i)).toRFC2253String ());
	    if (i > 0)
	    {
		buffer.append (',');
	    }
	}

	cachedRFC2253Name = new String (buffer);
	rfc2253Dirty = false;
	return cachedRFC2253Name;
    }

    public String getRFC2253CanonicalName ()
    {
	if (!this.canonicalDirty && this.cachedCanonicalName != null)
	{
	    return this.cachedCanonicalName;
	}

	if (rdns.size () == 0)
	{
	    this.cachedCanonicalName = "";
	    return this.cachedCanonicalName;
	}

	StringBuffer  buffer = new StringBuffer (80);

	for (int i = rdns.size()-1; i >= 0; i--)
	{
	    buffer.append (((RDN)rdns.elementAt(i)).toRFC2253String ());
	    if (i > 0)
	    {
		buffer.append (',');
	    }
	}

	this.cachedCanonicalName = new String (buffer);
	this.canonicalDirty = false;
	return this.cachedCanonicalName;
    }

    public String getRFC1779Name ()
    {
	if (!rfc1779Dirty && cachedRFC1779Name != null)
	{
	    return cachedRFC1779Name;
	}

	if (rdns.size () == 0)
	{
	    cachedRFC1779Name = "";
	    return cachedRFC1779Name;
	}

	StringBuffer  buffer = new StringBuffer (80);

	for (int i = rdns.size ()-1; i >= 0; i--)
	{
	    buffer.append (((RDN)rdns.elementAt(i)).toRFC1779String ());
	    if (i > 0)
	    {
		buffer.append (',');
	    }
	}

	cachedRFC1779Name = new String (buffer);
	rfc1779Dirty = false;
	return cachedRFC1779Name;
    }

    /**
     *  Get string representation of Name.
     *
     *  @return  String representation
     **/
    public String toString ()
    {
	if (!toStringDirty && cachedString != null)
	{
	    return cachedString;
	}

	if (rdns.size () == 0)
	{
	    this.cachedString = "";
	    return this.cachedString;
	}

	StringBuffer  buffer = new StringBuffer (80);

	for (int i = rdns.size()-1; i >= 0; i--)
	{
	    buffer.append (((RDN)rdns.elementAt(i)).toString ());
	    if (i > 0)
	    {
		buffer.append (',');
	    }
	}

	this.cachedString = new String (buffer);
	toStringDirty = false;

	return this.cachedString;
    }

    /**
     * Return true if igivn Name is same, else return false.
     *
     * @param  obj  Name to be compared.
     **/
    public boolean equals (Object obj)
    {
	// Accepts a Name, a DN string, any Principal through its toString, or a directoryName
	// GeneralName. A string that will not parse compares as false rather than throwing.
	if (obj instanceof Name)
	{
	    return equals ((Name)obj);
	}

	if (obj instanceof String)
	{
	    try
	    {
		return equals (new Name ((String)obj));
	    }
	    catch (Exception e)
	    {
		return false;
	    }
	}

	if (obj instanceof Principal)
	{
	    try
	    {
		return equals (new Name (((Principal)obj).toString ()));
	    }
	    catch (Exception e)
	    {
		return false;
	    }
	}

	if (obj instanceof GeneralName)
	{
	    GeneralName  generalName = (GeneralName)obj;

	    // 4: directory name
	    if (generalName.getType () != GeneralName.directoryName)
	    {
		return false;
	    }

	    return equals ((Name)generalName.getGeneralNameInterface ());
	}

	return false;
    }

    /**
     * Return true if igivn Name is same, else return false.
     *
     * @param  name  Name to be compared.
     **/
    synchronized public boolean equals (Name name)
    {
	// An empty name equals only another empty name. Otherwise the RDNs must match one by one in
	// stored order.
	if (this == name)
	{
	    return true;
	}

	if (name == null)
	{
	    return false;
	}

	if ( rdns.size() == 0 )
	{
	    return name.isNullDN();
	}

	if ( rdns.size() != name.size() )
	{
	    return false;
	}

	// Following force class RDN to include a comparison function.
	for (int i = 0; i < rdns.size(); i++)
	{
	    RDN  rdn1 = (RDN)rdns.elementAt(i);
	    RDN  rdn2 = name.get(i);
	    if (! rdn1.equals(rdn2))
	    {
		return false;
	    }
	}

	return true;
    }

    /**
     * A backslash skips the next character. Double quotes toggle quoting. An unquoted ',' or ';'
     * ends a component, so CN="a,b",O=x gives two RDNs. An empty component such as in "CN=a,,O=b"
     * is rejected, but a single trailing separator adds nothing. An empty string gives an empty
     * name. All failures, including a null dn, surface as IllegalArgumentException.
     */
    public void set (String dn) throws IllegalArgumentException
    {
	boolean              insideQuote = false;
	Vector               rdnv = new Vector (8);
	int                  o = 0;

	try
	{
	    for (int i=0; i < dn.length(); i++)
	    {
		if (dn.charAt(i) == '\\')
		{
		    i++;
		    continue;
		}
		else if (dn.charAt (i) == '"')
		{
		    insideQuote = !insideQuote;
		}
		else if ((dn.charAt (i) == ',' || dn.charAt(i) == ';') && !insideQuote) {
		    String  str = dn.substring (o, i).trim ();
		    if (str.length () == 0)
		    {
			throw new IOException ("There's empty RDN in \"" + dn + "\"");
		    }
		    else
		    {
			rdnv.addElement (new RDN (str));
		    }

		    o = i+1;
		}
	    }

	    if (o < dn.length ())
	    {
		String  str = dn.substring (o).trim ();

		if (str.length () == 0)
		{
		    throw new IOException ("There's empty RDN in \"" + dn + "\"");
		}
		else
		{
		    rdnv.addElement (new RDN (str));
		}
	    }
	    // rdns is replaced only after the whole string has parsed, so a rejected DN leaves the
	    // previous value untouched.
	    rdns = new Vector (rdnv.size () + 2);

	    for (int i = rdnv.size () - 1; i >= 0; i--)
	    {
		RDN  rdn = (RDN)rdnv.elementAt (i);
		rdns.addElement (rdn);
	    }

	    // Changed.
	    toStringDirty = true;
	    rfc1779Dirty = true;
	    rfc2253Dirty = true;
	    canonicalDirty = true;
	}
	catch (Exception e)
	{
	    throw new IllegalArgumentException (e.toString ());
	}
    }

    public RDN getLastRDN ()
    {
	// On an empty name, Vector.lastElement throws NoSuchElementException.
	return (RDN)rdns.lastElement ();
    }

    /**
     * Return RDN in Name.
     *
     * @param  index  RDN index
     **/
    public RDN get (int index)
    {
	return (RDN)rdns.elementAt (index);
    }

    /**
     * Get value of AVA.
     *
     * If type is not belongs to this Name, return an empty array.
     *
     * @param  oidOrName   Type of AVA. Type is given in form of OID or name.
     *
     * @return An array which contains values of AVA of same type,
     *         or null if the name is not known.
     *
     * @see com.lordara.asn1.OIDDictionary
     **/
    public String[] get (String oidOrName)
    {
	String  oid = oidOrName;
	Vector  list = new Vector (2);

	// A non-OID argument is looked up by name. An unknown name returns null, while a known type
	// with no matching AVA returns an empty array. Values come out in stored RDN order.
	if (!ASN1OID.isOID (oid))
	{
	    oid = OIDDictionary.getOIDbyName (oid);
	}
	if (oid == null)
	{
	    return null;
	}

	for (Enumeration enumx = rdns.elements (); enumx.hasMoreElements ();)
	{
	    RDN  rdn = (RDN)enumx.nextElement ();

	    for (Enumeration enumy = rdn.elements (); enumy.hasMoreElements ();)
	    {
		AVA  ava = (AVA)enumy.nextElement ();
		if (oid.equals (ava.getType ()))
		{
		    list.addElement (ava.getValue ());
		}
	    }
	}

	if (list.size () == 0)
	{
	    return new String[0];
	}
	else
	{
	    String []  values = new String[list.size ()];
	    for (int i = list.size ()-1; i >= 0; i--)
	    {
		values[i] = (String)list.elementAt (i);
	    }

	    return values;
	}
    }

    /**
     * Hashes the canonical string rendering.
     */
    public int hashCode ()
    {
	String  name;

	name = getRFC2253CanonicalName ();

	return name.hashCode ();
    }

    public int getType ()
    {
	return GeneralName.directoryName;
    }

    /**
     * Returns 0 when the names are equal, 2 when this name is a prefix of the given one, 1 when
     * the given one is a prefix of this, and 3 otherwise. It returns -1 for null or any type other
     * than directoryName and rfc822Name.
     */
    public int constrains(GeneralNameInterface name) throws UnsupportedOperationException
    {
	int  constraintType;

	if (name == null)
	{
	    constraintType = -1;
	}
	else if (name.getType () == GeneralName.directoryName)
	{
	    if (((Name)name).equals (this))
	    {
		constraintType = 0;
	    }
	    else if (((Name)name).startsWith (this))
	    {
		constraintType = 2;
	    }
	    else if (this.startsWith ((Name)name))
	    {
		constraintType = 1;
	    }
	    else
	    {
		constraintType = 3;
	    }
	}
	else if (name.getType () == GeneralName.rfc822Name)
	{
	    constraintType = -1;
	    // For an rfc822Name, only the first email attribute of this name is tested. No email, or
	    // one that RFC822Name rejects, gives -1.
	    String[] mails = get ("1.2.840.113549.1.9.1");
	    if (0 < mails.length)
	    {
		RFC822Name vmail;
		try
		{
		    vmail = new RFC822Name (mails[0]);
		}
		catch (IllegalArgumentException e)
		{
		    return constraintType;
		}
		constraintType = vmail.constrains((RFC822Name)name);
	    }
	}
	else
	{
	    constraintType = -1;
	}

	return constraintType;
    }

    /**
     * Return true if the given name is a prefix of this name.
     **/
    synchronized private boolean startsWith (Name name)
    {
	if (this == name)
	{
	    return true;
	}

	if (name == null)
	{
	    return false;
	}

	// An empty name is a prefix of every name, including another empty one.
	if ( name.isNullDN() )
	{
	    return true;
	}

	if ( isNullDN() )
	{
	    return false;
	}

	if ( size() < name.size() )
	{
	    return false;
	}

	// Following force class RDN to include a comparison function.
	for (int i = 0; i < name.size (); i++)
	{
	    RDN  rdn1 = name.get(i);
	    RDN  rdn2 = get(i);
	    if( !(rdn2.equals( rdn1 )) )
	    {
		return false;
	    }
	}

	return true;
    }

    /**
     * The depth is the RDN count, 0 for an empty name.
     */
    public int subtreeDepth () throws UnsupportedOperationException
    {
	if (isNullDN ())
	{
	    return 0;
	}
	else
	{
	    return rdns.size ();
	}
    }


    public String toString (boolean canonical)
    {
	return toString (canonical, false);
    }

    public String toString (boolean canonical, boolean withPrefix)
    {
	String  result = null;

	if (canonical)
	{
	    result = getRFC2253CanonicalName ();
	}
	else
	{
	    result = toString ();
	}

	if (withPrefix)
	{
	    result = "DirectoryName: " + result;
	}

	return result;
    }

    /**
     * Return the longest common prefix of this name and the given one,
     * or null if there is none.
     **/
    public Name commonAncestor (Name otherName)
    {
	if (otherName == null || otherName.isNullDN () || isNullDN ())
	    return null;

	int thisSize = size ();
	int otherSize = otherName.size ();
	if (thisSize == 0 || otherSize == 0)
	    return null;

	// Matching runs from index 0, the rightmost string component. [C=c, O=b, CN=a] and [C=c, O=b,
	// CN=z] share a prefix of 2. A mismatch at index 0 yields null.
	int minSize = (otherSize <= thisSize ? otherSize : thisSize);

	int index = 0;
	while (index < minSize)
	{
	    if (get (index).equals (otherName.get (index)))
	    {
		++index;
	    }
	    else
	    {
		break;
	    }
	}

	if (0 < index)
	{
	    try
	    {
		return getPrefix (index);
	    }
	    catch (Exception e)
	    {
	    }
	}

	return null;
    }
}
