package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 *
 * NetscapeCertType
 *
 * Netscape Extended Certificate Extension Class.
 * Netscape Certificate Type Extension
 *
 * Bit Mask for enabled activities
 *
 *      Bit     Certificate Use Description
 *      ----    ---------------------------
 *      0x(80)  SSL client
 *      0x(40)  SSL server
 *      0x(20)  S/MIME email
 *      0x(10)  Object Signing
 *      0x(08)  Reserved for future use
 *      0x(04)  SSL CA
 *      0x(02)  S/MIME CA
 *      0x(01)  Object Signing CA
 *
 * @see Extension
 * @see SettableExtension
 */
public class NetscapeCertType
    extends Extension
    implements SettableExtension
{
    // class variables
    // Netscape Certificate Type Extension OID
    public final static String OID = "2.16.840.1.113730.1.1";

    // constants for Netscape Certificate Type Extension
    public final static byte SSL_CLIENT         = (byte)(1 << 7);   // 0x80
    public final static byte SSL_SERVER         = (byte)(1 << 6);   // 0x40
    public final static byte SMIME              = (byte)(1 << 5);   // 0x20
    public final static byte OBJECT_SIGNING     = (byte)(1 << 4);   // 0x10
    public final static byte RESERVED           = (byte)(1 << 3);   // 0x08
    public final static byte SSL_CA             = (byte)(1 << 2);   // 0x04
    public final static byte SMIME_CA           = (byte)(1 << 1);   // 0x02
    public final static byte OBJECT_SIGNING_CA  = (byte)(1 << 0);   // 0x01

    // masks clearing the given number of unused low-order bits
    private final static byte[] CLEARMASKS =
    {
	(byte)0xff, (byte)0xfe, (byte)0xfc, (byte)0xf8,
	(byte)0xf0, (byte)0xe0, (byte)0xc0, (byte)0x80,
	(byte)0x00
    };


    // instance variables
    // unused bits
    private byte unusedbits = 0;
    // bit-string for enabled activities
    private byte usage      = 0;

    // constructors
    /**
     *
     * NetscapeCertType
     *
     * Create Netscape Certificate Type Extension Object
     *
     * set extension ID
     */
    public NetscapeCertType()
    {
        // Non-critical with no usage bits, so shouldOmitted() is true until a bit is set.
        this( false, (byte)0 );
    } // end of NetscapeCertType()


    /**
     *
     * NetscapeCertType
     *
     * Create Netscape Certificate Type Extension Object
     *
     * criticality, usage constants
     *
     * set extension ID, set criticality, set unusedbits, set usage
     */
    public NetscapeCertType( boolean critical, byte certType )
    {
        setExtensionID( OID );
        setCritical( critical );
        // only a bit-mask for certificate usage is supported
        unusedbits = 0;
        // The byte is kept as given, so constants can be combined with |. For example, SSL_CLIENT
        // | SSL_SERVER gives 0xC0.
        usage = certType;
    } // end of NetscapeCertType( boolean, byte )


    /**
     *
     * NetscapeCertType
     *
     * Create Netscape Certificate Type Extension Object
     *
     * encoded value
     *
     * set extension ID, decode, set unused bits and usage
     */
    public NetscapeCertType( byte[] genVal )
        throws ASN1Exception
    {
        this();

        try
        {
            extVal = (byte[])genVal.clone();
            decodeExtValue();
        }
	catch( Throwable ex )
        {
            throw rethrow( ex );
        }
    } // end of NetscapeCertType( byte[] )


    // ASN.1 functions
    /**
     *
     * decodeExtValue
     *
     * decode Extended Value
     */
    protected void decodeExtValue()
        throws ASN1Exception
    {
        byte type = 0;

        // Expected layout: b[0] tag 3, b[1] length, b[2] unused-bit count, b[3] first content
        // octet. Only the tag is checked, and a value shorter than four bytes fails with
        // ArrayIndexOutOfBoundsException.
        byte[] b = extVal;
        type = b[1]; // length octet
        if( b[0] != 3 ) // not a BIT STRING
        {
            throw new ASN1Exception( "Illegal Encoding" );
        }

        // Stored unchecked. encodeExtValue indexes CLEARMASKS with it, so it must stay within
        // 0..8.
        unusedbits = b[2]; // unused bits
        usage = b[3]; // certificate type

        // rest of value is ignored
    } // end of decodeExtValue()


    /**
     *
     * encodeExtValue
     *
     * encode Extended Value
     */
    protected void encodeExtValue()
        throws ASN1Exception
    {
        // length
        int len = ( (usage & 0xff) > 0 ) ? 2 : 1;
        // Always writes four bytes with one content octet, even when usage is 0; shouldOmitted()
        // covers that case.
        byte[] b = new byte[4];
        b[0] = 3; // BIT STRING tag
        b[1] = 2; // allows always 1 octet. (2 octets including unused bits field)
        b[2] = unusedbits ;
        // Masks off the unused low bits. With unusedbits 5, CLEARMASKS[5] is 0xe0, so usage 0xC1
        // is written as 0xC0.
        b[3] = (byte)( usage & CLEARMASKS[unusedbits] );
        extVal = b;
    } // end of encodeExtValue()

    // instance methods
    /**
     *
     * isProperUsage
     *
     * test this certificate for a certain usage constant
     *
     */
    public boolean isProperUsage( byte type )
    {
        // True if any bit of type is set, so a combined mask tests "any of", not "all of".
        return (usage & type) != 0;
    } // end of isProperUsage( byte )


    /**
     *
     * shouldOmitted
     *
     * return whether this extension should be omitted
     *
     * @return true if the usage of extension have nothing set
     */
    protected boolean shouldOmitted()
    {
        // Only the usage byte counts; unusedbits alone never keeps the extension.
        return ( usage == 0 );
    } // end of shouldOmitted()


    /**
     *
     * loadExtension
     * Required by SettableExtension.
     *
     * Only set bit-string for certificate usage. (bit-mask)
     *
     */
    public boolean loadExtension( boolean critical,
        String certUsages, X509Certificate cert )
    {
        setCritical( critical );
	// Tokens are split on whitespace and commas and matched case-insensitively; unknown tokens are
	// skipped. Matched bits are ORed into the current usage and never cleared, and unusedbits is
	// left as it is. An empty string changes nothing and null throws NullPointerException. Always
	// returns true.
	StringTokenizer st = new StringTokenizer( certUsages, "\t\n\r\f, " );

        while ( st.hasMoreTokens() )
        {
            String tmp = st.nextToken().toLowerCase();

            if ( tmp.equals( "client" ) )
	    {
                usage |= SSL_CLIENT;
	    }
            else if ( tmp.equals( "server" ) )
	    {
                usage |= SSL_SERVER;
	    }
            else if ( tmp.equals( "email" ) )
	    {
                usage |= SMIME;
	    }
            else if ( tmp.equals( "object" ) )
	    {
                usage |= OBJECT_SIGNING;
	    }
            else if ( tmp.equals( "sslca" ) )
	    {
                usage |= SSL_CA;
	    }
            else if ( tmp.equals( "emailca" ) )
	    {
                usage |= SMIME_CA;
	    }
            else if ( tmp.equals( "objectca" ) )
	    {
                usage |= OBJECT_SIGNING_CA;
	    }
            else if ( tmp.equals( "reserved" ) )
	    {
		usage |= RESERVED;
	    }
        }

        return true;
    }

    /**
     *
     * removeUsage
     *
     * remove a certain usage
     *
     * @param newUsage( ex : NetscapeCertType.SSL_CLIENT )
     */
    public void removeUsage( byte newUsage )
    {
        modified = true;
        // Resetting unusedbits stops the remaining bits from being masked off on encode.
        unusedbits = 0;
        usage &= ~newUsage;
    } // end of removeUsage()


    /**
     *
     * setUsage
     *
     * set a proper usage
     *
     * @param newUsage( ex : NetscapeCertType.SSL_CLIENT )
     */
    public void setUsage( byte newUsage )
    {
        modified = true;
        // Resetting unusedbits stops the new bits from being masked off on encode.
        unusedbits = 0;
        usage |= newUsage;
    } // end of setUsage( byte )


    // rethrows any throwable without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown )
        throws T
    {
        throw (T) thrown;
    } // end of rethrow( Throwable )
} // end of class NetscapeCertType
