/*
 * Holds a DistributionPointName CHOICE, either a GeneralNames full name or an RDN relative to the
 * CRL issuer, coded under implicit tags [0] or [1]. Encoding and printing choose the branch by
 * whether the RDN is null; decoding clears both, reads whichever tag appears and records it in
 * selected.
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

/**
 * A CHOICE of fullName or rname
 */
class 	DPN implements ASN1Type {

	protected GeneralNames fullName;
	protected RDN rname;
	/**
	 * -1 until a branch is chosen; 0 means fullName and 1 means rname.
	 */
	protected int selected = -1;


	// [0] fullName, [1] nameRelativeToCRLIssuer
	private int[] taglist = {
		160,
		161,
	};


	DPN() {
		super();
		fullName = new GeneralNames();
		rname = new RDN();
	}


	public void	encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeChoice(0, taglist);
		// Chooses by rname's content rather than selected, so a non-null RDN wins even when full
		// names were also added.
		if (!rname.isNull()) {
			enc.nextIsImplicit(taglist[1]);
			rname.encode(enc);
		} else {
			enc.nextIsImplicit(taglist[0]);
			fullName.encode(enc);
		}
	}


	public void	decode(ASN1Decoder dec) throws ASN1Exception {
		// Clearing both first keeps the branch absent from the input empty.
		fullName.clear(); rname.clear();

		int tag = dec.decodeChoice(taglist);
		if (tag == taglist[0]) {
			dec.nextIsImplicit(taglist[0]);
			fullName.decode(dec);
			selected = 0;
		} else if (tag == taglist[1]) {
			dec.nextIsImplicit(taglist[1]);
			rname.decode(dec);
			selected = 1;
		} else {
			throw new ASN1Exception("Unexpected tag: " + 
							ASN1Tag.tagToString(tag));
		}
	}


	public void 	toString(StringBuffer buf, int n) {
		// Same test as encode, so a null RDN prints the full name, even when it is empty.
		if (rname.isNull()) {
			if (fullName.size() == 0) {
				StringUtil.indent(buf, n);
				buf.append("Full Name : <empty>\n");
			} else {
				StringUtil.indent(buf, n);
				buf.append("Full Name :\n");
				fullName.toString(buf, n+1, true);
			}
		} else {
			StringUtil.indent(buf, n);
			buf.append("Name Relative to CRL Issuer : ");
			buf.append(rname.toString());
			buf.append('\n');
		}
	}


}

// class DPN
