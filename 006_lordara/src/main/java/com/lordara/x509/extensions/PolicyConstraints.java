package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;

/**
 * A class that represents "Policy Constraints" extension.
 * It is defined as follow by RFC3280.
 * <pre>
 *        id-ce-policyConstraints OBJECT IDENTIFIER ::=  { id-ce 36 }
 *
 *        PolicyConstraints ::= SEQUENCE {
 *        requireExplicitPolicy           [0] SkipCerts OPTIONAL,
 *        inhibitPolicyMapping            [1] SkipCerts OPTIONAL }
 *
 *        SkipCerts ::= INTEGER (0..MAX)
 * </pre>
 * <p>
 * This extension may, at most, be marked critical.
 * <p>
 * This extension can be used in CA certificates. It is to indicate
 * at least one of the policy identifiers shall be present from the
 * first certificate in order to process all the certificates in a
 * certification path.
 * And this extension is also to inhibiting the mapping from issuer
 * domain policies to subject domain policies.
 */
public class PolicyConstraints
    extends Extension
    implements SettableExtension
{
    /** OID of the extension. */
    public static final String OID = "2.5.29.36";

    /* The require-explicit-policy skip-certs. */
    private int reqExpPol = -1;

    /* The inhibit-policy-mapping skip-certs. */
    private int inPolMap = -1;


    public PolicyConstraints()
    {
        // A new extension is non-critical. A value of -1 in either field means the field is
        // absent.
        setExtensionID(PolicyConstraints.OID);
        setCritical(false);
        reqExpPol = -1;
        inPolMap = -1;
    }


    public PolicyConstraints(int skipRequire, int skipInhibit)
    {
        this();
        // Values are stored as given. Any negative value counts as absent when encoding and is
        // reported as -1 by the getters.
        reqExpPol = skipRequire;
        inPolMap = skipInhibit;
        modified = true;
    }


    /**
     * Initialize this extension and fill it with DER encoded bytes
     * contained in the passed byte array.
     *
     * @param  val                   the byte array that contains
     *                               an PolicyConstraints extension value.
     * @throws ASN1Exception         if an encoding error occurs.
     * @throws CertificateException  if the actual extension value
     *                               has invalid ASN.1 notation.
     */
    public PolicyConstraints(byte[] val)
        throws ASN1Exception
    {
        this();
        try
        {
            extVal = (byte[]) val.clone();
            decodeExtValue0();
        }
        catch (Throwable t)
        {
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Sets the "require-explicit-policy" skip-certs value.
     */
    public void setRequireExplicitPolicy(int skipCerts)
    {
        modified = true;
        reqExpPol = skipCerts;
    }


    /**
     * Sets the "inhibit-policy-mapping" skip-certs value.
     */
    public void setInhibitPolicyMapping(int skipCerts)
    {
        modified = true;
        inPolMap = skipCerts;
    }


    /**
     * Get the "require-explicit-policy" skip-certs value.
     *
     * @return  -1 if the "require-explicit-policy" field of
     *          this extension is invalid.
     */
    public int getRequireExplicitPolicy()
    {
        // Every negative value is reported as -1, e.g. a stored -5 returns -1.
        return ((reqExpPol < 0) ? -1 : reqExpPol);
    }


    public int getInhibitPolicyMapping()
    {
        return ((inPolMap < 0) ? -1 : inPolMap);
    }


    protected void encodeExtValue()
        throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        int id = enc.encodeSequence();
        {
            // Only non-negative values are written, because SkipCerts is INTEGER (0..MAX). A
            // negative field is left out.
            if (reqExpPol >= 0)
            {
                enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
                enc.encodeInteger(reqExpPol);
            }
            if (inPolMap >= 0)
            {
                enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
                enc.encodeInteger(inPolMap);
            }
        }
        enc.endOf(id);
        extVal = enc.toByteArray();
    }


    protected void decodeExtValue()
        throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
        int id = dec.decodeSequence();
        {
            // An absent field is reset to -1, so decoding into an instance that was already used
            // does not keep an old value.
            if (dec.nextIsOptional(ASN1Tag.makeContextTag(0)))
            {
                reqExpPol = -1;
            }
            else
            {
                dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
                reqExpPol = dec.decodeIntegerAsInt();
            }

            if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)))
            {
                inPolMap = -1;
            }
            else
            {
                dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
                inPolMap = dec.decodeIntegerAsInt();
            }
        }
        dec.endOf(id);
    }

    protected boolean shouldOmitted()
    {
        // With both fields absent the extension is not encoded.
        return (reqExpPol < 0 && inPolMap < 0);
    }


    /**
     * Only the critical flag is taken. rawValue and caCert are not used, and the result is always
     * true.
     */
    public boolean loadExtension(boolean critical, String rawValue, X509Certificate caCert)
    {
        setCritical(critical);
        return (true);
    }


    public void toString(StringBuffer buf, int indent)
    {
        indent(buf, indent);
        buf.append("X509v3 Policy Constraints:");
        if (critical)
        {
            buf.append(" critical");
        }
        buf.append('\n');

        // This case prints "<empty>"; the two blocks below then print nothing, since both fields
        // are negative.
        if (reqExpPol < 0 && inPolMap < 0)
        {
            indent(buf, indent + 1);
            buf.append("<empty>\n");
        }

        if (reqExpPol >= 0)
        {
            indent(buf, indent + 1);
            buf.append("Require Explicit Policy : ").append(reqExpPol).append('\n');
        }

        if (inPolMap >= 0)
        {
            indent(buf, indent + 1);
            buf.append("Inhibit Policy Mapping : ").append(inPolMap).append('\n');
        }
    }


    /* Passes checked exceptions through without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
        throws T
    {
        throw (T) thrown;
    }

}
