package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.cryptox.util.StringUtil;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
	X.509 Extension.<br>

	This class abstracts the function of Freshest CRL <br>extension of X.509 Certificate.<br>

*/

public class FreshestCRL
	extends Extension implements MultiValueExtension {
	/** Object Identifier of Certificate Extension */
	public static final String OID = "2.5.29.46";

	/** contains all distribution points */
	private Vector distPts;

	/**
		Constructs CRL distribution point extension instance.
		Initially, this extension will contain no points.
	*/

	public FreshestCRL() {
		setExtensionID (OID);
		setCritical (false);
		// Starts empty, so the extension is omitted until at least one point is added.
		distPts = new Vector(4);
	}

	/**
		Constructs CRL distribution point extension object from extension value.
		@param	value byte encoded value of this extension.
		@exception ASN1Exception if there is any decoding problem
	*/

	public FreshestCRL(byte[] value) throws ASN1Exception {
		this();
		// Cloned so the caller's array cannot change the stored encoding afterwards.
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
		Add a new distribution point to this extension.
		@param	dp DistPoint object containing a CRL distribution point.
	*/

	public void add(DistPoint dp) {
		modified = true;
		distPts.addElement(dp);
	}

	/**
		Add a new distribution point to this extension.
		@param	pt uniform resource identifiers indicating a CRL distribution point.
			Only URINames will be included.
	*/

	public void add(String[] pt) {
		modified = true;
		// An empty array still adds a DistPoint, one holding no URIs.
		DistPoint dp = new DistPoint();

		for (int i = 0; i < pt.length; i ++)
			dp.addDistPointURI(pt[i]);
		distPts.addElement(dp);
	}

	/**
		Clear the extension. All distribution points on this extension will be removed.
	*/

	public void clear() {
		modified = true;
		distPts.removeAllElements();
	}

	/**
		Get all Distribution Points in this extension.
		@return an Enumeration of all DistPoint's on this extension
	*/

	public Enumeration elements() {
		return distPts.elements();
	}

	/**
		Get the element at the specified index.
		@param	index an index of a distribution point to get
		@return a DistPoint at the specified index, or null if index is invalid
	*/

	public DistPoint elementAt(int index) {
		// Out-of-range indexes, including any index on an empty list, yield null instead of
		// throwing.
		if (index < 0 || index > distPts.size()-1)
			return null;
		return (DistPoint)distPts.elementAt(index);
	}

	/**
		Get the number of distribution points this extension contains.
		@return a number of distribution points on this extension
	*/

	public int size() {
		return distPts.size();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		int id;

		// All points go into one SEQUENCE OF, in the order they were added.
		id = enc.encodeSequenceOf();
		for (int i = 0; i < distPts.size(); i ++) {
			DistPoint dp = (DistPoint)distPts.elementAt(i);
			dp.encode(enc);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		// Clearing first makes decoding replace the points. If decoding fails part way, the points
		// decoded so far remain.
		distPts.removeAllElements();
		DERDecoder dec = new DERDecoder(extVal);
		int id;

		id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			DistPoint dp = new DistPoint();
			dp.decode(dec);
			distPts.addElement(dp);
		}
	}

	protected boolean shouldOmitted() {
		return distPts.size() == 0;
	}

	// props
	//		name [1 .. N] .URI. [1 .. M]

	/**
	 * Implements {@link com.lordara.x509.extensions.MultiValueExtension}
	 */

	public boolean loadExtension(boolean critical, String prop,
		X509Certificate cacert, String name, Properties props) {
		String s;
		int i = 1, j = 1;

		// Reads keys of the form name + i + ".URI." + j, both counting from 1. With name "fcrl",
		// the keys fcrl1.URI.1, fcrl1.URI.2 and fcrl2.URI.1 give two points, the first with two
		// URIs.
		for (;;) {
			DistPoint dp = new DistPoint();

			for (j = 1;;j ++) {
				s = props.getProperty(name + i + ".URI." + j);
				if (s == null)
					break;
				dp.addDistPointURI(s);
			}
			// If j is still 1, point i had no first URI and scanning stops. So a missing
			// fcrl2.URI.1 hides every later point, even when fcrl3 keys exist.
			if (j <= 1)
				break;
			distPts.addElement(dp);
			i ++;
		}
		// Points present before the call also count towards the result.
		if (distPts.size() <= 0)
			return false;
		return true;
	}


	public void toString (StringBuffer buf, int level) {
		indent (buf, level);
		buf.append ("X509v3 Freshest CRL:");
		if (critical)
			buf.append (" critical");
		buf.append ('\n');

		if (distPts.size() == 0) {
			indent(buf, level + 1);
			buf.append("<empty>\n");
		} else {
			for (int i = 0; i < distPts.size(); i ++) {
				DistPoint dp = (DistPoint)distPts.elementAt(i);

				StringUtil.indent(buf, level + 1);
				buf.append("DistributionPoint:\n");
				dp.toString(buf, level + 2);
			}
		}
	}
}
