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
 * NetscapeCAPolicyURL
 *
 * Netscape Extended Certificate Extension Class.
 * Netscape CA Policy URL Extension
 *
 * @see Extension
 * @see SettableExtension
 */
public class NetscapeCAPolicyURL
    extends Extension
    implements SettableExtension
{
    // class variables
    /* Netscape CA Policy URL OID */
    public static final String OID = "2.16.840.1.113730.1.8";

    // instance variables
    /* CA Policy URL String */
    private String url = null;

    // constructors
    /**
     *
     * NetscapeCAPolicyURL
     *
     * Create Netscape CA Policy URL Extension Object
     *
     * set extension ID, non-critical, empty Netscape CA Policy URL
     */
    public NetscapeCAPolicyURL()
    {
	// Starts with an empty policy URL, so shouldOmitted() is true until a non-empty one is set.
	this( false, "" );
    } // end of NetscapeCAPolicyURL()


    /**
     *
     * NetscapeCAPolicyURL
     *
     * Create Netscape CA Policy URL Extension Object
     *
     * criticality, policy url
     *
     * set extension ID, set criticality, set Netscape CA Policy URL
     */
    public NetscapeCAPolicyURL( boolean critical, String purl )
    {
	// ID and criticality come before set(), which also raises modified. A null string throws
	// NullPointerException there.
	setExtensionID( OID );
	setCritical( critical );
	set( purl );
    } // end of NetscapeCAPolicyURL( boolean, String )


    /**
     *
     * NetscapeCAPolicyURL
     *
     * Create Netscape CA Policy URL Extension Object
     *
     * criticality, policy url
     *
     * set extension ID, set criticality, set Netscape CA Policy URL
     */
    public NetscapeCAPolicyURL( boolean critical, URL purl )
    {
        // A null URL throws NullPointerException before any field is set.
        this( critical, purl.toString() );
    } // end of NetscapeCAPolicyURL( boolean, URL )


    /**
     *
     * NetscapeCAPolicyURL
     *
     * Create Netscape CA Policy URL Extension Object
     *
     * encoded value
     *
     * set extension ID, decode, set Netscape CA Policy URL
     */
    public NetscapeCAPolicyURL( byte[] genVal )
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
    } // end of NetscapeCAPolicyURL( byte[] )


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
     * getCAPolicyURL
     *
     * return Netscape CA Policy URL string
     *
     * @return URL for Netscape Extended Certificate Extension
     */
    public String getCAPolicyURL()
    {
        return url;
    } // end of getCAPolicyURL()


    /**
     *
     * getCAPolicyURLAsURL
     *
     * return Netscape CA Policy URL as a URL object
     *
     * @return URL for Netscape Extended Certificate Extension
     */
    public URL getCAPolicyURLAsURL()
	throws MalformedURLException
    {
	// An empty url, as left by the default constructor, throws MalformedURLException here.
	return new URL( url );
    } // end of getCAPolicyURLAsURL()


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
        // Null and empty are treated alike, so an unset policy URL is reported as omittable.
        return ( url == null ||
                 url.length() == 0 );
    } // end of shouldOmitted()


    /**
     *
     * set
     *
     * set Netscape CA Policy Extension with new URL
     *
     * URL string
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
     * set Netscape CA Policy Extension with new URL
     *
     * URL
     */
    public void set( URL burl )
    {
	modified = true;
	// A null URL throws NullPointerException after modified has already been set.
	url = burl.toString();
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
} // end of class NetscapeCAPolicyURL
