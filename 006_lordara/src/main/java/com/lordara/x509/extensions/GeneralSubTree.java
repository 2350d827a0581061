package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.StringUtil;

/**
 * Used with {@link NameConstraints} extension to specify:<br>
 * <ul>
 * <li>the base name of subtree
 * <li>minimum distance from subtree base
 * <li>maximum distance from subtree base
 * </ul>
 *
 */

public class GeneralSubTree implements ASN1Type {
	GeneralName base;
	int min, max;

	public GeneralSubTree() {
		base = new GeneralName();
		min = 0;
		// A max of -1 marks no upper distance; min starts at 0.
		max = -1;
	}

	/**
	 * Constructs a GeneralSubTree with specified base, minimum and maximum.
	 * <p>For maximum value, a negative number specifies infinity distance from base.
	 * @param	b a base name to be constrained
	 * @param	min minimun distance from base
	 * @param	max maximum distance from base
	 */

	public GeneralSubTree(GeneralName b, int min, int max) {
		base = b;
		// The minimum is set first because setMaximum compares against it.
		setMinumum(min);
		setMaximum(max);
	}

	/**
	 * Returns a <em>base</em> name of this GeneralSubTree.<br>
	 * @return base name
	 */

	public GeneralName getName() {
		return base;
	}

	/**
	 * Returns a <em>base</em> name of this GeneralSubTree.<br>
	 * @return base name
	 */
	public GeneralName getBase() {
		return base;
	}

	/**
	 * Returns minimum distance from base name.
	 * @return minimum distance from base name
	 */

	public int getMinimum() {
		return min;
	}

	/**
	 * Returns maximum distance from base name, or -1 to
	 * indicate infinite distance.
	 * @return maximum distance from base name, or -1
	 */

	public int getMaximum() {
		return max;
	}

	/**
	 * Sets base name.
	 * @param n new base name
	 */
	public void setBase(GeneralName n) {
		base = n;
	}

	/**
	 * Sets minimum distance from base name.
	 * @param min minimum distance
	 */

	public void setMinumum(int min) {
		// Negative minimums are clamped to 0.
		this.min = min > 0 ? min: 0;
	}

	/**
	 * Sets maximum distance from base, or a negative number to indicate infinite
	 * distance.
	 * <p>Note that if <code>max</code> &lt; <code>min</code>, this will set the maximum
	 * to -1 and thus implies infinite distance.
	 * @param max maximum distance or a negative number to indicate infinity
	 */
	public void setMaximum(int max) {
		this.max = max < 0 ? -1: max;
		// The check uses the argument, not the clamped value. With min 3 and max 2 the stored max
		// becomes -1, and so does any negative max.
		if (max < min)
			this.max = -1;
	}

	public boolean equals(Object o) {
		if (!(o instanceof GeneralSubTree))
			return false;

		GeneralSubTree ogst = (GeneralSubTree)o;

		if (base.equals(ogst.base) == false)
			return false;
		if (min != ogst.min)
			return false;
		if (max != ogst.max)
			return false;
		return true;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();

		base.encode(enc);
		// A minimum of 0 is not written; only a positive minimum is encoded, tagged [0].
		if (min > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(min);
		}
		// A max of -1 is left out to mean no bound; any max of 0 or more is encoded, tagged [1].
		if (max >= 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(max);
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();

		base.decode(dec);
		// An absent [0] field decodes as minimum 0, and an absent [1] field as max -1.
		if (dec.nextIsDefault(ASN1Tag.makeContextTag(0)))
			min = 0;
		else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			min = dec.decodeIntegerAsInt();
		}
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)))
			max = -1;
		else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			max = dec.decodeIntegerAsInt();
		}
		dec.endOf(seq);
	}

	public void toString(StringBuffer buf, int level) {
		StringUtil.indent(buf, level);
		buf.append("Base : ");
		buf.append(base.toString(true, true));
		buf.append('\n');

		StringUtil.indent(buf, level);
		buf.append("Minimum : ");
		buf.append(min);
		buf.append('\n');

		if (max >= 0) {
			StringUtil.indent(buf, level);
			buf.append("Maximum : ");
			buf.append(max);
			buf.append('\n');
		}
	}

	/**
	 * Returns a string representation of this GeneralSubTree.
	 * @return a string representation of this GeneralSubTree
	 */

	public String toString() {
		StringBuffer buf = new StringBuffer(40);

		toString(buf, 0);
		return new String(buf);
	}
}
