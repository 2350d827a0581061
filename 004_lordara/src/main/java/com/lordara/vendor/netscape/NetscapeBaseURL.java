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
 * NetscapeBaseURL
 *
 * Netscape Extended Certificate Extension Class.
 * Netscape BaseURL Extension
 *
 * @see Extension
 * @see SettableExtension
 */
public class NetscapeBaseURL
    extends Extension
    implements SettableExtension
{
    // class variables
    /* Netscape BaseURL OID */
    public static final String OID = "2.16.840.1.113730.1.2";

    // instance variables
    /* base URL */
    private String url = null;

    // constructors
    /**
     *
     * NetscapeBaseURL
     *
     * Create Netscape BaseURL Extension Object
     *
     * set extension ID, non-critical, empty base URL
     */
    public NetscapeBaseURL()
    {
	// Starts with an empty URL, so shouldOmitted() is true until a non-empty one is set.
	this( false, "" );
    } // end of NetscapeBaseURL()


    /**
     *
     * NetscapeBaseURL
     *
     * Create Netscape BaseURL Extension Object
     *
     * criticality, base URL string
     *
     * set extension ID, set criticality, set base URL
     */
    public NetscapeBaseURL( boolean critical, String burl )
    {
	// ID and criticality come before set(), which also raises modified. A null string throws
	// NullPointerException there.
	setExtensionID( OID );
	setCritical( critical );
	set( burl );
    } // end of NetscapeBaseURL( boolean, String )


    /**
     *
     * NetscapeBaseURL
     *
     * Create Netscape BaseURL Extension Object
     *
     * criticality, base URL
     *
     * set extension ID, set criticality, set base URL
     */
    public NetscapeBaseURL( boolean critical, URL burl )
    {
        // A null URL throws NullPointerException before any field is set.
        this( critical, burl.toString() );
    } // end of NetscapeBaseURL( boolean, URL )


    /**
     *
     * NetscapeBaseURL
     *
     * Create Netscape BaseURL Extension Object
     *
     * encoded value
     *
     * set extension ID, decode, set base URL
     */
    public NetscapeBaseURL( byte[] genVal )
        throws ASN1Exception
    {
	// Runs the defaults first so the OID is in place; the decoded value then replaces the empty
	// URL.
	this();

        try
        {
            // The input is cloned, so later changes to the caller's array do not reach extVal. A
            // null array throws NullPointerException, which rethrow passes on unchanged.
            extVal = (byte[])genVal.clone();
            decodeExtValue();
        }
	catch( Throwable ex )
        {
            // rethrow lets ASN1Exception and unchecked exceptions escape unwrapped; the outer
            // throw only tells Java the statement never completes.
            throw rethrow( ex );
        }
    } // end of NetscapeBaseURL( byte[] )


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
	// The whole value must decode as one IA5String, which replaces url.
	url = new DERDecoder( extVal ).decodeIA5String();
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
	// Rebuilds extVal from url in the same IA5String form decodeExtValue reads.
	DEREncoder der = new DEREncoder();

	der.encodeIA5String( url );

	extVal = der.toByteArray();
    } // end of encodeExtValue()


    // instance methods
    /**
     *
     * getBaseURL
     *
     * return base URL string
     *
     * @return URL for Netscape Extended Certificate Extension
     */
    public String getBaseURL()
    {
        return url;
    } // end of getBaseURL()


    /**
     *
     * getBaseURLAsURL
     *
     * return base URL string as URL object
     *
     * @return URL for Netscape Extended Certificate Extension
     */
    public URL getBaseURLAsURL()
	throws MalformedURLException
    {
	// An empty url, as left by the default constructor, throws MalformedURLException here.
	return new URL( url );
    } // end of getBaseURLAsURL()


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
        // Null and empty are treated alike, so an unset URL is reported as omittable.
        return ( url == null ||
                 url.length() == 0 );
    } // end of shouldOmitted()


    /**
     *
     * loadExtension
     *
     * set a base URL extension if criticality, URL present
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


    /**
     *
     * set
     *
     * set Base URL Extension with new URL
     *
     * base URL String
     */
    public void set( String burl )
    {
	modified = true;
	// new String rejects null with NullPointerException, so this method never leaves url null.
	url = new String( burl );
    } // end of set( String )


    /**
     *
     * set
     *
     * set Base URL Extension with new URL
     *
     * base URL
     */
    public void set( URL burl )
    {
	modified = true;
	// A null URL throws NullPointerException after modified has already been set.
	url = burl.toString();
    } // end of set( URL )


    // rethrows any throwable without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown )
        throws T
    {
        // The cast to an inferred type parameter lets a checked Throwable be thrown undeclared.
        // The return type exists only for the caller's throw statement.
        throw (T) thrown;
    } // end of rethrow( Throwable )
} // end of class NetscapeBaseURL
