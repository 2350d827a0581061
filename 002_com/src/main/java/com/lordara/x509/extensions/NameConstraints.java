package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.X509SubjectName;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;

/**
  X.509 v3 Extension for NameConstraints.
*

<pre>
 NameConstraints ::= SEQUENCE {
       permittedSubtrees       [0]     GeneralSubtrees OPTIONAL,
       excludedSubtrees        [1]     GeneralSubtrees OPTIONAL }
</pre>

This extension is used in CA certificates and indicates where the included name space
is specified in a series of  variable-lengthfields.  The permitted field lists allowed
name space.  The excluded field lists prohibited name space.


@see GeneralSubTrees
*/
public class NameConstraints extends Extension implements MultiValueExtension
{
	/**
     * Extension OID for NameConstraints.
     *
     * Distinguished Encoding Rules
     * of ANS.1 are used for the encoding of <CODE>NameConstraints</CODE>.
     * The value of the extension is "2.5.29.30".
     */
	public final static String OID = "2.5.29.30";

	/**
	 * Empty means no subtrees of that kind. Encoding skips an empty list, and verify places no
	 * limit for an empty permitted list.
	 */
	private GeneralSubTrees permST = new GeneralSubTrees();
	private GeneralSubTrees exclST = new GeneralSubTrees();


	/**
     * Constructs a NameConstraints.
     */
	public NameConstraints()
	{
		setExtensionID(OID);
		// The extension is marked critical by default.
		setCritical(true);
	}


	/**
	 * Constructs a NameConstraints with the specified Extension Value.
	 *
	 * @param extVal X.509 v3 Extension Value
	 * @exception ASN1Exception Decoding error occurs.
	 */
	public NameConstraints(byte[] extVal)
		 throws ASN1Exception
	{
		this();
		try {
			// Copies the bytes so later changes to the caller's array do not affect this object. A
			// null array throws NullPointerException here.
			super.extVal = (byte[])extVal.clone();
			decodeExtValue0();
		} catch(Throwable e) {
			// rethrowUnchecked always throws, so this line never returns. Checked exceptions pass
			// through unwrapped.
			throw rethrowUnchecked(e);
		}
	}


	/**
	 * returns a GeneralSubTrees
	 * of permittedSubtrees.
	 */
	public GeneralSubTrees getPermittedSubTrees()
	{
		// Returns the live list; changes made through it do not set modified.
		return permST;
	}


	/**
	 * returns a GeneralSubTrees
	 * of excludedSubtrees.
	 */
	public GeneralSubTrees getExcludedSubTrees()
	{
		return exclST;
	}


	/**
	 * returns the size of permittedSubtree.
	 */
	public int sizeOfPermittedSubTree()
	{
		return permST.size();
	}


	/**
	 * returns the size of excludedSubtree.
	 */
	public int sizeOfExcludedSubTree()
	{
		return exclST.size();
	}


	/**
	 * clears the permitted subTrees.
	 */
	public void clearPermittedSubTree()
	{
		modified = true;
		permST.clear();
	}


	/**
	 * clears the excluded subTrees.
	 */
	public void clearExcludedSubTree()
	{
		modified = true;
		exclST.clear();
	}


	/**
	 * adds a specified GeneralSubTree at the end of
	 * the permitted GeneralSubTrees.
	 */
	public void addPermittedSubTree(GeneralSubTree gs)
	{
		modified = true;
		permST.add(gs);
	}


	/**
	 * adds a specified GeneralName at the end of
	 * the permitted GeneralSubTrees.
	 */
	public void addPermittedSubTree(GeneralName name, int min)
	{
		modified = true;
		// A max of -1 means no upper bound.
		permST.add(new GeneralSubTree(name, min, -1));
	}


	/**
	 * adds a specified GeneralName at the end of
	 * the permitted GeneralSubTrees.
	 */
	public void addPermittedSubTree(GeneralName name, int min, int max)
	{
		modified = true;
		permST.add(new GeneralSubTree(name, min, max));
	}


	/**
	 * adds a specified GeneralSubTree at the end of
	 * the excluded GeneralSubTrees.
	 */
	public void addExcludedSubTree(GeneralSubTree gs)
	{
		modified = true;
		exclST.add(gs);
	}


	/**
	 * adds a specified GeneralName at the end of
	 * the excluded GeneralSubTrees.
	 */
	public void addExcludedSubTree(GeneralName name, int min)
	{
		modified = true;
		exclST.add(new GeneralSubTree(name, min, -1));
	}


	/**
	 * adds a specified GeneralName at the end of
	 * the excluded GeneralSubTrees.
	 */
	public void addExcludedSubTree(GeneralName name, int min, int max)
	{
		modified = true;
		exclST.add(new GeneralSubTree(name, min, max));
	}


