package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents X509v3 extension, Issuing Distribution Point(IDP).
 * 
 * Its OID is 2.5.29.28.
 * <p>
 * The <i>IssuingDistributionPoint</i> is a CRL extension that identifies
 * the CRL distribution point and scope for a particular CRL, and it
 * indicates whether the CRL covers revocation for end entity certificates
 * only, CA certificates only, attribute certificates only, or a limited
 * set of reason codes.
 * </p>
 * <pre>
 * IssuingDistPoint ::= SEQUENCE {
 *          distributionPoint          [0] DistributionPointName OPTIONAL,
 *          onlyContainsUserCerts      [1] BOOLEAN DEFAULT FALSE,
 *          onlyContainsCACerts        [2] BOOLEAN DEFAULT FALSE,
 *          onlySomeReasons            [3] ReasonFlags OPTIONAL,
 *          indirectCRL                [4] BOOLEAN DEFAULT FALSE,
 *          onlyContainsAttributeCerts [5] BOOLEAN DEFAULT FALSE }
 * </pre>
 * 
 */
public class IssuingDistPoint extends Extension
    implements MultiValueExtension
{

    /**
     * IssuingDistPoint extension OID string.
     */
    public static final String OID = "2.5.29.28";

    /**
     * A null or false field means the field is absent. encodeExtValue writes only the others,
     * since DER leaves out values equal to their DEFAULT.
     */
    private DistributionPointName distPoint = null;
    private boolean onlyUserCert = false;
    private boolean onlyCACert = false;
    private ReasonFlags reasons = null;
    private boolean indirect = false;
    private boolean onlyAttributeCert = false;


    /**
     * Constructs a new IssuingDistPoint object
     * with default values.
     * 
     */
    public IssuingDistPoint() {
        this.setExtensionID(OID);
        // Defaults to critical, whereas IssuerAltName and InvalidityDate default to non-critical.
        this.setCritical(true);
    }


    /**
     * Constructs a new IssuingDistPoint object with
     * given extension value.
     * 
     * @param value  DER-encoded extension value.
     * @exception com.lordara.asn1.ASN1Exception  On decoding(parsing) errors.
     * 
     */
    public IssuingDistPoint(byte[] value)
        throws ASN1Exception
    {
        this();
        this.extVal = (byte[]) value.clone();
        this.decodeExtValue0();
    }


    /**
     * Sets whether the CRL is limited to containing
     * user certiifcates only or not.
     * 
     * @param status  If the CRL is limited to containing
     *                user certificates only, then set 'true'.
     */
    public void setContainUserCert(boolean status) {
        modified = true;
        onlyUserCert = status;
    }


    /**
     * Sets whether the CRL is limited to containing
     * CA certiifcates only or not.
     * 
     * @param status  If the CRL is limited to containing
     *                CA certificates only, then set 'true'.
     */
    public void setContainCACert(boolean status) {
        modified = true;
        onlyCACert = status;
    }


    /**
     * Sets whether the CRL is allowed to contain certificates
     * from the other CAs or not.
     * 
     * @param status  If the CRL is allowed to contain certificates
     *                from the other CAs. then set 'true'. Otherwise
     *                the CRL can only contain certificates from the
     *                issuer.
     */
    public void setIndirect(boolean status) {
        modified = true;
        indirect = status;
    }


    /**
     * Sets a revocation reason.
     * 
     * @param reason  Revocation reason to be added. Options are defined
     *                in the ReasonFlags class.
     * @see com.lordara.x509.extensions.ReasonFlags
     */
    public void setReason(int reason) {
        modified = true;
        // ReasonFlags is created on first use. Until then every reason is treated as covered.
        if (reasons == null)
            reasons = new ReasonFlags();
        reasons.set(reason);
    }


    /**
     * Unsets a revocation reason.
     * 
     * @param reason  Revocation reason to be removed. Options are defined
     *                in the ReasonFlags class.
     * @see com.lordara.x509.extensions.ReasonFlags
     */
    public void unsetReason(int reason) {
        modified = true;
        // Even an unset creates the flags. onlySomeReasons is then encoded and shouldOmitted
        // returns false, although no reason may be set.
        if (reasons == null)
            reasons = new ReasonFlags();
        reasons.unset(reason);
    }


    /**
     * Adds a distribution point to the full name of the
     * <i>DistributionPointName</i> field.
     * <p>
     * Note: even if a distirbution point is not set,
     * it is permitted only if it contains some kind of
     * informations like 'only user certs CRL' or 'indirect CRL'.
     * </p>
     * 
     * @param dp  DistributionPoint(URI or CRL Issuer) to be added.
     */
    public void addDistPoint(GeneralName dp) {
        modified = true;
        if (distPoint == null)
            distPoint = new DistributionPointName();
        distPoint.fullName.add(dp);
    }


    /**
     * Clears the previously added distribution points completely.
     * 
     */
    public void clearDistPoint() {
        modified = true;
        // distPoint stays non-null, so containDistPoint stays true and an empty [0] full name is
        // still encoded.
        if (distPoint != null)
            distPoint.fullName.clear();
    }


    /**
     * Returns the number of stored distribution points.
     * 
     */
    public int sizeDistPoint() {
        if (distPoint == null)
            return 0;
        return distPoint.fullName.size();
    }


    /**
     * Return an enumeration of stored distribution points.
     * @see #addDistPoint(GeneralName)
     */
    public Enumeration elementDistPoint() {
        // Returns an empty enumeration rather than null when no point exists.
        if (distPoint == null)
            return new Vector().elements();
        return distPoint.fullName.elements();
    }


    /**
     * Returns whether the stored distribution point is full name
     * type or not.
     * 
     */
    public boolean containsFullName() {
        // choice tag 0: full name
        if (distPoint != null && distPoint.choiceTag == 0)
            return true;
        else
            return false;
    }


    /**
     * Returns the stored full name type distribution point.
     * 
     */
    public GeneralNames getFullName() {
        // choice tag 1: name relative to the CRL issuer
        if (distPoint == null || distPoint.choiceTag == 1)
            return null;
        else
            return distPoint.fullName;
    }


    /**
     * Returns the stored RDN type distribution points which is
     * relative to the CRL Issuer field.
     * 
     */
    public RDN getRDN() {
        if (distPoint == null || distPoint.choiceTag == 0)
            return null;
        else
            return distPoint.nameRelativeToIssuer;
    }


    /**
     * Returns whether there is a distributioin point or not.
     * 
     */
    public boolean containDistPoint() {
        if (distPoint != null)
            return true;
        else
            return false;
    }


    /**
     * Returns whether the CRL is limited to containing
     * user certiifcates only or not.
     * 
     */
    public boolean containOnlyUserCert() {
        return onlyUserCert;
    }


    /**
     * Returns whether the CRL is limited to containing
     * CA certiifcates only or not.
     * 
     */
    public boolean containOnlyCACert() {
        return onlyCACert;
    }


    /**
     * Returns whether the CRL is limited to containing
     * Attribute certiifcates only or not.
     * 
     */
    public boolean containOnlyAttributeCert() {
        return onlyAttributeCert;
    }


    /**
     * Returns whether the CRL is allowed to contain certificates
     * from the other CAs or not.
     * 
     */
    public boolean isIndirect() {
        return indirect;
    }


    /**
     * Returns whether the CRL for a particular combination of
     * reason code is acceptable or not.
     * 
     * @param reason  Revocation reason to be checked.
     *                Options are defined in the ReasonFlags class.
     * @see com.lordara.x509.extensions.ReasonFlags
     */
    public boolean containReason(int reason) {
        // No onlySomeReasons field means the CRL covers every reason, so any reason is accepted.
        if (reasons == null)
            return true;
        else
            return reasons.isAReason(reason);
    }


    protected void encodeExtValue()throws com.lordara.asn1.ASN1Exception {
        DEREncoder der = new DEREncoder();
        int seqMark;
        int mark;

        // Fields must be written in tag order 0 to 5, matching the SEQUENCE definition and the
        // order decodeExtValue reads them.
        seqMark = der.encodeSequence();

        if (distPoint != null) {
            // DistributionPointName is a CHOICE, and a tagged CHOICE must be explicitly tagged, so
            // [0] wraps its own tag instead of replacing it.
            mark = der.encodeExplicit(ASN1Tag.makeContextTag(0));
            distPoint.encode(der);
            der.endOf(mark);
        }

        if (onlyUserCert) {
            // Replaces the universal BOOLEAN tag with [1]. Only true is written, since false is
            // the DEFAULT.
            der.nextIsImplicit(ASN1Tag.makeContextTag(1));
            der.encodeBoolean(onlyUserCert);
        }

        if (onlyCACert) {
            der.nextIsImplicit(ASN1Tag.makeContextTag(2));
            der.encodeBoolean(onlyCACert);
        }

        if (reasons != null) {
            // Written whenever reasons is non-null, even if it holds no bits.
            der.nextIsImplicit(ASN1Tag.makeContextTag(3));
            reasons.encode(der);
        }

        if (indirect) {
            der.nextIsImplicit(ASN1Tag.makeContextTag(4));
            der.encodeBoolean(indirect);
        }

        if (onlyAttributeCert) {
            der.nextIsImplicit(ASN1Tag.makeContextTag(5));
            der.encodeBoolean(onlyAttributeCert);
        }

        der.endOf(seqMark);

        extVal = der.toByteArray();
    }

    protected void decodeExtValue()
        throws com.lordara.asn1.ASN1Exception
    {
        DERDecoder der = new DERDecoder(extVal);
        int seqMark;
        int mark;

        seqMark = der.decodeSequence();

        // Each absent field is reset to its default, so decoding leaves nothing behind from
        // earlier state.
        if (der.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            distPoint = null;
        else {
            mark = der.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            // An existing DistributionPointName is reused and decoded into.
            if (distPoint == null)
                distPoint = new DistributionPointName();
            distPoint.decode(der);
            der.endOf(mark);
        }

        if (der.nextIsDefault(ASN1Tag.makeContextTag(1)))
            onlyUserCert = false;
        else {
            der.nextIsImplicit(ASN1Tag.makeContextTag(1));
            onlyUserCert = der.decodeBoolean();
        }

        if (der.nextIsDefault(ASN1Tag.makeContextTag(2)))
            onlyCACert = false;
        else {
            der.nextIsImplicit(ASN1Tag.makeContextTag(2));
            onlyCACert = der.decodeBoolean();
        }

        if (der.nextIsOptional(ASN1Tag.makeContextTag(3)))
            reasons = null;
        else {
            // A fresh ReasonFlags replaces any earlier one so old bits do not survive.
            reasons = new ReasonFlags();
            der.nextIsImplicit(ASN1Tag.makeContextTag(3));
            reasons.decode(der);
        }

        if (der.nextIsDefault(ASN1Tag.makeContextTag(4)))
            indirect = false;
        else {
            der.nextIsImplicit(ASN1Tag.makeContextTag(4));
            indirect = der.decodeBoolean();
        }

        if (der.nextIsDefault(ASN1Tag.makeContextTag(5)))
            onlyAttributeCert = false;
        else {
            der.nextIsImplicit(ASN1Tag.makeContextTag(5));
            onlyAttributeCert = der.decodeBoolean();
        }

        der.endOf(seqMark);
    }


    protected boolean shouldOmitted() {
        // True only when every field is absent or false. A non-null but empty reasons, or an
        // emptied distPoint, keeps the extension.
        if (   (distPoint == null)
            && (!onlyUserCert)
            && (!onlyCACert)
            && (reasons == null)
            && (!onlyAttributeCert)
            && (!indirect) )
        {
            return true;
        } else
            return false;
    }


    public boolean loadExtension(boolean critical,
                                 String oid,
                                 X509Certificate cert,
                                 String prefix,
                                 Properties prop)
    {
        String str;
        this.setCritical(critical);

        str = prop.getProperty(prefix+"onlyUserCerts");
        // Boolean.valueOf gives true only for "true" in any letter case. Any other text, or a
        // missing key, gives false.
        onlyUserCert = (str == null)?false:Boolean.valueOf(str).booleanValue();
        str = prop.getProperty(prefix+"onlyCACerts");
        onlyCACert = (str == null)?false:Boolean.valueOf(str).booleanValue();
        str = prop.getProperty(prefix+"indirect");
        indirect = (str == null)?false:Boolean.valueOf(str).booleanValue();

        // Without an onlySomeReasons key, any reasons already held are kept.
        if ((str = prop.getProperty(prefix+"onlySomeReasons")) != null) {
            reasons = new ReasonFlags();
            reasons.setReasons(str);
        }

        // Existing full names are cleared first so a reload replaces them. distPoint itself stays
        // non-null if it existed.
        if (distPoint != null)
            distPoint.fullName.clear();
        int i = 1;
        // Reads prefix+"distPoint.1", ".2" and on until the first missing index.
        while ((str = prop.getProperty(prefix+"distPoint."+i)) != null) {
            if (distPoint == null)
                distPoint = new DistributionPointName();
            GeneralName name = new GeneralName();
            name.setFromString(str);
            distPoint.fullName.add(name);
            i++;
        }

        // Returns true even when no key was found.
        return true;
    }


    public void toString(StringBuffer buf, int indent) {
        indent(buf, indent);
        buf.append("X509v3 Issuing Distribution Point:");
        if (critical)
            buf.append(" critical");
        buf.append('\n');

        if (distPoint != null) {
            indent(buf, indent+1);
            buf.append("Distribution Point:");
            buf.append('\n');
            distPoint.appendTo(buf, indent+2);
        }
        if (onlyUserCert) {
            indent(buf, indent+1);
            buf.append("Only contains user certificates\n");
        }
        if (onlyCACert) {
            indent(buf, indent+1);
            buf.append("Only contains CA certificates\n");
        }
        if ((reasons != null) && !reasons.isClean()) {
            indent(buf, indent+1);
            buf.append("Only contains following Reasons : ");
            buf.append(reasons.toString());
            buf.append('\n');
        }
        if (indirect) {
            indent(buf, indent+1);
            buf.append("Indirect CRL\n");
        }
        if (onlyAttributeCert) {
            indent(buf, indent+1);
            buf.append("Only contains Attribute Certificates\n");
        }
    }
}
