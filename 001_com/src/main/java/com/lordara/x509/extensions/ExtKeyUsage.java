package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
<p>
Extended Key Usage Extension
<p>
ISO/IEC 9594-8 : 1997(E). (a.k.a. X.509 v3) Section 12.2.2.2. <p>

<pre>

id-ce-extKeyUsage OBJECT IDENTIFIER ::= { id-ce 37 }

extKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId

KeyPurposeId ::= OBJECT IDENTIFIER
</pre>

<p>
Key purpose IDs in extKeyUsage field are
defined in following OID.
<li>anyExtendedKeyUsage OBJECT IDENTIFIER ::= { id-ce-extKeyUsage 0 }
<li>id-kp-serverAuth  OBJECT IDENTIFIER ::= { id-kp 1 }
<li>id-kp-clientAuth OBJECT IDENTIFIER ::= { id-kp 2 }
<li>id-kp-codeSigning OBJECT IDENTIFIER ::= { id-kp 3 }
<li>id-kp-emailProtection OBJECT IDENTIFIER ::= { id-kp 4 }
<li>id-kp-ipsecEndSystem OBJECT IDENTIFIER ::= { id-kp 5 }
<li>id-kp-ipsecTunnel OBJECT IDENTIFIER ::= { id-kp 6 }
<li>id-kp-ipsecUser OBJECT IDENTIFIER ::= { id-kp 7 }
<li>id-kp-timeStamping OBJECT IDENTIFIER ::= { id-kp 8 }
<li>id-kp-OCSPSigning OBJECT IDENTIFIER ::= { id-kp 9 }
<p>

Key Purpose ID value definition.
<ul>
<li>PKIX id (1 3 6 1 5 5 7).
<li>PKIX id-kp (1 3 6 1 5 5 7 3)
<li>Extension ID (2 5 29 37)
</ul>
<pre>
id-kp-serverAuth	1.3.6.1.5.5.7.3.1	TLS Web server authentication
id-kp-clientAuth	1.3.6.1.5.5.7.3.2	TLS Web client authentication
id-kp-codeSigning	1.3.6.1.5.5.7.3.3	Signing of downloadable executable code
id-kp-emailProtection	1.3.6.1.5.5.7.3.4	E-mail protection
id-kp-ipsecEndSystem	1.3.6.1.5.5.7.3.5	IPSec End System
id-kp-ipsecTunnel	1.3.6.1.5.5.7.3.6	IPSec Tunnel
id-kp-ipsecUser	1.3.6.1.5.5.7.3.7	IPSec User
id-kp-timeStamping	1.3.6.1.5.5.7.3.8	Time Stamping
id-kp-OCSPSigning	1.3.6.1.5.5.7.3.9	OCSP Signing
</pre>

<p>
Brief description of Key Purpose ID
<p>
<table border="1">
  <tr>
    <th> Purpose OID </th> <th> Description </th>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.1 </th>
    <td> TLS Web server authentication
         <p>includes RSA or Diffie-Hellman</td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.2 </th>
    <td> TLS Web client authentication
         <p>includes RSA or fixed Diffie-Hellman</td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.3 </th>
    <td> Code signing
         <p>confirms origin/integrity of signed code</td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.4  </th>
    <td> E-mail protection
        <p>RFC 1847 multiparts with digital signature and/or encrypt </td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.5 </th>
    <td> IP Sec End system </td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.6 </th>
    <td> IP Sec tunnel</td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.7 </th>
    <td> IP Sec user </td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.8 </th>
    <td> Timestamping
         <p>confirms date/time when data were received by timestamp server </td>
  </tr>
  <tr>
    <th> 1.3.6.1.5.5.7.3.9</th>
    <td> OCSP Signing  </td>
  </tr>
</table>

<p>
Usage.<br>
<p>
set key purpose id.
<pre>
  Extension ext = new ExtKeyUsage();

  ((ExtKeyUsage)ext).addUsage(ExtKeyUsage.TIME_STAMPING);
  ((ExtKeyUsage)ext).addUsage(ExtKeyUsage.OCSP_SIGNING);
</pre>


