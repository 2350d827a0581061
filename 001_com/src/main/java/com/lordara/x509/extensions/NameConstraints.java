package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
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

/** NameConstraints for subject certificate.
X.509 name constraints extension is X.509 v3 extension which indicates name-constraints.
This consists of permitted and excluded subtree constraints.

Example for loadExtension method
name_constraints.=critical,nc@permit.1.base=rfc822,ca.example
name_constraints.=critical,nc@permit.1.min=0
name_constraints.=critical,nc@permit.1.max=1
name_constraints.=critical,nc@exclude.1.base=dnsname,ca.example
name_constraints.=critical,nc@exclude.1.min=0
name_constraints.=critical,nc@exclude.1.max=1
*/
public class NameConstraints extends Extension implements MultiValueExtension
{
	/** OID for name constraints extension.
	It consists of 2.5.29.30.
	*/
	public static final String OID  = "2.5.29.30";

	/**
	 * Both sets start empty rather than null. Empty sets are left out when encoding, and the
	 * extension is dropped when both are empty.
	 */
	private GeneralSubTrees permST = new GeneralSubTrees();
	private GeneralSubTrees exclST = new GeneralSubTrees();

	/** Constructor
	*/
	public NameConstraints()
	{
		// A new instance is always marked critical; loadExtension does not change that.
		setExtensionID(OID);
		setCritical(true);
	}

	/** Constructor
	@param data binary value for Extension value.
	*/
	public NameConstraints(byte[] data) throws ASN1Exception
	{
		this();
		try
		{
			// The input is cloned, so later changes to the caller's array do not reach extVal. A
			// null array fails here and is rethrown as is.
			extVal = (byte[])data.clone ();
			decodeExtValue0();
		}
		catch(Throwable thrown)
		{
			// rethrows whatever was thrown, unchanged
			throw sneakyThrow(thrown);
		}
	}

	/** Returns permitted subtree set.
	@return permitted subtree set
	*/
	public GeneralSubTrees getPermittedSubTrees(){ return permST; }
	/** Returns excluded subtree set.
	@return excluded subtree set
	*/
	public GeneralSubTrees getExcludedSubTrees(){ return exclST; }
	/** Returns size of permitted subtree set. */
	public int sizeOfPermittedSubTree(){ return permST.size(); }
	/** Returns size of excluded subtree set. */
	public int sizeOfExcludedSubTree(){ return exclST.size(); }

	/** Resets permitted subtree set. */
	public void clearPermittedSubTree(){ modified=true; permST.clear(); }
	/** Resets excluded subtree set. */
	public void clearExcludedSubTree() { modified=true; exclST.clear(); }

	/** Adds permitted subtree.
	@param gst permitted subtree
	*/
	public void addPermittedSubTree(GeneralSubTree gst)
	{
		modified=true;
		permST.add(gst);
	}
	/** Adds permitted subtree.
	@param base permitted base value
	@param min permitted minimum value
	*/
	public void addPermittedSubTree(GeneralName base,int min)
	{
		modified=true;
		permST.add(new GeneralSubTree(base, min, -1));
	}
	/** Adds permitted subtree.
	@param base permitted base value
	@param min permitted minimum value
	@param max permitted maximum value
	*/
	public void addPermittedSubTree(GeneralName base,int min, int max)
	{
		modified=true;
		permST.add(new GeneralSubTree(base, min, max));
	}
	/** Adds excluded subtree.
	@param gst excluded subtree
	*/
	public void addExcludedSubTree(GeneralSubTree gst)
	{
		modified=true;
		exclST.add(gst);
	}
	/** Adds excluded subtree.
	@param base excluded base value
	@param min excluded minimum value
	*/
	public void addExcludedSubTree(GeneralName base, int min)
	{
		modified=true;
		exclST.add(new GeneralSubTree(base, min, -1));
	}
	/** Adds excluded subtree.
	@param base excluded base value
	@param min excluded minimum value
	@param max excluded maximum value
	*/
	public void addExcludedSubTree(GeneralName base, int min, int max)
	{
		modified=true;
		exclST.add(new GeneralSubTree(base, min, max));
	}