	/*
	 * See the super override method.
	 */
	protected void encodeExtValue()
		 throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int len = enc.encodeSequence();

		if(permST.size() > 0) {
			// The context tag [0] replaces the SEQUENCE OF tag. With both lists empty the result
			// is an empty SEQUENCE.
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permST.encode(enc);
		}
		if(exclST.size() > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			exclST.encode(enc);
		}

		enc.endOf(len);
		extVal = enc.toByteArray();
	}


	/*
	 * See the super override method.
	 */
	protected void decodeExtValue()
		 throws ASN1Exception
	{
		BERDecoder dec = new DERDecoder(extVal);
		int len = dec.decodeSequence();

		// [0] has to be read before [1] because the fields follow that order. A missing field
		// clears its list so no earlier entries remain.
		if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permST.decode(dec);
		} else permST.clear();
		if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			exclST.decode(dec);
		} else exclST.clear();

		dec.endOf(len);
	}


	/*
	 * See the super override method.
	 */
	protected boolean shouldOmitted()
	{
		return (permST.size() == 0) && (exclST.size() == 0);
	}


	private void loadSubTrees(String prefix, Properties props,
			GeneralSubTrees st)
	{
		String value = null;

		// Clears first so loading replaces the list, and modified is not set.
		st.clear();

		// Numbering starts at 1 and stops at the first missing base, so a gap ends the list. For
		// example, with permit.1 and permit.3 only entry 1 is loaded.
		for(int i=1; true; i++) {
			value = props.getProperty(prefix+i+".base");
			if(value == null)
				break;  // expected to end here.

			int min = 0;
			int max = -1;

			String smin = props.getProperty(prefix+i+".min");
			String smax = props.getProperty(prefix+i+".max");

			if(smin != null) {
				// A non-numeric value throws NumberFormatException.
				min = Integer.parseInt(smin);
				if(min < 0) min = 0;
			}
			if(smax != null) {
				max = Integer.parseInt(smax);
				// For example, min=5 with max=3 gives max -1 (no bound), as does any negative max.
				if((max < 0) || (max < min)) max = -1;
			}

			GeneralName gn = new GeneralName();
			gn.setFromString(value);

			st.add(new GeneralSubTree(gn, min, max));
		}
	}


	/**
		See the super override method.

		<table border=1>
		<tr><th><b>Property Name</b>
			<th><b>value and Description</b></tr>
		<tr><td>permit</td><td>
			Specifies the properties about the permitted general name.</tr>
		<tr><td>permit.N</td><td>
			Specifies the properties about the N-th permitted general name.<br /> N
			is from 1.</tr>
		<tr><td>permit.N.base</td><td>
			Specifies the base value for the N-th general name.</tr>
		<tr><td>permit.N.min</td><td>
			Optionally specifies the minimum value of the N-th general name.<br />
			Default is 0. If the minimum value is smaller than 0, it becomes 0.</tr>
		<tr><td>permit.N.max</td><td>
			Optionally specifies the maximum value of the N-th general name.<br />
			Default is -1 (infinite). If the maximum value is smaller than 0 or smaller
			than the minimum value, it becomes -1(infinite).</tr>
		<tr><td>exclude</td><td>
			Specifies the properties about the excluded general name.</tr>
		<tr><td>exclude.N</td><td>
			Specifies the properties about the N-th excluded general name.<br /> N
			is from 1.</tr>
		<tr><td>exclude.N.base</td><td>
			Specifies the base value for the N-th general name.</tr>
		<tr><td>exclude.N.min</td><td>
			Optionally specifies the minimum value of the N-th general name.<br />
			Default is 0. If the minimum value is smaller than 0, it becomes 0.</tr>
		<tr><td>exclude.N.max</td><td>
			Optionally specifies the maximum value of the N-th general name.<br />
			Default is -1 (infinite). If the maximum value is smaller than 0 or smaller
			than the minimum value, it becomes -1(infinite).</tr>
		</table>
	 */
	public boolean loadExtension(boolean critical, String oid,
		X509Certificate entity, String prefix, Properties props)
	{
		loadSubTrees(prefix+"permit.", props, permST);
		loadSubTrees(prefix+"exclude.", props, exclST);

		// Reports success only if at least one subtree was loaded.
		if((permST.size() > 0) || (exclST.size() > 0))
			return true;
		else return false;
	}


	/**
	* See the super override method.
	*/
	public void toString(StringBuffer buf, int indent)
	{
		indent(buf, indent); buf.append(
			"X509v3 Name Constraints:");
		if(critical)
			buf.append(" critical");
		buf.append('\n');

		if(shouldOmitted()) {
			indent(buf, indent + 1); buf.append(
				"<empty>");
		} else {
			if(permST.size() > 0) {
				indent(buf, indent + 1); buf.append(
					"Permitted Sub Trees:\n");
				permST.toString(buf, indent + 2);
			}

			if(exclST.size() > 0) {
				indent(buf, indent + 1); buf.append(
					"Excluded Sub Trees:\n");
				exclST.toString(buf, indent + 2);
			}
		}
	}


	/**
	 * merges with the specified name constraints.
	 */
	public void merge(NameConstraints other) {
		// excluded: union
		GeneralSubTrees excl = other.getExcludedSubTrees();
		// Excluded lists grow by union. The other object's excluded list is not changed.
		exclST.union(excl);

		// permitted: intersect
		GeneralSubTrees perm = other.getPermittedSubTrees();

		// An empty permitted list in other leaves this one unchanged. intersect also minimizes
		// other's permitted list in place.
		if(perm.size() > 0) {
			// intersect returns null for an empty list, so an empty permitted list is first
			// widened to every name type.
			if(permST.size() == 0)
				permST = GeneralSubTrees.getWidestSubTrees();

			permST = permST.intersect(perm);
		}
	}


	/**
	* verifies the X509SubjectName.
	*/
	public boolean verify(X509SubjectName subjectName)
		 throws CertificateException
	{
		if(subjectName == null)
			return false;

		// verify Name
		Name sname = subjectName.getSubjectName();
		// The subject DN is checked before any alternative name, and a single failing name rejects
		// the whole subject.
		if(!verify(sname))
			return false;

		// get SubjectAlt and verify
		SubjectAltName san = subjectName.getSubjectAltName();
		if(san != null) {
			for(int i = 0; i < san.size(); i++) {
				GeneralName gn = san.elementAt(i);
				if(!verify(gn.getGeneralNameInterface()))
					return false;
			}
		}

		return true;
	}


	/**
     * verifies the subject name and the subject alternative names of
     * the specified certificate.
     */
	public boolean verify(X509Certificate cert)
		 throws IOException
	{
		if(cert == null)
			return false;

		X509CertImpl ms = null;
		try {
			// Any other X509Certificate is parsed again from its encoding.
			if(cert instanceof X509CertImpl)
				ms = (X509CertImpl)cert;
			else
				ms = new X509CertImpl(cert.getEncoded());

			byte[] eb;

			// verify the Name
			Name sname = (Name)ms.getSubjectDN();
			if(!verify(sname))
				return false;

			// get SubjectAltName
			eb = ms.getExtensionValue("2.5.29.17");
			// Without a SubjectAltName extension, a subject DN that passed is enough.
			if(eb == null)
				return true;   // succeed: No such extension

			// verify the GeneralNames
			SubjectAltName san = new SubjectAltName(eb);

			for(int i = 0; i < san.size(); i++) {
				GeneralName gn = san.elementAt(i);
				if(!verify(gn.getGeneralNameInterface()))
					return false;
			}

		} catch(Exception e) {
			// Any failure, including a parse error, becomes an IOException that keeps only the
			// message.
			throw new IOException(
				"Failed to verify Certificate : "+e.getMessage());
		}

		return true;
	}


	/**
     * Verifies the specified <code>GeneralNameInterface</code> to this
     * NameConstraints.
	 */
	public boolean verify(GeneralNameInterface gni)
	{
		if(gni == null)
			return false;

		if(permST == null)
			return false;

		// rejected when an excluded subtree yields 0 or 2
		if(exclST.size() > 0) {
			for(int i = 0; i < exclST.size(); i++) {
				GeneralNameInterface e = exclST.getGeneralNameInterface(i);
				switch(e.constrains(gni)) {
					case 0: ;
					case 2:
						return false;
					default: ;
				}
			}
		}

		// compare with the permitted.
		int flag = 0; // set if some part is constrained.
		// The first permitted entry that gives 0 or 2 accepts. If none does but some entry gave 1
		// or 3, the name is rejected. If every entry gave another code, the name is accepted.
		if(permST.size() > 0) {
			for(int i = 0; i < permST.size(); i++) {
				GeneralNameInterface p = permST.getGeneralNameInterface(i);
				switch(p.constrains(gni)) {
					case 0: ;
					case 2:
						return true;
					case 1: ;
					case 3: ;
						flag = 1;
						break;
					default: ;
				}
			}

			if(flag != 0)
				return false;
		}

		return true;
	}


	// rethrows the given throwable unchanged, checked or not
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