get key purpose id
<pre>
  Extension ext = new ExtKeyUsage(public-certificate-object.getExtension("2.5.29.37"));

  ((ExtKeyUsage)ext).isProperUsage(ExtKeyUsage.TIME_STAMPING);

</pre>

load from a value string.
<br>
the value is a list of key purpose IDs separated by whitespace or commas.
<br>
each entry may be
<ul>
 <li> a key purpose ID OID.
 <li> IANA("1.3.6.1.5.5.7.3.x")
      any OID("anyExtendedKeyUsage")
      others(other OID)
</ul>


</p>


@see com.lordara.x509.extensions.SettableExtension
*/
public class ExtKeyUsage extends Extension implements SettableExtension {

    /** Extension OID String */
    public static final String OID = "2.5.29.37";

    /** server authentication */
    public static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
    /** client authentication */
    public static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
    /** code signing */
    public static final String CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
    /** e-mail protection */
    public static final String EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
    /** IP Sec End system */
    public static final String IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5";
    /** IP Sec Tunnel */
    public static final String IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";
    /** IP Sec User */
    public static final String IPSEC_USER = "1.3.6.1.5.5.7.3.7";
    /** Time Stamping */
    public static final String TIME_STAMPING = "1.3.6.1.5.5.7.3.8";
    /** OCSP Signing */
    public static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";

    /** any extended key usage. 2.5.29.37.0 */
    public static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";


    /** any extended key usage. 2.5.29.37.0. see ExtKeyUsage */
    public static final ASN1OID anyExtendedKeyUsage = new ASN1OID(ANY_EXTENDED_KEY_USAGE);

    /**
     * Purpose OIDs in the order added or decoded. Encoding and printing follow this order, and an
     * OID added twice appears twice here.
     */
    private Vector ids             = new Vector();   // internal
    /**
     * Index of the same OIDs keyed by get(), so the isProperUsage checks need no scan of ids. The
     * String overload looks keys up with the dotted OID string, and a repeated OID keeps a single
     * entry.
     */
    private Hashtable lookup       = new Hashtable();// internal

    /** default constructor. extension is not criticial. */
    public ExtKeyUsage() { this(false); }

    /** constructor */
    public ExtKeyUsage(boolean critical) {
        super();
        setExtensionID(OID);
        setCritical(critical);
    }

    /**
    Constructor for internal use.
    */
    public ExtKeyUsage(byte[] value) throws ASN1Exception {
        // Starts from the non-critical default; the byte value carries no criticality.
        this();
        try {
            // Cloning keeps later changes to the caller's array out of extVal. A null value fails
            // here with NullPointerException, which is rethrown as is.
            extVal = (byte[])value.clone();
            decodeExtValue0();
        } catch (Throwable t) {
            // rethrow never returns, so this throw only tells the compiler the block ends here.
            // ASN1Exception and any other throwable reach the caller unchanged.
            throw rethrow(t);
        }
    }

    /** checks if this key is permitted to be used for this purpose. */
    public boolean isProperUsage(ASN1OID keyPurposeID) {
        if (lookup.get(keyPurposeID.get()) != null)
            return true;
        else
            return false;
    }

    /** checks if this key is permitted to be used for this purpose. */
    public boolean isProperUsage(String keyPurposeID) {
        String id = keyPurposeID;
        // A non-OID argument is treated as a name. A name with no dictionary entry is answered
        // with false rather than with an error.
        if (ASN1OID.isOID(id) == false) {
            id = OIDDictionary.getOIDbyName(keyPurposeID);
            if (id == null) return false;
        }

        if (lookup.get(id) != null)
            return true;
        else
            return false;
    }

    /**
    is extension contains anyKeyUsage oid ?
    */
    public boolean containsAnyExtendedKeyUsage() {
        // Only an entry equal to 2.5.29.37.0 counts; other purposes in the list don't stand in for
        // it.
        if (lookup.get(anyExtendedKeyUsage.get()) != null)
            return true;
        else
            return false;
    }

    /**
    add key usage.
    @param keyPurposeID new purpose id
    */
    public void addUsage(ASN1OID keyPurposeID) {
        // The given object is stored as is, not copied.
        ids.addElement(keyPurposeID);
        lookup.put(keyPurposeID.get(), keyPurposeID);
    }


