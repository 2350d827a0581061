package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
<pre>
HoldInstruction ::=OBJECT IDENTIFIER

id-holdinstruction		OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) x9-57(10040) 2}
holdinstruction-none		HoldInstruction ::= {id-holdinstruction 1}
holdinstruction-callissuer 	HoldInstruction ::= {id-holdinstruction 2}
holdinstruction-reject		HoldInstruction ::= {id-holdinstruction 3}
</pre>
*/
public class HoldInstruction extends Extension {

    /** Extension OID String */
    public static final String OID       = "2.5.29.23";

    /** none */
    public static final ASN1OID none = new ASN1OID("1.2.840.10040.2.1");
    /** call issuer */
    public static final ASN1OID callIssuer = new ASN1OID("1.2.840.10040.2.2");
    /** reject */
    public static final ASN1OID reject = new ASN1OID("1.2.840.10040.2.3");

    /**
     * A fresh ASN1OID until one is set. While code.get() is null, the extension is omitted.
     */
    private ASN1OID code = new ASN1OID();

    /** default constructor. extension is not criticial */
    public HoldInstruction() {
        super();
		setExtensionID(OID);
		setCritical(false);
    }

    /**
    Constructor for internal use.
    */
    public HoldInstruction(byte []value) throws ASN1Exception {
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

    /**
    <p>A constructor for programmers.</p>
    <p>create hold instruction extension by oid string.
    </p>
    @param oid example none, callIssuer, reject.
    */
    public HoldInstruction(String oid) {
        this();
        // Fills this instance's own code object, so no other instance is affected.
        code.set(oid);
    }
    /**
    <p>A constructor for programmers.</p>
    <p>create hold instruction extension by oid.
    </p>
    @param oid example none, callIssuer, reject.
    */
    public HoldInstruction(ASN1OID oid) {
        this();
        // The given object is kept, not copied. It is shared with the caller, and it may be one of
        // the static constants.
        code = oid;
    }

    /** set instruction via oid code */
    public void setInstruction(ASN1OID oid) {
    	modified = true;
    	// Stored as given, with the same sharing as in the constructor.
    	code = oid;
    }

    /**
    <p>
    get instruction oid code.
	</p>
	@return instruction code
    */
    public ASN1OID getInstruction() {
    	return code;
    }

    /**
    encode extension value.
    */
    protected void encodeExtValue() throws ASN1Exception {

        DEREncoder enc = new DEREncoder();

        // The value is the bare OID with no enclosing SEQUENCE, matching HoldInstruction ::=
        // OBJECT IDENTIFIER.
        enc.encodeObjectIdentifier(code);

        extVal = enc.toByteArray();
    }

    /**
    decode extension value.
    */
    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);

        code = dec.decodeObjectIdentifier();
    }

    /**
    when this method returns true, extension will not be
    included to extensions. otherwise extension will be included.
    WARNING : when value omitted, extCritical will be ignored
    */
    protected boolean shouldOmitted() {
        // A code with no value leaves the extension out, criticality included.
        if(code.get() == null) return true;
        return false;
    }

    //
    // Printable methods
    //

    /**
    you can convert information to string.
    */
    public void toString(StringBuffer buf, int padSize) {

        indent(buf, padSize);   // print indents
        buf.append("X509v3 Hold Instruction:");    // print extension name
        if (critical) {
            buf.append(" critical"); // if critical print "critical"
        }
        buf.append('\n');

        indent(buf, padSize+1);

        if (shouldOmitted()){
            buf.append("<empty>\n");
        } else {

            // The three known codes print by name; any other OID prints as get() returns it.
            if(code.equals(none))
                buf.append("None");
            else if(code.equals(callIssuer))
                    buf.append("Call Issuer");
                else if(code.equals(reject))
                    buf.append("Reject");
                else
                    buf.append(code.get());

            buf.append('\n');
        }
    }

    /** rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
