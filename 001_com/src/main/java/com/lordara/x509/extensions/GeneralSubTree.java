package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.StringUtil;

/**
 * X509v3 NameConstraints defines names :
 * 
 * GeneralSubTree ::= SEQUENCE {
 *     base                    GeneralName,
 *     minimum         [0]     BaseDistance DEFAULT 0,
 *     maximum         [1]     BaseDistance OPTIONAL }
 * 
 * BaseDistance ::= INTEGER (0..MAX)
 *
 */
public class GeneralSubTree implements ASN1Type {

	GeneralName base   = new GeneralName();
	int         min    = 0;
	/**
	 * -1 stands for an absent maximum; any negative value is stored as -1.
	 */
	int         max    = -1;

	public GeneralSubTree() { }

	public GeneralSubTree(GeneralName base, int min, int max) {
		this.base = base;
		// min is set before max because setMaximum compares against the current min.
		setMinumum(min);
		setMaximum(max);
	}



	// Small accessors

    /**
     * Get GeneralName.
     */
    public GeneralName getName() { return base; }

    /**
     * Get GeneralName.
     */
	public GeneralName getBase() { return base; }

    /**
     * Get minimum distance.
     */
	public int         getMinimum(){ return min; }

    /**
     * Get maximum distance. -1 if not set.
     */
	public int         getMaximum() { return max; }

    /**
     * Set base.
     */
	public void setBase(GeneralName base) { this.base = base; }

    /**
     * Set minimum.
     */
	public void setMinumum(int min) {
		// Negative minimums become 0, the DEFAULT value.
		this.min = (min > 0)?min:0;
	}

    /**
     * Set maximum.
     */
	public void setMaximum(int max) {
		this.max = (max < 0)?-1:max;
		// A maximum below the minimum is dropped rather than stored. With min 3, setMaximum(2)
		// leaves max at -1.
		if(max < min) this.max = -1;
	}



    /**
     * Check equality.
     */
	public boolean equals(Object obj) {

		if(obj instanceof GeneralSubTree==false) return false;

		GeneralSubTree ogst = (GeneralSubTree)obj;
		if(!base.equals(ogst.base)) return false;
		if(min != ogst.min) return false;
		if(max != ogst.max) return false;

		return true;
	}


	// ASN1Type methods :

    /**
     * Performs Basic Encoding for GeneralSubTree.
	 * 
     * @param   enc     ASN1Encoder instance.
    */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();

			base.encode(enc);

			// DER leaves out a field equal to its DEFAULT, so a minimum of 0 is never written.
			if(min > 0) {
				enc.nextIsImplicit( ASN1Tag.makeContextTag(0));
				enc.encodeInteger(min);
			}

			// Written only when set; -1 means the OPTIONAL field is absent.
			if(max >=0) {
				enc.nextIsImplicit( ASN1Tag.makeContextTag(1));
				enc.encodeInteger(max);
			}

		enc.endOf(seq);
	}

    /**
     * Performs Basic Decoding for GeneralSubTree.
	 * 
     * @param   dec     ASN1Decoder instance.
    */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();

			base.decode(dec);

			if(dec.nextIsDefault(ASN1Tag.makeContextTag(0))) {
				// The true branch takes the DEFAULT value 0; otherwise the [0] integer is read.
				min = 0;
			} else {
				dec.nextIsImplicit( ASN1Tag.makeContextTag(0));
				min = dec.decodeIntegerAsInt();
			}

			if(dec.nextIsOptional( ASN1Tag.makeContextTag(1))) {
				// An absent [1] is kept as -1, the same unset state that encode and toString
				// check.
				max = -1;
			} else {
				dec.nextIsImplicit( ASN1Tag.makeContextTag(1));
				max = dec.decodeIntegerAsInt();
			}

		dec.endOf(seq);
	}

	/**
	 * Appends printable string to buf.
	 */
	public void toString(StringBuffer buf, int indent) {
		
		StringUtil.indent(buf, indent);
		buf.append("Base : ");
		buf.append(base.toString(true, true));
		buf.append('\n');

		StringUtil.indent(buf, indent);
		buf.append("Minimum : ");
		buf.append(min);
		buf.append('\n');

		if(max >= 0) {
			StringUtil.indent(buf, indent);
			buf.append("Maximum : ");
			buf.append(max);
			buf.append('\n');
		}
	}

	/**
	 * Returns printable string.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(40);
		toString(buf, 0);
		return new String(buf);
	}
}
