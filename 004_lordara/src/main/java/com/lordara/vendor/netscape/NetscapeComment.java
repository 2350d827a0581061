package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
 *
 * NetscapeComment
 *
 * Netscape Extended Certificate Extension Class.
 * Netscape Comment Extension
 *
 * @see Extension
 * @see SettableExtension
 */
public class NetscapeComment
    extends Extension
    implements SettableExtension
{
    // class variables
    /* Netscape Comment OID */
    public static final String OID = "2.16.840.1.113730.1.13";

    // instance variables
    /* comment string */
    private String comment = null;

    // constructors
    /**
     *
     * NetscapeComment
     *
     * Create Netscape Comment Extension Object
     *
     * set extension ID, non-critical, empty comment
     */
    public NetscapeComment()
    {
	// Starts with an empty comment, so shouldOmitted() is true until text is set.
	this( false, "" );
    } // end of NetscapeComment()


    /**
     *
     * NetscapeComment
     *
     * Create Netscape Comment Extension Object
     *
     * criticality, comment string
     *
     * set extension ID, set criticality, set comment
     */
    public NetscapeComment( boolean critical, String comm )
    {
	setExtensionID( OID );
	setCritical( critical );
	// Assigned directly rather than through set(), so modified is not raised here. A null string
	// throws NullPointerException.
	comment = new String( comm );
    } // end of NetscapeComment( boolean, String )


    /**
     *
     * NetscapeComment
     *
     * Create Netscape Comment Extension Object
     *
     * encoded value
     *
     * set extension ID, decode, set extVal
     */
    public NetscapeComment( byte[] genVal )
        throws ASN1Exception
    {
	// Runs the defaults first so the OID is in place; the decoded text then replaces the empty
	// comment.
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
    } // end of NetscapeComment( byte[] )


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
	// The whole value must decode as one IA5String.
	comment = new DERDecoder( extVal ).decodeIA5String();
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

	// Writes the comment in the same IA5String form decodeExtValue reads.
	der.encodeIA5String( comment );

	extVal = der.toByteArray();
    } // end of encodeExtValue()


    // instance methods
    /**
     *
     * getComment
     *
     * return comment string
     *
     * @return comment for Netscape Extended Certificate Extension
     */
    public String getComment()
    {
        return comment;
    } // end of getComment()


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
        // Null and empty are treated alike, so an unset comment is reported as omittable.
        return ( comment == null ||
                 comment.length() == 0 );
    } // end of shouldOmitted()


    /**
     *
     * loadExtension
     *
     * set a Netscape Comment if critical, comment
     */
    public boolean loadExtension( boolean critical,
        String content, X509Certificate cert )
    {
        setCritical( critical );
        // Takes content verbatim along with the criticality; null content throws
        // NullPointerException. Always returns true.
        comment = new String( content );

        return true;
    } // end of loadExtension( boolean, String, X509Certificate )


    /**
     *
     * set
     *
     * set Netscape Comment Extension with new value
     *
     * comment string
     */
    public void set( String comments )
    {
	modified = true;
	// new String rejects null with NullPointerException, so this method never leaves the comment
	// null.
	comment = new String( comments );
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
} // end of class NetscapeComment
