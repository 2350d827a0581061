package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
* This class provides a Netscape Extension concept, 'Certificate Type'.
* Valid usages are defined as constants.
* Multiple usages can be set to the value.
*/
public class NetscapeCertType extends Extension implements SettableExtension
{
    /**
     * The OID value of the 'Certificate Type' extension.
     */
    public static final String OID = "2.16.840.1.113730.1.1";
    
    /**
     * This value represents the certificate has an SSL client usage.
     */
    public static final byte SSL_CLIENT				= (byte) 0x80;

    /**
     * This value represents the certificate has an SSL server usage.
     */
    public static final byte SSL_SERVER				= (byte) 0x40;

    /**
     * This value represents the certificate has an S/MIME usage.
     */
    public static final byte SMIME				= (byte) 0x20;

    /**
     * This value represents the certificate has an object signing usage.
     */
    public static final byte OBJECT_SIGNING			= (byte) 0x10;

    /**
     * This value represents the certificate has a reserved usage.
     */
    public static final byte RESERVED				= (byte) 0x08;

    /**
     * This value represents the certificate is a SSL CA.
     */
    public static final byte SSL_CA				= (byte) 0x04;

    /**
     * This value represents the certificate is an S/MIME CA.
     */
    public static final byte SMIME_CA				= (byte) 0x02;

    /**
     * This value represents the certificate is an object signing CA.
     */
    public static final byte OBJECT_SIGNING_CA			= (byte) 0x01;

    /**
     * Index into CLEARMASKS, so it must stay in 0..8. Constructors and setters reset it to 0,
     * which keeps the whole usage byte.
     */
    private byte unusedbits = 0;
    private byte usage = 0;

    /**
     * Entry n clears the n low-order bits. For example, n = 3 gives 0xf8, so usage 0xff encodes as
     * 0xf8, and n = 8 clears everything.
     */
    private static final byte CLEARMASKS[] = 
    {
        (byte) 0xff, (byte) 0xfe, (byte) 0xfc,
	(byte) 0xf8, (byte) 0xf0, (byte) 0xe0,
	(byte) 0xc0, (byte) 0x80, (byte) 0x00
    };
    
    public NetscapeCertType()
    {
    	this(false, (byte) 0);
    }

    public NetscapeCertType(boolean critical, byte usage)
    {
	this.setExtensionID(OID);
	this.setCritical(critical);
	this.unusedbits = (byte) 0;
	this.usage = usage;
    }

    public NetscapeCertType(byte[] rawExtVal) throws ASN1Exception
    {
	// this() sets the OID and a non-critical flag before the raw value is decoded over them. The
	// clone keeps later changes to the caller's array out of extVal.
	this();
	extVal = (byte[]) rawExtVal.clone();

	// decode extension
	decodeExtValue0();
    }

    /**
    * Returns whether the given usage is properly set to the
    * certificate or not. 
    */
    public boolean isProperUsage(byte usage)
    {
	// True when any of the given bits is set, not all of them. isProperUsage(SSL_CLIENT |
	// SSL_SERVER) is true with only SSL_CLIENT set, and an argument of 0 always gives false.
	if( (this.usage & usage) != 0 )
	    return true;

	return false;
    }

    /**
    * Adds the new usage to the certificate.
    */
    public void setUsage(byte usage)
    {
	// Bits are ORed in, so repeated calls accumulate usages.
	modified = true;
	this.unusedbits = (byte) 0;
	this.usage |= usage;
    }

    /**
    * Removes the usage from the certificate.
    */
    public void removeUsage(byte usage)
    {
	modified = true;
	this.unusedbits = (byte) 0;
	// Clears only the given bits and leaves the others untouched.
	this.usage &= (~usage);
    }
    
    protected void encodeExtValue() throws ASN1Exception
    {
	int tb = this.usage & 0xFF;
	int bytes = (tb > 0) ? 2 : 1;
	// BIT STRING: tag, length, unused bits, usage byte
	byte[] val = new byte[4];

	// The output is always tag 0x03 (BIT STRING), length 2, the unused-bit count and one usage
	// byte. SSL_CLIENT | SSL_SERVER encodes as 03 02 00 C0.
	val[0] = (byte) 0x03;
	val[1] = (byte) 2;
	val[2] = this.unusedbits;
	// A decoded unusedbits outside 0..8 makes this index throw.
	val[3] = (byte) (this.usage & CLEARMASKS[this.unusedbits]);

	extVal = val;
    }

    protected void decodeExtValue() throws ASN1Exception
    {
	int len = -1;
	byte[] val = extVal;

	len = val[1];
	// Only the tag is checked. Values shorter than four bytes throw on the array reads, and octets
	// after the first usage byte are ignored.
	if (val[0] != (byte) 0x03)
	    throw new ASN1Exception("Illegal Encoding");

	// Kept as read and reused as the CLEARMASKS index on the next encoding.
	this.unusedbits = val[2];
	this.usage = val[3];
    }

    protected boolean shouldOmitted()
    {
        // With no usage bit set, the extension is omitted.
        if( this.usage == (byte) 0 )
	    return true;
    
	return false;
    }

    public boolean loadExtension(boolean critical, String extVal,
    		X509Certificate c)
    {
	setCritical(critical);

	// Tokens are split on whitespace or commas and compared case-insensitively. Unknown tokens are
	// skipped without error, and recognized ones are ORed onto the existing usage rather than
	// replacing it.
	StringTokenizer tokenizer = new StringTokenizer(extVal, "\t\n\r\f, ");
	while (tokenizer.hasMoreTokens())
	{
	    String token = tokenizer.nextToken().toLowerCase();
	    
	    if (token.equals("client"))
		this.usage |= SSL_CLIENT;
	    else if (token.equals("server"))
		this.usage |= SSL_SERVER;
	    else if (token.equals("email"))
		this.usage |= SMIME;
	    else if (token.equals("object"))
		this.usage |= OBJECT_SIGNING;
	    else if (token.equals("sslca"))
		this.usage |= SSL_CA;
	    else if (token.equals("emailca"))
		this.usage |= SMIME_CA;
	    else if (token.equals("objectca"))
		this.usage |= OBJECT_SIGNING_CA;
	    else if (token.equals("reserved"))
		this.usage |= RESERVED;
	}

	// Always succeeds, whatever the text contained.
	return true;
    }    
}