    /**
    add key usage.
    @param keyPurposeID new purpose id
    */
    public void addUsage(String keyPurposeID) {
        String id = keyPurposeID;
        // Names are resolved through OIDDictionary. Unlike isProperUsage, an unknown name is an
        // error here, thrown before anything is changed.
        if (ASN1OID.isOID(id) == false) {
            id = OIDDictionary.getOIDbyName(keyPurposeID);
            if (id == null) {
                throw new IllegalArgumentException("Invalid Object Identifier : "+keyPurposeID);
            }
        }

        modified = true;

        addUsage(new ASN1OID(id));
    }

    /**
    encode extension value.
    */
    protected void encodeExtValue() throws ASN1Exception {

        DEREncoder enc = new DEREncoder();

        // Elements are written in the order of ids.
        int id = enc.encodeSequenceOf();         // begin seq
        Enumeration e = ids.elements();          // getlist
        for (;e.hasMoreElements();) {
            ASN1OID i = (ASN1OID)e.nextElement();// target oid
            enc.encodeObjectIdentifier(i);       // encode oid
        }
        enc.endOf(id);                           // end seq

        extVal = enc.toByteArray();
    }

    /**
    decode extension value.
    */
    protected void decodeExtValue() throws ASN1Exception {
        DERDecoder dec = new DERDecoder(extVal);

        // Clearing ids lets a second decode replace the list instead of appending to it.
        ids.removeAllElements();

        int id = dec.decodeSequenceOf();        // begin seq
        while (dec.endOf(id) == false) {
            ASN1OID i = dec.decodeObjectIdentifier();
            ids.addElement(i);
            lookup.put(i.get(), i);
        }
    }

    /**
    when this method returns true, extension will not be
    included to extensions. otherwise extension will be included.
    WARNING : when value omitted, extCritical will be ignored
    */
    protected boolean shouldOmitted() {
        // The syntax is SEQUENCE SIZE (1..MAX), so an empty list cannot form a valid value. The
        // extension is left out instead, and its criticality with it.
        if (ids.size() == 0) return true;
        return false;
    }

    //
    // SettableExtension methods
    //

    /**
    load extension from information.
    You're requested to load
    <li> extension criticality.
    <li> extension value
    */
    public boolean loadExtension(boolean critical, String info, X509Certificate caCert) {

        // Criticality is set first, even when the call then returns false.
        setCritical(critical);

        // Whitespace and commas all separate entries, and runs of them give no empty tokens. For
        // example, "1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.8" yields two usages.
        StringTokenizer st = new StringTokenizer(info, "\t\n\r\f, ");

        while (st.hasMoreTokens()) {
            String p = st.nextToken(); // get next token
            if (ASN1OID.isOID(p) == false) {
                // Names without a dictionary entry are dropped silently, so a value made only of
                // unknown names ends in false, not an exception.
                p = OIDDictionary.getOIDbyName(p);
                    // skip names without an entry.
                if (p == null) continue;
            }

            // p is an OID by now, so addUsage will not throw on it; it also sets modified.
            addUsage(p);
        }

        // Usages added by earlier calls count too, since ids is not cleared here.
        if (ids.size() <= 0) return false; // no key usage specified.

        return true;
    }

    //
    // Printable methods
    //

    /**
    you can convert information to string.
    */
    public void toString(StringBuffer buf, int indent) {

        indent(buf, indent);    // print indents
        buf.append("X509v3 Extended Key Usage:");	// print extension name
        if (critical) {
            buf.append(" critical");  // if critical print "critical"
        }
        buf.append('\n');
        indent(buf, indent+1);

        if (ids.size() != 0) {
            for(int i=0; i<ids.size(); i++) {
                ASN1OID oid = (ASN1OID)ids.elementAt(i);

                // Entries are joined with ", ", and the last one gets no separator.
                buf.append(oid.getName());
                if (i<ids.size() - 1) {
                    buf.append(',');
                    buf.append(' ');
                }
            }
        } else {
            // Shown when ids is empty, the same state in which the extension is omitted.
            buf.append("<empty>");
        }
        buf.append('\n');
    }

    /** rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass without
        // being declared. The cast is erased, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
