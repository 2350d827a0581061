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
 * FreshestCRL extension of X509v3 certificate extension.<p>
 * It is used to identify additional CRL information 
 * (i.e., full and delta CRLs) for a particular CRL.<p>
 * Its extension oid(OID) is "<i>2.5.29.46</i>".
 * The critical option of this extension is defined to be set to <b>false</b>.<p>
 */
public class FreshestCRL extends Extension implements MultiValueExtension
{
	public static final String OID = "2.5.29.46";

	private Vector		distPoints;

	public FreshestCRL()
	{
		setExtensionID(OID);
		setCritical(false);
		// Starts with room for 4 points; the Vector grows beyond that.
		distPoints = new Vector(4);
	}

	public FreshestCRL(byte[] value) throws ASN1Exception
	{
		this();

		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
	 * Adds DistPoint.
	 */
	public void add(DistPoint point)
	{
 		modified = true;
		distPoints.addElement(point);
	}

	/**
	 * Adds DistPoint created from specified string.
	 */
	public void add(String[] urls)
	{
		modified = true;
		// All given URIs go into one DistPoint. An empty array still adds a point with no URIs.
		DistPoint	point = new DistPoint();
		for (int i=0; i<urls.length; i++)	{
			point.addDistPointURI(urls[i]);
		}

		distPoints.addElement(point);
	}

	/**
	 * Clears the extension values
	 */
	public void clear()
	{
		modified = true;
		distPoints.removeAllElements();
	}

	/**
	 * Get the enumeration instance of the element list.
	 */
	public Enumeration	elements()
	{
		return distPoints.elements();
	}

	/**
	 * Get the DistPoint instance at the specified index.
	 * null value will be returned if the specified index
	 * is invalid.
	 */
	public DistPoint elementAt(int index)
	{
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index > distPoints.size()-1)
			return null;

		return (DistPoint)distPoints.elementAt(index);
	}

	/**
	 * Returns DstPoint List Size
	 */
	public int size()
	{
		return distPoints.size();
	}


	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder	enc = new DEREncoder();

		int oldIndex = enc.encodeSequenceOf();						// SEQUENCE OF DistributionPoint

		for (int idx = 0; idx < distPoints.size(); idx++)	{
			DistPoint point = (DistPoint)distPoints.elementAt(idx);
			point.encode(enc);
		}

		enc.endOf(oldIndex);

		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		// Cleared first so that decoding again replaces the list instead of appending to it.
		distPoints.removeAllElements();

		DERDecoder	dec = new DERDecoder(extVal);
		int oldIndex = dec.decodeSequenceOf();						// DistributionPoint

		while (!dec.endOf(oldIndex))		{
			DistPoint point = new DistPoint();
			point.decode(dec);											// decode a DistributionPoint
			distPoints.addElement(point);
		}
	}

	protected boolean shouldOmitted()
	{
		if (distPoints.size() == 0)
			return true;

		return false;
	}

	/**
	 * Loads extension parameters from the given properties and fills
	 * the internal value list. Unknown and erroneous name/value pairs
	 * should be ignored.<p>
	 *
	 *   Example
	<pre>
	ext.2 = 2.5.29.46
	ext.2.critical = false
	ext.2.class = com.lordara.x509.extensions.FreshestCRL

	ext.2.crl.1.URI.1 = http://www.base.test.crl
	ext.2.crl.1.URI.2 = http://www.delta.test.crl
	ext.2.crl.1.URI.3 = http://delta.test.crl2
	ext.2.crl.2.URI.1 = http://base.test.crl2

	# Meaning:
	# crl.1 = DistPoint 1
	# crl.1.URI.[1,2] = 첫 번째 DistPoint에 대한 2개의 URI --> http://www.base.test.crl,
	# http://www.delta.test.crl
	# crl.1.URI.3 = 첫 번째 DistPoint에 대한 3번째 URI.
	# crl.2 = DistPoint 2
	# crl.2.URI.1 = 2번째 DistPoint에 대한 첫 번째 URI
	</pre>

	 * @param critical if the extension is critical.
	 * @param value a String instance containing extension parameters.
	 * @return true if the extension is successfully loaded.
	 * false else.
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate certificate, String prefix, Properties properties)
	{
		// Point and URI numbers both start at 1 and must be contiguous. Loading stops at the first
		// missing number. In the example, crl.1 yields 3 URIs, crl.2 yields 1, and crl.3 is
		// absent, so 2 points load. A list with only URI.1 and URI.3 loads URI.1 alone.
		int cdp = 1;
		while (true)
		{
			// The key is the prefix directly followed by the number, so any separating dot must be
			// part of the prefix.
			String crl = prefix + cdp;
			DistPoint pt = new DistPoint();

			// Load URI to DistPoint.
			int uriId = 1;
			String uri = "";
			while ((uri = properties.getProperty(crl + ".URI." + uriId)) != null)
			{
				pt.addDistPointURI(uri);
				uriId++;
			}
			// uriId still at 1 means this point had no URI.1 key, which ends the scan.
			if (uriId <= 1)
				break;
			distPoints.addElement(pt);
			cdp++;
		}

		if (distPoints.size() <= 0)
			return false;

		return true;
	}

	public void toString(StringBuffer buf, int nSpaces)
	{
		indent(buf, nSpaces);
		buf.append("X509v3 Freshest CRL:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		// An empty list prints a marker and no points.
		if (distPoints.size() == 0)	{
			indent(buf, nSpaces+1);
			buf.append("<empty>\n");
			return;
		}

		for (int i=0; i<distPoints.size(); i++)	{
			DistPoint point = (DistPoint)distPoints.elementAt(i);

			StringUtil.indent(buf, nSpaces+1);
			buf.append("DistributionPoint:\n");

			point.toString(buf, nSpaces+2);
		}
	}
}
