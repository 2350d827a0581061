package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.cryptox.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
<pre>
id-ce-freshestCRL OBJECT IDENTIFIER ::= { id-ce 46 }

FreshestCRL::=CRLDistributionPoints
</pre>
FreshestCRL identify how to obtain CRL to updated delta-CRLs.
*/
public class FreshestCRL extends Extension
					implements MultiValueExtension {

    /** Extension OID String */
    public static final String OID            = "2.5.29.46";


    /**
     * DistPoint entries in encoding order; each becomes one element of the SEQUENCE OF.
     */
    private Vector distPts;

    /** default constructor. extension is not criticial */
    public FreshestCRL() {
        super();
		setExtensionID(OID);
		setCritical(false);

		distPts = new Vector( 4 ) ;
    }

    /**
    An interface for internal use.
    If you want, you can capture an extension in arbitrary binary data.
    Customize your extension object in this way.
    */
    public FreshestCRL(byte []value) throws ASN1Exception {
    	this();
		try{
	   		// Cloned so the caller can change its array later without touching extVal. Any
	   		// failure, including NullPointerException for a null value, is rethrown unchanged.
	   		extVal = (byte[])value.clone();
	    	decodeExtValue0();
		}catch(Throwable t){
			throw rethrow(t);
		}
    }


    /**
    add DistPoint.
    @param distPt new DistPoint
    */
    public void add(DistPoint distPt) {
    	modified = true;
    	distPts.addElement(distPt);
    }

    /**
    add DistPoint.
    @param uris new DistPoint
    */
    public void add(String []uris) {
    	modified = true;
    	// An empty uris array still adds a DistPoint, one with no URIs.
    	DistPoint dp = new DistPoint();

    	for(int i=0 ; i<uris.length ; i++)
    		dp.addDistPointURI(uris[i]);

    	distPts.addElement(dp);
    }

    /**
    remove all components.
    */
    public void clear() {
    	modified = true;
    	distPts.removeAllElements() ;
    }

    /** get elements */
    public Enumeration elements() {
    	return distPts.elements() ;
    }


    /** get element at i-th position */
    public DistPoint elementAt(int i) {
    	// An out-of-range index gives null instead of an exception.
    	if( i >= 0 && i <= distPts.size()-1 )
    		return (DistPoint)distPts.elementAt(i) ;
    	return null ;
    }

    /**
    get number of DistPoint in this extension.
    @return length of sequence.
    */
    public int size() {
    	return distPts.size();
    }


    /**
    extension value ===> extension binary.
    */
    protected void encodeExtValue() throws ASN1Exception {

        DEREncoder enc = new DEREncoder();

		int id = enc.encodeSequenceOf();

        for( int i = 0 ; i < distPts.size() ; i ++ ) {
        	DistPoint dp = (DistPoint)distPts.elementAt(i) ;
        	dp.encode(enc);
        }

        enc.endOf(id);

        extVal = enc.toByteArray();
    }

    /**
    extension binary ===> extension value.
    */
    protected void decodeExtValue() throws ASN1Exception {
    	// Cleared first so that decoding again replaces the list.
    	distPts.removeAllElements() ;
    	DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequenceOf();
		for(; dec.endOf(id) == false ;) {
			DistPoint dp = new DistPoint();
			dp.decode(dec);

			distPts.addElement(dp);
		}
    }

    /**
    When this method returns true, extension will not be
    included to extensions. otherwise extension will be included.
    WARNING : when value omitted, extCritical will be ignored
    */
    protected boolean shouldOmitted() {
        // With no points the extension is left out, its criticality included.
        if(distPts.size() == 0) return true;
        else return false;
    }

    //
    // MultiValueExtension methods
    //

	/** MultiValueExtension interface */
	public boolean loadExtension(
			boolean critical, String info, X509Certificate caCert, String idx, Properties props ) {

		String str ;
		int idx1=1, idx2 ;

		// Keys are idx, the point number, ".URI." and the URI number, both counted from 1. With
		// idx "fcrl." the keys read are "fcrl.1.URI.1", "fcrl.1.URI.2", then "fcrl.2.URI.1".
		for( ;; idx1++) {
    		DistPoint dp = new DistPoint();

		    // idx2 start from 1
    		for( idx2=1; (str = props.getProperty(idx+idx1+".URI."+idx2)) != null; idx2++) {
    			dp.addDistPointURI(str) ;
			}


			// break if nothing more
			if( idx2 == 1 ) break ;

			// Reached only when URI.1 of this point exists. A missing number ends the scan: with
			// "fcrl.2.URI.1" absent, "fcrl.3.*" is never read. A gap in URI numbers likewise ends
			// that point's list.
			distPts.addElement(dp) ;
		}


	   // Points from this call are appended to any already present, and those count here too.
	   if( distPts.size() <= 0 ) return false ; // extension value not included.
	   return true ;
	}

    //
    // Printable methods
    //

    /**
    You can convert information to string.
    */
    public void toString(StringBuffer buf, int padSize) {

        indent(buf, padSize);   // print indents
        buf.append("X509v3 Freshest CRL:");    // print extension name
        if (critical) {
            buf.append(" critical"); // if critical print "critical"
        }
        buf.append('\n');

		if(distPts.size() != 0 ) {
			for( int i=0 ; i < distPts.size() ; i ++) {
		    	DistPoint dp = (DistPoint)distPts.elementAt(i) ;
		    	StringUtil.indent(buf, padSize+1);
		    	buf.append("DistributionPoint:\n");
		    	dp.toString(buf, padSize+2);
			}
		} else {
	        indent(buf, padSize+1);
            buf.append("<empty>\n");
		}
    }

    /** rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