	/** DER-encoding for NameConstraints.
*/
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();
		// Both subtree lists are optional. An empty set is left out entirely rather than encoded
		// as an empty [0] or [1].
		if(permST.size()>0)
		{
			// The permitted [0] field must come before the excluded [1] field to keep the sequence
			// order.
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permST.encode(enc);
		}
		if(exclST.size()>0)
		{
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			exclST.encode(enc);
		}
		enc.endOf(id);
		extVal =  enc.toByteArray();
	}

	/** DER-decoding for NameConstraints.
*/
	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequence();

		// A missing field clears the set, so decoding into an existing instance does not keep
		// stale subtrees.
		if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
		{
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permST.decode(dec);
		}
		else
		{
			permST.clear();
		}

		if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
		{
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			exclST.decode(dec);
		}
		else
		{
			exclST.clear();
		}

		dec.endOf(id);
	}

	/** Determines if this extensions should be omitted.
*/
	protected boolean shouldOmitted()
	{
		// Returns true only when both sets are empty. toString uses the same test to print
		// "<empty>".
		if(permST.size()==0&&exclST.size()==0)
			return true;
		return false;
	}

	/**
	 * Reads keys such as label+"1.base", label+"1.min", label+"1.max", then index 2 and so on.
	 * Stops at the first index with no ".base", so a gap ends the list. Replaces whatever the tree
	 * held before.
	 */
	private void loadSubTrees(String label, Properties props, GeneralSubTrees tree)
	{
		String base=null;
		String minStr=null;
		String maxStr=null;
		int min=0;
		int max=-1;
		int i=1;

		tree.clear();
		while(true)
		{
			// Defaults for each entry: min 0 and max -1. The add overloads without a max pass -1
			// too.
			min=0;max=-1;
			base=props.getProperty(new StringBuffer().append(label).append(i).append(".base").toString());
			if(base==null)	break;
			minStr=props.getProperty(new StringBuffer().append(label).append(i).append(".min").toString());
			maxStr=props.getProperty(new StringBuffer().append(label).append(i).append(".max").toString());
			if(minStr!=null)
			{
				// A value that is not a number throws NumberFormatException out of loadExtension.
				min=Integer.parseInt(minStr);
				// A negative min is clamped to 0, for example -5 becomes 0.
				min=(min<0?0:min);
			}
			if(maxStr!=null)
			{
				max=Integer.parseInt(maxStr);
				// A negative max, or one below min, becomes -1. For example, min=3 and max=2 gives
				// max=-1.
				max=(max<0?-1:max);
				max=(max<min?-1:max);
			}

			GeneralName gn = new GeneralName();
			gn.setFromString ( base);
			GeneralSubTree gst = new GeneralSubTree(gn, min, max);
			tree.add(gst);
			i++;
		}
	}

	/** Loads this extension from configuration .
@param critical if this extension critical or not.
@param rawValue raw input string.
@param cacert CA certificate needed for extension making.
@param label property label for this extension
@param props property for setting.
@return a result of this operation
	*/
	public boolean loadExtension(boolean critical,
					String rawValue, X509Certificate cacert,
					String label, Properties props )
	{
		// Keys are label+"permit."+i+".base" and label+"exclude."+i+".base". Both sets are rebuilt
		// from props on every call.
		loadSubTrees(new StringBuffer().append(label).append("permit.").toString(), props, permST);
		loadSubTrees(new StringBuffer().append(label).append("exclude.").toString(), props, exclST);

		// Returns true when at least one permitted or excluded subtree was loaded.
		if(permST.size()>0||exclST.size()>0)
			return true;
		else
			return false;
	}

	public void toString(StringBuffer buf, int i)
	{
		indent(buf,i);buf.append("X509v3 Name Constraints:");
		if(critical) buf.append(" critical");
		buf.append('\n');

		if(shouldOmitted())
		{
			indent(buf,i+1);buf.append("<empty>");
		}
		else
		{
			if(permST.size()>0)
			{
				indent(buf,i+1);buf.append("Permitted Sub Trees:\n");
				permST.toString(buf, i+2);
			}
			
			if(exclST.size()>0)
			{
				indent(buf,i+1);buf.append("Excluded Sub Trees:\n");
				exclST.toString(buf, i+2);
			}
		}
	}

	/** Merge name constraints by recursive approach.
	Compare given extension, event and takes more restrict and easy to verify one.

	 @param nc a name constraints extension
	*/
	public void merge(NameConstraints nc)
	{
		GeneralSubTrees tr;

		//Merge Excluded:
		tr=nc.getExcludedSubTrees();
		// Exclusions accumulate: every subtree excluded by either extension stays excluded.
		exclST.union(tr);

		//merge Permitted:
		tr=nc.getPermittedSubTrees();
		// An empty permitted set places no restriction here, so it is widened before being
		// intersected with nc's permitted set.
		if(permST.size()==0)
		{
			permST = GeneralSubTrees.getWidestSubTrees();
		}
		permST = permST.intersect(tr);
	}

	/** Verifies subject to determine if it is including permit-ed subtrees and excluding
	excluded subtrees simultaneously. This criterion decides afterward if given certificate
	should be issued by the CAs or not.
	@param c X509SubjectName or X509CertImpl;
	       any class inherits X509SubjectName.
	       or X509CertImpl instance can be passed.
		with the same guarantee.
	@return verification result
	*/
	public boolean verify(X509SubjectName c) throws CertificateException
	{
		// A null subject never passes.
		if(c ==null)	return false;

		// The subject name is checked first. Then every subjectAltName entry must pass too, and
		// the first failure returns false.
		Name x = c.getSubjectName();
		//subjectName
		if(!verify(x))	return false;

		// subjectAlternateName
		SubjectAltName san = c.getSubjectAltName();
		if(san != null)
		{
			GeneralName gn;
			GeneralNameInterface gni;

			for(int i=0; i<san.size(); i++)
			{
				gn = san.elementAt(i);
				gni = gn.getGeneralNameInterface();
				if(!verify( gni))	return false;
			}
		}
		return true;
	}

	/** Verifies subject to determine if it is including permit-ed subtrees and excluding
	excluded subtrees simultaneously. This criterion decides afterward if given certificate
	should be issued by the CAs or not.
	@param c X509CertImpl target certificate.
		with the same guarantee.
	@return verification result
	*/
	public boolean verify(X509Certificate c) throws IOException
	{
		if(c==null)	return false;
		try
		{
			X509CertImpl cert;

			// Any other X509Certificate is re-parsed from its encoding so the subject Name and
			// extensions can be read.
			if(c instanceof X509CertImpl)	cert = (X509CertImpl) c;
			else cert = new X509CertImpl(c.getEncoded());

			// subjectName
			Name x = (Name)cert.getSubjectDN( );
			if(!verify(x))	return false;

			// subjectAlternateName
			byte[] b = cert.getExtensionValue("2.5.29.17");
			if(b == null)	return true;

			SubjectAltName san = new SubjectAltName(b);
			GeneralName gn;
			GeneralNameInterface gni;

			for(int i=0; i<san.size(); i++)
			{
				gn = san.elementAt(i);
				gni = gn.getGeneralNameInterface();

				if(!verify(gni))	return false;
			}
			return true;
		}
		catch(Exception ex)
		{
			// Every failure, including parse and CertificateException, is reported as IOException.
			// Only the message is kept, not the cause.
			throw new IOException(new StringBuffer().append("Failed to verify Certificate : ").append(ex.getMessage()).toString() );
		}
	}

	public boolean verify(GeneralNameInterface gni)
	{
		// A null name never passes.
		if(gni == null)
			return false;
		if(permST == null)
			return false;

		int n;
		GeneralNameInterface base;

		// Exclusions are checked before permitted subtrees. A constrains result of 0 or 2 from any
		// excluded base rejects the name at once.
		if(exclST.size()>0)
		{
			for(int i=0; i<exclST.size(); i++)
			{
				base = exclST.getGeneralNameInterface(i);
				n = base.constrains(gni);
				switch(n)
				{
				case 0:
				case 2:
					return false;
				}
			}
		}

		boolean found = false;

		if(permST.size()>0)
		{
			for(int i=0; i<permST.size(); i++)
			{
				base = permST.getGeneralNameInterface(i);
				n = base.constrains(gni);
				switch(n)
				{
				case 1:
				case 3:
					found = true;
	break;
				case 0:
				case 2:
					return true;
				}
			}

			if(found)
				return false;
			else
				return true;
		}
		else
		{
			// With no permitted subtrees, any name that got past the exclusions passes.
			return true;
		}
	}

	/**
	 * The unchecked cast is erased, so the original throwable, checked or not, propagates
	 * unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(...)" so
	 * the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
