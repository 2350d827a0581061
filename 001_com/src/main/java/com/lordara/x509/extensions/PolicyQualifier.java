/*
 * Holds one certificate policy qualifier and converts it to and from its ASN.1 form. The qualifier
 * is either a CPS pointer URI or a user notice with an optional organization, notice numbers and
 * explicit text. A setter picks the variant by storing CPS or UserNotice in selected, and encode
 * writes the matching OID from oids followed by that variant's value. decode resets the value
 * fields and then reads the OID to choose the variant, so one instance can be reused across
 * decodes. The expTxtTag slot carries the explicit text's string tag from decoding to encoding.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class PolicyQualifier implements ASN1Type
{
    /**
     * Starts with no variant chosen (-1), and in that state encode writes nothing. The tag slot
     * starts at -1, which makes encode identify a string type itself.
     */
    public PolicyQualifier()
    {
        selected   = -1;
        expTxtTag = new int[1];
        expTxtTag[0] = -1;
    }



    // accessor

    public void setCPSURI(String uri)
    {
        selected = CPS;
        cpsuri = uri;
    }
    public void setCPSURI(URL uri)
    {
        selected = CPS;
        cpsuri = uri.toString();
    }


    /**
     * Elements of arr must be Integer objects, because getNoticeReferences, encode and toString
     * cast each one to Integer. The numbers are copied element by element, so later changes to arr
     * do not reach this qualifier. The tag is reset so encode picks a string type for the new
     * text.
     */
    public void setUserNotice(String expText, String org, Vector arr)
    {
        selected = UserNotice;
        explicitText = (expText == null)? null : (new String(expText));
        expTxtTag[0] = -1;
        this.org     = (org == null)? null : (new String(org));
        noticeNums.removeAllElements();
        if( arr != null ){
            for(int i=0; i<arr.size(); i++){
                noticeNums.addElement(arr.elementAt(i));
            }
        }
    }


    /**
     * Returns CPS or UserNotice, or -1 when nothing was set or the decoded OID was neither known
     * type.
     */
    public int getQulifierInfoType() { return selected; }
    public String getCPSURI()
    {
        if( cpsuri == null ) return null;
        return new String(cpsuri);
    }
    public URL getCPSURIAsURL() throws MalformedURLException
    {
        if( cpsuri == null ) return null;
        return new URL(cpsuri);
    }
    public String getExplicitText()
    {
        if( explicitText == null ) return null;
        return new String(explicitText);
    }
    public String getOrganization()
    {
        if( org == null ) return null;
        return new String(org);
    }
    /**
     * Returns null rather than an empty array when no numbers are held.
     */
    public int[] getNoticeReferences()
    {
        if( noticeNums.size() == 0 ) return null;
        int[] ret = new int[noticeNums.size()];
        for(int i=0; i<noticeNums.size(); i++){
            Integer n = (Integer)noticeNums.elementAt(i);
            ret[i] = n.intValue();
        }
        return ret;
    }

    // overriden

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        if( selected < 0 ) return;
        int seq = enc.encodeSequence();
        enc.encodeObjectIdentifier(oids[selected]);
        if( selected == CPS ){
            enc.encodeIA5String(cpsuri);
        }
        else{ // UserNotice
            int unseq = enc.encodeSequence();
            // The notice reference is written only when the organization and at least one number
            // are both present. An organization without numbers is left out of the output.
            if( (org != null) && (noticeNums.size() > 0) ){
                int nrseq = enc.encodeSequence();
                enc.encodeUTF8String(org);
                int nnseq = enc.encodeSequenceOf();
                for(int i=0; i<noticeNums.size(); i++){
                    Integer n = (Integer)noticeNums.elementAt(i);
                    enc.encodeInteger(n.intValue());
                }
                enc.endOf(nnseq);
                enc.endOf(nrseq);
            }
            if( explicitText != null ){
                // The chosen VisibleString tag is stored, so later encodes reuse it. For other
                // identified types the slot stays -1 and the check runs again on the next encode.
                if( expTxtTag[0] < 0 ) {
                    int t = ASN1StringFactory.identifyStringTag(explicitText);
                    // PrintableString or NumericString is written as VisibleString
                    if( t == 19 || t == 18 ) {
                        expTxtTag[0] = 26;
                    }
                }
                ASN1Any.encodeAsString(enc, explicitText, expTxtTag[0]);
            }
            enc.endOf(unseq);
        }
        enc.endOf(seq);
    }


    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        // Clearing first keeps values from an earlier decode out of a qualifier whose encoding
        // lacks them.
        cpsuri = null;
        explicitText = null;
        org = null;
        noticeNums.removeAllElements();

        int seq = dec.decodeSequence();
        ASN1OID s = dec.decodeObjectIdentifier();
        if( s.equals(oids[CPS]) ) {
            selected = CPS;
            cpsuri = dec.decodeIA5String();
        }
        else if( s.equals(oids[UserNotice]) ){
            selected = UserNotice;
            int unseq = dec.decodeSequence();
            // 16 is the universal SEQUENCE tag. A true result means the optional notice reference
            // is absent, so decoding moves straight on to the explicit text.
            if( !dec.nextIsOptional(16) ){
                int nrseq = dec.decodeSequence();
                org = dec.decodeUTF8String();
                int nnseq = dec.decodeSequenceOf();
                while( !dec.endOf(nnseq) ){
                    int n = dec.decodeIntegerAsInt();
                    noticeNums.addElement(new Integer(n));
                }
                dec.endOf(nrseq);
            }
            // Anything left in the user notice sequence is taken as the explicit text. The tag
            // slot is handed to ASN1Any.decodeAsString along with the decoder.
            if( !dec.endOf(unseq) ) {
                explicitText = ASN1Any.decodeAsString(dec, expTxtTag);
                dec.endOf(unseq);
            }
        }
        else{
            // An unknown qualifier OID is accepted: its value is skipped and the qualifier is
            // marked unset, so a later encode writes nothing for it.
            selected = -1;
            dec.skipNextTag();
        }
        dec.endOf(seq);
    }

    public void toString(StringBuffer buf, int n)
    {
        // Every type other than CPS, including -1, is printed under the User Notice heading.
        if( selected == CPS ){
            StringUtil.indent(buf,n); buf.append("CPS : "); buf.append(cpsuri); buf.append('\n');
        }
        else{
            StringUtil.indent(buf,n); buf.append("User Notice :\n");
            if( org != null ){
                StringUtil.indent(buf,n+1); buf.append("Organization : "); buf.append(org); buf.append('\n');
                if( noticeNums.size() > 0 ){
                    StringUtil.indent(buf,n+1); buf.append("Notice Numbers : ");
                    for(int i=0; i<noticeNums.size(); i++){
                        Integer num = (Integer)noticeNums.elementAt(i);
                        buf.append(Integer.toString(num.intValue()));
                        if( i < noticeNums.size() - 1 ) buf.append(", ");
                    }
                    buf.append('\n');
                }
            }
            if( explicitText != null ){
                StringUtil.indent(buf,n+1);
                buf.append("Explicit Text : "); buf.append(explicitText); buf.append('\n');
            }
        }
    }
    public String toString()
    {
        StringBuffer buf = new StringBuffer(80);
        toString(buf, 0);
        return new String(buf);
    }



    /**
     *  Qualifier information types.
     */
    public static final int CPS = 0;
    public static final int UserNotice = 1;

    /**
     *  Qulifier information type codes.
     */
    private static final ASN1OID[] oids =
    {
        new ASN1OID("1.3.6.1.5.5.7.2.1"), // CPS
        new ASN1OID("1.3.6.1.5.5.7.2.2"), // User Notice
    };

    /**
     * One-element array passed to ASN1Any.decodeAsString and read by encode, so its value carries
     * over from decoding to encoding.
     */
    private int[] expTxtTag;
    private int selected = -1;
    private String cpsuri = null;
    private String explicitText = null;
    private String org = null;
    private Vector noticeNums = new Vector();
}
