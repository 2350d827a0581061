package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

/**
 * A DistributionPoint SEQUENCE with three optional fields. Each field counts as absent when it is
 * null, or when crlIssuer is empty.
 */
public class DistPoint extends ASN1Object {

    // choiceTag: 0 = full name, 1 = name relative to issuer
    private DistributionPointName distPointName = null;

    /**
     * Null means the reasons field is absent. isAReason treats an absent field as covering every
     * reason.
     */
    private ReasonFlags reasons = null;

    // GeneralNames
    private GeneralNames crlIssuer = new GeneralNames();

    /**
     * Constructor. Creates an empty DistributionPoint object.
     */
    public DistPoint() {
    }

    /**
     * Set a reason for suspension.
     *
     * @param index Reason to be set.
     */
    public void setReason(int index) {
        modified = true;
        // Create a reasonFlags object when the object isn't created.
        if (reasons == null) {
            // The flags are created on first use. unsetReason does the same, so after any unset
            // the reasons field is non-null and gets encoded even if no bit is set.
            reasons = new ReasonFlags();
        }

        reasons.set(index);
    }

    /**
     * Unset a reason for suspension.
     *
     * @param index Reason to be unset.
     */
    public void unsetReason(int index) {
        modified = true;
        if (reasons == null) {
            reasons = new ReasonFlags();
        }

        reasons.unset(index);
    }

    /**
     * Set reasons for suspension according to the given list of reasons.
     *
     * @param reasonList Reason list.
     *
     * @see ReasonFlags#setReasons(java.lang.String)
     */
    public void setReasons(String reasonList) {
        modified = true;
        if (reasons == null) {
            reasons = new ReasonFlags();
        }

        reasons.setReasons(reasonList);
    }

    /**
     * Check whether the specified reason type is a reason for suspension or not.
     *
     * @param reason Reason type to be checked.
     * @return true If is a reason for suspension, otherwise false.
     */
    public boolean isAReason(int reason) {
        if (reasons == null) {
            // With no reasons field, the point serves all reasons, so every reason returns true.
            return true;
        }

        return reasons.isAReason(reason);
    }

    /**
     * Add a issuer name for issuing CRL in distribution point.
     *
     * @param issuer Issuer name.
     */
    public void addIssuer(String issuer) {
        modified = true;
        GeneralName issuerName = new GeneralName();
        issuerName.setFromString(issuer);
        crlIssuer.add(issuerName);
    }

    /**
     * Add a issuer name for issuing CRL in distribution point.
     *
     * @param name Name object contains issuer name.
     */
    public void addIssuer(Name name) {
        modified = true;
        GeneralName issuerName = new GeneralName(name);
        crlIssuer.add(issuerName);
    }

    /**
     * Add distribution point URIs.
     *
     * @param uris Array of distribution point URIs to be added.
     */
    public void addDistPointURI(String[] uris) {
        for (int i = 0; i < uris.length; i++) {
            addDistPointURI(uris[i]);
        }
    }

    /**
     * Add distribution point URI.
     *
     * @param uri URL typed distribution point URI to be added.
     */
    public void addDistPointURI(String uri) {
        modified = true;
        GeneralName dpName = new GeneralName();
        // 6 is the uniformResourceIdentifier choice of GeneralName.
        dpName.set(6, uri);

        if (distPointName == null) {
            distPointName = new DistributionPointName();
        }
        distPointName.fullName.add(dpName);
        // Choosing fullName makes getRDN return null, though an RDN set earlier is kept in the
        // object.
        distPointName.choiceTag = 0;
    }

    public void addDistPointName(String dirName) {
        modified = true;
        GeneralName fullName = new GeneralName();
        // 4 is the directoryName choice of GeneralName.
        fullName.set(4, dirName);

        if (distPointName == null) {
            distPointName = new DistributionPointName();
        }
        distPointName.fullName.add(fullName);
        distPointName.choiceTag = 0;
    }

    public void setDistPointRDN(String rdn) throws IllegalArgumentException {
        modified = true;
        if (distPointName == null) {
            distPointName = new DistributionPointName();
        }
        // modified is already set and the name object created before this call, even if it throws
        // IllegalArgumentException.
        distPointName.nameRelativeToIssuer.set(rdn);
        // Choosing the relative name makes getFullName return null, though names added earlier
        // stay in fullName.
        distPointName.choiceTag = 1;
    }

