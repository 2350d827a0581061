package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * The extension for storing additional information of a certificate
 * policy such as CPSURI or UserNotice.
 *
 */
public class PolicyQualifier implements ASN1Type {
    /**
     * CPS and UserNotice also index qualifierOids, so they must stay 0 and 1 in the same order as
     * that array.
     */
    public final static int CPS                = 0;
    public final static int UserNotice         = 1;

    // OIDs of the qualifier types
    private final static ASN1OID[] qualifierOids = {
        new ASN1OID("1.3.6.1.5.5.7.2.1"), // CPS
        new ASN1OID("1.3.6.1.5.5.7.2.2")  // UserNotice
    };

    /**
     * -1 marks an empty qualifier. encode writes nothing while it is negative, and decode sets it
     * back to -1 for an unrecognized qualifier OID.
     */
    private int qualifierType = -1;
    private String cpsUri = null;
    private String explicitText = null;
    private String organization = null;
    private Vector noticeNumbers = new Vector();

    // tag to encode explicit text of the UserNotice
    private int[] stringTags;

    /**
     * Creates an empty <code>PolicyQualifier</code> object
     */
    public PolicyQualifier() {
        qualifierType = -1;
        // This is a one-element array so decodeAsString can write a tag back into it and encode
        // can read it later. -1 means encode picks the tag itself.
        stringTags = new int[1];
        stringTags[0] = -1;
    }

    /**
     * Sets the CPS URI.
     *
     * @param cpsUri the CPS URI to set
     *
     */
    public void setCPSURI(String cpsUri) {
        // Both setters only switch the type. Any UserNotice fields stay set, but encode and
        // toString ignore them while the type is CPS.
        this.qualifierType = CPS;
        this.cpsUri = cpsUri;
    }

    /**
     * Sets the CPS URI.
     *
     * @param url the CPS URI to set
     *
     */
    public void setCPSURI(URL url) {
        this.qualifierType = CPS;
        this.cpsUri = url.toString();
    }

    /**
     * Sets the user notice.
     *
     * @param explicitText the explicit text of the user notice.<br>
     *        It can contains print control characters.
     * @param organization the name of a users'organization
     * @param noticeNumbers the reference numbers of the notices
     *
     */
    public void setUserNotice(String explicitText, String organization,
                              Vector noticeNumbers) {
        this.qualifierType = UserNotice;

        this.explicitText =
                (explicitText==null) ? null : new String(explicitText);
        // Clearing the tag makes the next encode choose one from the new text, not reuse a tag
        // left over from an earlier decode.
        this.stringTags[0] = -1;
        this.organization =
                (organization==null) ? null : new String(organization);

        // The caller's Vector is copied element by element, so later changes to it do not reach
        // this object. A null vector leaves the list empty. Elements must be Integers, because
        // getNoticeReferences, encode and toString cast them.
        this.noticeNumbers.removeAllElements();
        if(noticeNumbers != null) {
            for(int i=0; i<noticeNumbers.size(); i++) {
                this.noticeNumbers.addElement(noticeNumbers.elementAt(i));
            }
        }
    }

    /**
     * Returns the qualifier's type.
     *
     * @return the qualifier's type. It can be <code>CPS</code> or
     *         <code>UserNotice</code>
     *
     */
    public int getQulifierInfoType() {
        return qualifierType;
    }

    /**
     * Returns the CPS URI.
     *
     * @return the CPS URI. <code>null</code> will be returned if undefined
     *
     */
    public String getCPSURI() {
        return (cpsUri==null) ? null : new String(cpsUri);
    }

    /**
     * Returns the CPS URI.
     *
     * @return the CPS URI. <code>null</code> will be returned if undefined
     * @exception MalformedURLException <code>cpsUri</code> is not a valid URL
     *
     */
    public URL getCPSURIAsURL() throws MalformedURLException {
        return (cpsUri==null) ? null : new URL(cpsUri);
    }

    /**
     * Returns the explicit text of the user notice.
     *
     * @return the explicit text. <code>null</code> will be returned if
     * undefined
     *
     */
    public String getExplicitText() {
        return (explicitText == null) ? null : new String(explicitText);
    }

    /**
     * Returns the organization name of the user notice.
     *
     * @return the organization name. <code>null</code> will be returned if
     *         undefined
     *
     */
    public String getOrganization() {
        return (organization == null) ? null : new String(organization);
    }

    /**
     * Returns the reference numbers of the notices.
     *
     * @return the reference numbers. <code>null</code> will be returned if
     *         undefined
     *
     */
    public int[] getNoticeReferences() {
        // An empty list gives null, not an empty array.
        if(noticeNumbers.size() == 0) {
            return null;
        }
        int noticeNum[] = new int[noticeNumbers.size()];
        for(int i=0; i<noticeNumbers.size(); i++) {
            noticeNum[i] = ((Integer)noticeNumbers.elementAt(i)).intValue();
        }
        return noticeNum;
    }

    /**
     * Encodes this <code>PolicyQualifier</code> object into the specified
     * encoder.
     *
     * @param encoder the <code>ASN1Encoder</code> to encode
     * @exception ASN1Exception if the encoding procedure fails
     *
     */
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        // An empty qualifier writes no bytes at all, not even an empty SEQUENCE.
        if(qualifierType < 0) { return; } // if empty

        int sq = encoder.encodeSequence();   // PolicyQualifierInfo

