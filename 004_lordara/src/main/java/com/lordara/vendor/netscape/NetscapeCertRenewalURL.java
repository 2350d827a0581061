package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

/**
 *
 * NetscapeCertRenewalURL
 *
 * Netscape Extended Certificate Extension Class.
 * Netscape Certificate Renewal URL Extension
 *
 * @see Extension
 * @see SettableExtension
 */
public class NetscapeCertRenewalURL
    extends Extension
    implements SettableExtension
{
    // class variables
    /* Netscape Certificate Renewal URL OID */
    public static final String OID = "2.16.840.1.113730.1.7";

    // instance variables
    /* Certificate Renewal URL String */
    private String url = null;

    // constructors
    /**
     *
     * NetscapeCertRenewalURL
     *
     * Create Netscape Certificate Renewal URL Extension Object
     *
     * set extension ID, non-critical, empty Netscape Cert Renewal URL
     */
    public NetscapeCertRenewalURL()
    {
	// Starts with an empty renewal URL, so shouldOmitted() is true until a non-empty one is set.
	this( false, "" );
    } // end of NetscapeCertRenewalURL()


    /**
     *
     * NetscapeCertRenewalURL
     *
     * Create Netscape Certificate Renewal URL Extension Object
     *
     * criticality and renewal URL string
     *
     * set extension ID, set criticality, set Netscape Cert Renewal URL
     */
    public NetscapeCertRenewalURL( boolean critical, String rurl )
    {
	// ID and criticality come before set(), which also raises modified. A null string throws
	// NullPointerException there.
	setExtensionID( OID );
	setCritical( critical );
	set( rurl );
    } // end of NetscapeCertRenewalURL( boolean, String )


    /**
     *
     * NetscapeCertRenewalURL
     *
     * Create Netscape Certificate Renewal URL Extension Object
     *
     * criticality and renewal URL
     *
     * set extension ID, set criticality, set Netscape Cert Renewal URL
     */
    public NetscapeCertRenewalURL( boolean critical, URL rurl )
    {
        // A null URL throws NullPointerException before any field is set.
        this( critical, rurl.toString() );
    } // end of NetscapeCertRenewalURL( boolean, URL )


    /**
     *
     * NetscapeCertRenewalURL
     *
     * Create Netscape Certificate Renewal URL Extension Object
     *
     * encoded value
     *
     * set extension ID, decode, set Netscape Cert Renewal URL
     */
    public NetscapeCertRenewalURL( byte[] genVal )
        throws ASN1Exception
    {
	// Runs the defaults first so the OID is in place; the decoded value then replaces the empty
	// URL.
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
    } // end of NetscapeCertRenewalURL( byte[] )


    // ASN.1 Functions
    /**
     *
     * decodeExtValue
     *
     * decode Extended Value
     */
    protected void decodeExtValue()
	throws ASN1Exception
    {
	// The whole value must decode as one IA5String, which replaces url.
	url = new DERDecoder( extVal ).decodeIA5String();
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
	// Rebuilds extVal from url in the same IA5String form decodeExtValue reads.
	DEREncoder der = new DEREncoder();
	der.encodeIA5String( url );

	extVal = der.toByteArray();
    } // end of encodeExtValue()


    // instance methods
    /**
     *
     * getCertRenewalURL
     *
     * return Netscape Certificate Renewal URL string
     *
     * @return URL for Netscape Extended Certificate Extension
     */
    public String getCertRenewalURL()
    {
        return url;
    } // end of getCertRenewalURL()


    /**
     *
     * getCertRenewalURLAsURL
     *
     * return Netscape Certificate Renewal URL as a URL object
     *
     * @return URL for Netscape Extended Certificate Extension
     */
    public URL getCertRenewalURLAsURL()
	throws MalformedURLException
    {
	// An empty url, as left by the default constructor, throws MalformedURLException here.
	return new URL( url );
    } // end of getCertRenewalURLAsURL()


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
        // Null and empty are treated alike, so an unset renewal URL is reported as omittable.
        return ( url == null ||
                 url.length() == 0 );
    } // end of shouldOmitted()


    /**
     *
     * set
     *
     * set Netscape Cert Renewal Extension with new URL
     *
     * renewal URL string
     */
    public void set( String rurl )
    {
	modified = true;
	// new String rejects null with NullPointerException, so this method never leaves url null.
	url = new String( rurl );
    } // end of set( String )


    /**
     *
     * set
     *
     * set Netscape Cert Renewal Extension with new URL
     *
     * renewal URL
     */
    public void set( URL rurl )
    {
	modified = true;
	// A null URL throws NullPointerException after modified has already been set.
	url = rurl.toString();
    } // end of set( URL )


    /**
     *
     * loadExtension
     *
     * set an extension if criticality, URL
     */
    public boolean loadExtension( boolean critical,
        String content, X509Certificate cert )
    {
        setCritical( critical );
        // Takes content verbatim along with the criticality; null content throws
        // NullPointerException. Always returns true.
        url = new String( content );

        return true;
    } // end of loadExtension( boolean, String, X509Certificate )


    // rethrows any throwable without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown )
        throws T
    {
        // The cast to an inferred type parameter lets a checked Throwable be thrown undeclared.
        // The return type exists only for the caller's throw statement.
        throw (T) thrown;
    } // end of rethrow( Throwable )
} // end of class NetscapeCertRenewalURL
