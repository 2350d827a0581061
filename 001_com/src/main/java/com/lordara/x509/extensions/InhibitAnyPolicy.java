package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
<pre>
id-ce-inhibitAnyPolicy OBJECT IDENTIFIER ::= { id-ce 54 }

InhibitAnyPolicy ::= INTEGER (0 , MAX )
</pre>
<p>
InhibitAnyPolicy specifies depth how many cerificates exist that could be issued
by the subject of this certificate before anyPolicy may no longer be asserted.
</p>
*/
public class InhibitAnyPolicy extends Extension {

    /** Extension OID String */
    public static final String OID            = "2.5.29.54";


    /**
     * -1 means unset; any negative count leaves the extension out.
     */
    private int  skipCerts  = -1 ;

    /** default constructor. extension is not criticial */
    public InhibitAnyPolicy() {
       super();
       setExtensionID(OID);
       setCritical(false);
    }

    public InhibitAnyPolicy(int skipCerts) {
    	this() ;
		// Stored as given; a negative count makes the extension omitted.
		this.skipCerts = skipCerts ;
    }

    /**
    Constructor for internal use.
    */
    public InhibitAnyPolicy(byte []value) throws ASN1Exception {
    	this();
		try{
	   		// Cloned so later changes to the caller's array don't reach extVal. Any failure is
	   		// rethrown unchanged.
	   		extVal = (byte[])value.clone();
	    	decodeExtValue0();
		}catch(Throwable t){
			throw rethrow(t);
		}
    }


    public void setSkipCerts(int skip) {
		modified = true ;
    	this.skipCerts = skip ;
    }

    public int getSkipCerts() {
		return skipCerts ;
    }

    /**
    extension value ===> extension binary.
    */
    protected void encodeExtValue() throws ASN1Exception {

        DEREncoder enc = new DEREncoder();

        // Encoded as a bare INTEGER. By the class description, a value of 2 allows two further
        // certificates before anyPolicy may no longer be asserted.
        enc.encodeInteger(skipCerts) ;

        extVal = enc.toByteArray();
    }

    /**
    extension binary ===> extension value.
    */
    protected void decodeExtValue() throws ASN1Exception {
    	DERDecoder dec = new DERDecoder(extVal);

		skipCerts = dec.decodeIntegerAsInt() ;
    }

    /**
    When this method returns true, extension will not be
    included to extensions. otherwise extension will be included.
    WARNING : when value omitted, extCritical will be ignored
    */
    protected boolean shouldOmitted() {

        // 0 is a valid count and is kept; only negative values are omitted.
        if(skipCerts < 0) return true;
        else return false;
    }

    //
    // Printable methods
    //

    /**
    you can convert information to string.
    */
    public void toString(StringBuffer buf, int padSize) {

        indent(buf, padSize);   // print indents
        buf.append("X509v3 Inhibit Any Policy:");    // print extension name
        if (critical) {
            buf.append(" critical"); // if critical print "critical"
        }
        buf.append('\n');

	    indent(buf, padSize+1);
        if(shouldOmitted()) {
            buf.append("<empty>\n");
        } else {
			buf.append("Inhibit : ") ;
			buf.append(skipCerts) ;
			buf.append('\n') ;
		}
    }

    /** rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