        // encode qualifierID (OID)
        encoder.encodeObjectIdentifier(qualifierOids[qualifierType]);

        if(qualifierType == CPS) {
            encoder.encodeIA5String(cpsUri); // encode qualifier (CPSurl)
        } else {
            int sq1 = encoder.encodeSequence(); // encode UserNotice seq.

            // The NoticeReference is written only when there is both an organization and at least
            // one number. If either is missing, neither is written.
            if(organization != null && noticeNumbers.size() > 0) {
                int sq2 = encoder.encodeSequence(); // NoticeRef. seq.
                encoder.encodeUTF8String(organization);
                int sq3 = encoder.encodeSequenceOf();
                for(int i=0; i<noticeNumbers.size(); i++) {
                    encoder.encodeInteger(
                            ((Integer)noticeNumbers.elementAt(i)).intValue());
                }
                encoder.endOf(sq3);
                encoder.endOf(sq2);
            }

            if(explicitText != null) {
                // PrintableString (19) or NumericString (18) text is
                // encoded as VisibleString (26) unless a tag is already set
                if(stringTags[0] < 0) {
                    int textTag = ASN1StringFactory.identifyStringTag(explicitText);
                    if(textTag == ASN1Tag.PRINTABLESTRING || textTag == ASN1Tag.NUMERICSTRING) {
                        stringTags[0] = 26;
                    }
                }

                // A tag chosen above stays in stringTags, so later encodes reuse it. If
                // stringTags[0] is still -1 here, encodeAsString receives -1.
                ASN1Any.encodeAsString(encoder, explicitText, stringTags[0]);
            }

            encoder.endOf(sq1);
        }

        encoder.endOf(sq);
    }

    /**
     * Sets the contents of this <code>PolicyQualifier</code> object by
     * decoding the specified <code>ASN1Decoder</code> object.
     *
     * @param decoder the <code>ASN1Decoder</code> to decode
     * @exception ASN1Exception if the decoding procedure fails
     *
     */
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        // reset data
        cpsUri = null;
        // qualifierType is not cleared with the other fields because every branch below assigns
        // it.
        explicitText = null;
        organization = null;
        noticeNumbers.removeAllElements();

        int sq = decoder.decodeSequence();
        ASN1OID oid = decoder.decodeObjectIdentifier();
        if(oid.equals(qualifierOids[CPS])) {
            qualifierType = CPS;
            cpsUri = decoder.decodeIA5String();
        } else if (oid.equals(qualifierOids[UserNotice])) {
            qualifierType = UserNotice;
            int sq1 = decoder.decodeSequence();

            // 16 is the SEQUENCE tag of the optional NoticeReference
            if(!decoder.nextIsOptional(ASN1Tag.SEQUENCE)) {
                // A false result from nextIsOptional means the NoticeReference SEQUENCE is
                // present, so it is read here.
                int sq2 = decoder.decodeSequence();
                organization = decoder.decodeUTF8String();
                int sq3 = decoder.decodeSequenceOf();
                // Integers are read until the SEQUENCE OF closes. An empty list leaves
                // noticeNumbers empty, which getNoticeReferences reports as null.
                while(!decoder.endOf(sq3)) {
                    int number = decoder.decodeIntegerAsInt();
                    noticeNumbers.addElement(new Integer(number));
                }

                decoder.endOf(sq2);
            }

            // explicitText is optional. If the UserNotice ends right after the NoticeReference, it
            // stays null. decodeAsString receives stringTags, so a later encode can reuse the tag
            // left there.
            if(!decoder.endOf(sq1)) {
                explicitText = ASN1Any.decodeAsString(decoder, stringTags);
                decoder.endOf(sq1);
            }
        } else {
            // An unrecognized qualifier is skipped, and the object is left empty so encode writes
            // nothing for it.
            qualifierType = -1;
            decoder.skipNextTag();
        }

        decoder.endOf(sq);
    }

    /**
     * Returns the string representation of the contents.
     *
     * @param buf the <code>StringBuffer</code> where the string
     *            representation is append to.
     * @param level the indentation level of the last line
     *
     */
    public void toString(StringBuffer buf, int level) {
        // Any type other than CPS, including the empty state -1, prints as a User Notice.
        if(qualifierType == CPS) {
            StringUtil.indent(buf, level);
            buf.append("CPS : ");
            buf.append(cpsUri);
            buf.append('\n');
        } else {
            StringUtil.indent(buf, level);
            buf.append("User Notice :\n");

            if(organization != null) {
                StringUtil.indent(buf, level+1);
                buf.append("Organization : ");
                buf.append(organization);
                buf.append('\n');

                // Notice numbers are printed only under an organization. encode also writes them
                // only together with an organization.
                if(noticeNumbers.size() > 0) {
                    StringUtil.indent(buf, level+1);
                    buf.append("Notice Numbers : ");
                    for(int i=0; i<noticeNumbers.size(); i++) {
                        int number =
                            ((Integer)noticeNumbers.elementAt(i)).intValue();
                        buf.append(Integer.toString(number));
                        if(i<noticeNumbers.size()-1) {
                            buf.append(", ");
                        }
                    }
                    buf.append('\n');
                }
            }

            if(explicitText != null) {
                StringUtil.indent(buf, level+1);
                buf.append("Explicit Text : ");
                buf.append(explicitText);
                buf.append('\n');
            }
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(80);
        toString(sb, 0);
        return new String(sb);
    }
}
