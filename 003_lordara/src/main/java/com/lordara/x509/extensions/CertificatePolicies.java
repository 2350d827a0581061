package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The class represents the X.509 extension, Certificate Policies.
 *
 * @see PolicyInfo
 */
public class CertificatePolicies extends Extension
    implements MultiValueExtension {
    /**
     * OID for Certificate Policies extension.
     */
    public static final String OID = "2.5.29.32";

    /**
     * anyPolicy policy.
     * @see PolicyInfo#anyPolicy
     */
    public static final PolicyInfo anyPolicy =
        new PolicyInfo(PolicyInfo.anyPolicy);

    /**
     * Holds only PolicyInfo objects. Every read casts elements back to PolicyInfo, and add accepts
     * only that type.
     */
    private Vector policies;

    /**
     * Constructor. Creates empty CertificatePolicies.
     */
    public CertificatePolicies() {
        this.setExtensionID(OID);
        this.setCritical(false);

        policies = new Vector(); // of PolicyInfo
    }

    /**
     * Constructor. Sets the extension value to the policies decoded from
     * DER encoded octet string.
     *
     * @param extVal DER encoded certificate polices extension value.
     * @throws ASN1Exception if certificate policies decoding error occurs.
     */
    public CertificatePolicies(byte[] extVal) throws ASN1Exception {
        this();
        this.extVal = (byte[]) extVal.clone();
        decodeExtValue0();
    }

    /**
     * Adds specified policy information to the policies.
     *
     * @param info PolicyInfo to be added.
     */
    public void add(PolicyInfo info) {
        modified = true;
        policies.addElement(info);
    }

    /**
     * Removes all policy information.
     */
    public void clear() {
        modified = true;
        policies.removeAllElements();
    }

    /**
     * Returns enumeration of contained policies.
     *
     * @return Enumeration of contained policies.
     */
    public Enumeration elements() {
        return policies.elements();
    }

    /**
     * Returns number of policies.
     *
     * @return Number of policies.
     */
    public int size() {
        return policies.size();
    }

    /**
     * Returns PolicyInfo at specified index.
     *
     * @param index Index for policies.
     * @return PolicyInfo at specified index.
     */
    public PolicyInfo policyAt(int index) {
        // An out-of-range index returns null rather than throwing.
        if (index < 0 || index >= policies.size()) {
            return null;
        }

        return (PolicyInfo) policies.elementAt(index);
    }

    /**
     * Returns certificate policy OIDs.
     *
     * @return Certificate policy OIDs.
     */
    public ASN1OID[] getPolicyIDs() {
        ASN1OID[] oids = new ASN1OID[policies.size()];
        for (int i = 0; i < oids.length; i++) {
            // The index is always in range here, so policyAt never returns null inside this loop.
            oids[i] = policyAt(i).getPolicyID();
        }
        return oids;
    }

    /**
     * Returns a PolicyInfo containing the specified certificate policy ID.
     * If not contained, null is returned.
     *
     * @param policyID Certificate policy ID.
     * @return A PolicyInfo containing the specified certificate policy ID.
     */
    public PolicyInfo getPolicy(ASN1OID policyID) {
        for (int i = 0; i < policies.size(); i++) {
            PolicyInfo info = (PolicyInfo) policies.elementAt(i);
            // The first match wins, so later entries with the same policy ID are never returned.
            if (info.equals(policyID)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Checks to see whether this extension contains anyPolicy certificate
     * policy.
     *
     * @return true if this extension contains anyPolicy certificate policy,
     * otherwise, false.
     */
    public boolean containsAnyPolicy() {
        for (int i = 0; i < policies.size(); i++) {
            PolicyInfo info = (PolicyInfo) policies.elementAt(i);
            // Detection depends on PolicyInfo.equals matching the shared static anyPolicy
            // instance.
            if (info.equals(anyPolicy)) {
                return true;
            }
        }

        return false;
    }

    protected void encodeExtValue() throws ASN1Exception {
        DEREncoder encoder0 = new DEREncoder();

        // Policies are written as one SEQUENCE OF in list order. An empty list would still give an
        // empty sequence, but shouldOmitted reports that case as omittable.
        int sequence0 = encoder0.encodeSequenceOf();
        for (int i = 0; i < policies.size(); i++) {
            PolicyInfo info = (PolicyInfo) policies.elementAt(i);
            info.encode(encoder0);
        }
        encoder0.endOf(sequence0);

        extVal = encoder0.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        // The list is cleared first, so decoding replaces earlier entries instead of appending to
        // them.
        policies.removeAllElements();

        DERDecoder decoder0 = new DERDecoder(extVal);

        int sequence0 = decoder0.decodeSequenceOf();
        while (!decoder0.endOf(sequence0)) {
            PolicyInfo info = new PolicyInfo();
            info.decode(decoder0);
            policies.addElement(info);
        }
    }

    protected boolean shouldOmitted() {
        if (policies.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Interface method.
     */
    public boolean loadExtension(boolean critical, String oid,
            X509Certificate cert, String prefix,
            Properties extConfig) {
        // Keys are numbered from 1 and must be contiguous, because reading stops at the first
        // missing policyid. With prefix "cp." and keys cp.1, cp.2 and cp.4 defined, only the first
        // two are loaded. Loaded entries are appended to any already held.
        int policyCount = 1;
        // The critical flag is applied even when nothing loads and false is returned.
        this.setCritical(critical);
        while (true) {
            PolicyInfo info = new PolicyInfo();

            // policy ID.
            String propName = prefix + policyCount + ".policyid";

            String value;
            if ((value = extConfig.getProperty(propName)) == null) {
                break;
            }

            info.setPolicyID(value);

            // policy qualifier.
            propName = prefix + policyCount + ".qualifier.";
            // Qualifier keys for policy n are looked up under prefix + n + ".qualifier.", e.g.
            // "cp.1.qualifier.".
            info.loadQualifiers(propName, extConfig, info);

            // add policy information.
            policies.addElement(info);

            policyCount++;
        }

        // False means no policy is held at all, counting any entries held before this call.
        if (policies.size() <= 0) {
            return false;
        }

        return true;
    }

    /* (non-Javadoc)
     * @see com.lordara.asn1.useful.Extension#toString(java.lang.StringBuffer, int)
     */
    public void toString(StringBuffer buf, int depth) {
        indent(buf, depth);
        buf.append("X509v3 Certificate Policies:");
        if (critical) {
            buf.append(" critical");
        }
        buf.append('\n');

        if (shouldOmitted()) {
            indent(buf, depth + 1);
            buf.append("<empty>\n");
        } else {
            PolicyInfo info = null;
            for (int i = 0; i < policies.size(); i++) {
                info = (PolicyInfo) policies.elementAt(i);
                indent(buf, depth + 1);
                buf.append("Policy Information:\n");
                info.toString(buf, depth + 2);
            }
        }
    }
}
