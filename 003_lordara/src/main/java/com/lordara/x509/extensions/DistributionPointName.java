/*
 * Holds a distribution point name as an ASN.1 CHOICE between a GeneralNames full name and an RDN
 * relative to the CRL issuer, and reads and writes it through the library's encoder and decoder
 * with implicit context tags. Both alternatives always exist as objects. Encoding and printing
 * decide which one is in play by whether the RDN is null, while decode clears both, fills one and
 * records which in choiceTag.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;
import com.lordara.cryptox.util.StringUtil;

/* *****************************************************************************
 * DistributionPointName ::= CHOICE {
 *      fullName                [0] GeneralNames,
 *      nameRelativeToCRLIssuer [1] RDN
 * }
 * ***************************************************************************** */
final
class DistributionPointName
implements ASN1Type {
	protected GeneralNames fullName;
	protected RDN nameRelativeToIssuer;
	/**
	 * Set to 0 or 1 by decode for the alternative read, and -1 until then; encode does not consult
	 * it.
	 */
	protected int choiceTag;
	private int choiceTags[];
	/** Constructor ***************************************************************
	 *
	 *********************************************************************************/
    DistributionPointName()
    {
		fullName = new GeneralNames();
		nameRelativeToIssuer = new RDN();
		choiceTag = -1;

		choiceTags = new int[2];
		// Class bits 2 (context-specific) go into the top two bits, plus the constructed bit 0x20
		// and tag number 0, giving 0xA0; the next line gives 0xA1 for tag number 1.
		choiceTags[0] = (2 << 6) | 0x20 | 0x00;
		choiceTags[1] = (2 << 6) | 0x20 | 0x01;
    }

    public final void
    encode(ASN1Encoder enc)
    throws ASN1Exception
    {
	enc.encodeChoice(0, choiceTags);
	// A non-null RDN takes precedence, so if both alternatives are set only the relative name is
	// encoded.
	if (!nameRelativeToIssuer.isNull()) {
	    enc.nextIsImplicit(choiceTags[1]);
	    nameRelativeToIssuer.encode(enc);
	}
	else {
	    enc.nextIsImplicit(choiceTags[0]);
	    fullName.encode(enc);
	}
    }

   public final void
    decode(ASN1Decoder dec)
    throws ASN1Exception
    {
	int tag;

	fullName.clear();
	nameRelativeToIssuer.clear();
	tag = dec.decodeChoice(choiceTags);
	if (tag == choiceTags[0]) { // full name
	    dec.nextIsImplicit(choiceTags[0]);
	    fullName.decode(dec);
	    choiceTag = 0;
	}
	else if (tag == choiceTags[1]) { // nameRelativeToIssuer
	    dec.nextIsImplicit(choiceTags[1]);
	    nameRelativeToIssuer.decode(dec);
	    choiceTag = 1;
	}
	else {
	    throw new ASN1Exception("Unexpected tag: "
				    + ASN1Tag.tagToString(tag));
	}
    }

    public final void
    appendTo(StringBuffer buf, int indent)
    {
	if (nameRelativeToIssuer.isNull()) {
		if (fullName.size() == 0) {
		    StringUtil.indent(buf, indent);
		    buf.append("Full Name : <empty>\n");
		}
		else {
		    StringUtil.indent(buf, indent);
			buf.append("Full Name :\n");
			fullName.toString(buf, indent + 1, true);
		}
	}
	else {
	    StringUtil.indent(buf, indent);
	    buf.append("Name Relative to CRL Issuer : ");
	    buf.append(nameRelativeToIssuer.toString());
	    buf.append('\n');
	}
	}
}
