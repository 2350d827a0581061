package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
 *
 * NetscapeSSLServerName
 *
 * Netscape Extended Certificate Extension Class.
 * Netscape SSL Server Name Extension
 *
 * @see Extension
 * @see SettableExtension
 */
public class NetscapeSSLServerName
    extends Extension
    implements SettableExtension
{
    // class variable
    /* Netscape SSL Server Name OID */
    public static final String OID = "2.16.840.1.113730.1.12";

    // instance variable
    /* Netscape SSL SName */
    private String name = null;

    // constructors
    /**
     *
     * NetscapeSSLServerName
     *
     * Create Netscape SSL SName Extension Object
     *
     * set extension ID, non-critical, empty Netscape SSLSName
     */
    public NetscapeSSLServerName()
    {
	// Starts with an empty name, so shouldOmitted() is true until a name is set.
	this( false, "" );
    } // end of NetscapeSSLServerName()


    /**
     *
     * NetscapeSSLServerName
     *
     * Create Netscape SSL SName Extension Object
     *
     * criticality, SSL SName string
     *
     * set extension ID, set criticality, set Netscape SSLSName
     */
    public NetscapeSSLServerName( boolean critical, String sname )
    {
	setExtensionID( OID );
	setCritical( critical );
	// Assigned directly rather than through set(), so modified is not raised here. A null string
	// throws NullPointerException.
	name = new String( sname );
    } // end of NetscapeSSLServerName( boolean, String )


    /**
     *
     * NetscapeSSLServerName
     *
     * Create Netscape SSL SName Extension Object
     *
     * encoded value
     *
     * set extension ID, decode, set Netscape SSLSName
     */
    public NetscapeSSLServerName( byte[] genVal )
        throws ASN1Exception
    {
	// Runs the defaults first so the OID is in place; the decoded name then replaces the empty
	// one.
	this();

        try
        {
            // The input is cloned, so later changes to the caller's array do not reach extVal. A
            // null array throws NullPointerException, passed on unchanged by rethrow.
            extVal = (byte[])genVal.clone();
            decodeExtValue();
        }
	catch( Throwable ex )
        {
            // rethrow lets ASN1Exception and unchecked exceptions escape unwrapped; the outer
            // throw only tells Java the statement never completes.
            throw rethrow( ex );
        }
    } // end of NetscapeSSLServerName( byte[] )


    // ASN.1 Functions
    /**
     *
     * decodeExtValue
     *
     * decode Value for Internal Use
     */
    protected void decodeExtValue()
	throws ASN1Exception
    {
	// The whole value must decode as one IA5String, which replaces name.
	name = new DERDecoder( extVal ).decodeIA5String();
    } // end of decodeExtValue()


    /**
     *
     * encodeExtValue
     *
     * encode Value for Internal Use
     */
    protected void encodeExtValue()
	throws ASN1Exception
    {
	DEREncoder der = new DEREncoder();

	// Writes the name in the same IA5String form decodeExtValue reads.
	der.encodeIA5String( name );

	extVal = der.toByteArray();
    } // end of encodeExtValue()


    // instance methods
    /**
     *
     * getSSLServerName
     *
     * return Netscape SSL SName string
     *
     * @return SSL server name for Netscape Extended Certificate Extension
     */
    public String getSSLServerName()
    {
        return name;
    } // end of getSSLServerName()


    /**
     *
     * shouldOmitted
     *
     * return whether this extension should be omitted
     *
     * @return true if the value of extension is null or empty
     */
    protected boolean shouldOmitted()
    {
        // Null and empty are treated alike, so an unset name is reported as omittable.
        return ( name == null ||
                 name.length() == 0 );
    } // end of shouldOmitted()


    /**
     *
     * loadExtension
     *
     * set a Netscape SSL SName extension
     */
    public boolean loadExtension( boolean critical,
        String content, X509Certificate cert )
    {
        setCritical( critical );
        // Takes content verbatim along with the criticality; null content throws
        // NullPointerException. Always returns true.
        name = new String( content );

        return true;
    } // end of loadExtension( boolean, String, X509Certificate )


    /**
     *
     * set
     *
     * set Netscape SSL SName Extension with new name
     *
     * SSL SName String
     */
    public void set( String sname )
    {
	modified = true;
	// new String rejects null with NullPointerException, so this method never leaves name null.
	name = new String( sname );
    } // end of set( String )


    // rethrows any throwable without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown )
        throws T
    {
        // The cast to an inferred type parameter lets a checked Throwable be thrown undeclared.
        // The return type exists only for the caller's throw statement.
        throw (T) thrown;
    } // end of rethrow( Throwable )
} // end of class NetscapeSSLServerName