    /**
     * Get distribution issuer names.
     *
     * @return Distribution issuer names.
     */
    public GeneralNames getIssuer() {
        return crlIssuer;
    }

    /**
     * Check whether DistributionPointName contains a fullName value or not.
     *
     * @return true if the full name choice is set.
     */
    public boolean containsFullName() {
        if (distPointName != null
                && distPointName.choiceTag == 0) {
            return true;
        }

        return false;
    }

    /**
     * Get the full name of distribution points.
     *
     * @return Names of full name option. If choice option is not set, null is
     * returned.
     */
    public GeneralNames getFullName() {
        if (distPointName == null
                || distPointName.choiceTag == 1) {
            return null;
        }

        return distPointName.fullName;
    }

    /**
     * Get the name relative to issuer.
     *
     * @return RDN of nameToRelativeIssuer option.
     */
    public RDN getRDN() {
        if (distPointName == null ||
                distPointName.choiceTag == 0) {
            return null;
        }

        return distPointName.nameRelativeToIssuer;
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        // Start to encode sequence.
        int sequence0 = encoder.encodeSequence();

        // encode distributionPoint fields.
        if (distPointName != null) {
            // Field [0], constructed (0xa0), is explicitly tagged around the name. Fields must be
            // written in the order 0, 1, 2 that decode reads them.
            int explicit0 =
                encoder.encodeExplicit(0xa0);
            distPointName.encode(encoder);
            encoder.endOf(explicit0);
        }

        // encode reason module.
        if (reasons != null) {
            // Field [1], primitive (0x81), is implicitly tagged, so this tag replaces the BIT
            // STRING tag of the flags.
            encoder.nextIsImplicit(0x81);
            reasons.encode(encoder);
        }

        // crlIssuer GeneralNames module. (option)
        if (crlIssuer.size() > 0) {
            // Field [2], constructed (0xa2), is implicitly tagged, so this tag replaces the
            // SEQUENCE tag of GeneralNames.
            encoder.nextIsImplicit(0xa2);
            crlIssuer.encode(encoder);
        }

        encoder.endOf(sequence0);
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        int sequence0 = decoder.decodeSequence();

        // When nextIsOptional returns true, the field is treated as absent.
        if (decoder.nextIsOptional(0xa0)) {
            distPointName = null;
        } else {
            distPointName = new DistributionPointName();
            int explicit0 = decoder.decodeExplicit(0xa0);
            distPointName.decode(decoder);
            decoder.endOf(explicit0);
        }

        if (decoder.nextIsOptional(0x81)) {
            reasons = null;
        } else {
            reasons = new ReasonFlags();
            decoder.nextIsImplicit(0x81);
            reasons.decode(decoder);
        }

        if (decoder.nextIsOptional(0xa2)) {
            // Clearing removes issuers left over from earlier use of this object when the field is
            // absent in the input.
            crlIssuer.clear();
        } else {
            decoder.nextIsImplicit(0xa2);
            crlIssuer.decode(decoder);
        }

        decoder.endOf(sequence0);
    }

    protected boolean shouldOmitted() {
        // All three fields absent means the point would encode as an empty SEQUENCE.
        if (distPointName == null
                && reasons == null
                && crlIssuer.size() == 0) {
            return true;
        }

        return false;
    }

    public void toString(StringBuffer buf, int depth) {
        // distribution point name:
        if (distPointName != null) {
            StringUtil.indent(buf, depth);
            buf.append("Distribution Point Name:\n");
            distPointName.appendTo(buf, depth + 1);
        }

        // reason:
        if (reasons != null && !reasons.isClean()) {
            StringUtil.indent(buf, depth);
            buf.append("Reasons :\n");
            StringUtil.indent(buf, depth + 1);
            buf.append(reasons.toString());
            buf.append('\n');
        }

        // CRL Issuer.
        if (crlIssuer.size() > 0) {
            StringUtil.indent(buf, depth);
            buf.append("CRL Issuer :\n");
            crlIssuer.toString(buf, depth + 1, true);
        }
    }

    public String toString() {
        // 40 is only the initial capacity; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(40);
        toString(buf, 0);

        return new String(buf);
    }
}
