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

/**
 * X.509 Name Constraints extension holding permitted and excluded subtree lists. It is marked
 * critical by default, and an empty list means that side imposes nothing.
 */
public class NameConstraints extends Extension implements MultiValueExtension
{

	private GeneralSubTrees permittedSubTrees = new GeneralSubTrees();
	private GeneralSubTrees excludedSubTrees = new GeneralSubTrees();
	public static final String OID = "2.5.29.30";
	
	/**
	 * Creates an empty Name Constraints.
	 */
	public NameConstraints()
	{
		super();
		
      setExtensionID(OID);
      setCritical(true);  // This is critical extension
	}

	/**
	 * Unmarshalls the extension with the data located
	 * in the provided byte array.
	 * @param value A byte array containing the encoded form of this extension.
	 */
	public NameConstraints(final byte[] value)
	throws ASN1Exception
	{
		this();
		// The array is cloned, so later changes to the caller's array do not alter the stored
		// encoding.
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
	 * Returns Permitted SubTrees
	 */
	public GeneralSubTrees getPermittedSubTrees()
	{
		return permittedSubTrees;
	}

	/**
	 * Returns Excluded SubTrees
	 */
	public GeneralSubTrees getExcludedSubTrees()
	{
		return excludedSubTrees;
	}

	/**
	 * Returns the number of Permitted SubTrees
	 */
	public int sizeOfPermittedSubTree()
	{
		return permittedSubTrees.size();
	}

	/**
	 * Returns the number of Excluded SubTrees
	 */
	public int sizeOfExcludedSubTree()
	{
		return excludedSubTrees.size();
	}

	/**
	 * Clears Permitted SubTrees.
	 */
	public void clearPermittedSubTree()
	{
		modified = true;
		permittedSubTrees.clear();
	}

	/**
	 * Clears Excluded SubTrees.
	 */
	public void clearExcludedSubTree()
	{
		modified = true;
		excludedSubTrees.clear();
	}

	/**
	 * Adds a Permitted SubTree.
	 * @param value a non-null GeneralSubTree
	 */
	public void addPermittedSubTree( final GeneralSubTree value )
	{
		modified = true;
		permittedSubTrees.add(value);
	}

	/**
	 * Adds a Permitted SubTree.
	 * @param name a non-null GeneralName
	 * @param min minimum base distance
	 */
	public void addPermittedSubTree(final GeneralName name, final int min )
	{
		modified = true;
		// A maximum of -1 stands for an absent maximum, the same value loadSubTrees uses when no
		// max is given.
		permittedSubTrees.add(new GeneralSubTree(name, min, -1));
	}
	
	/**
	 * Adds a Permitted SubTree.
	 * @param name a non-null GeneralName
	 * @param min minimum base distance
	 * @param max maximum base distance
	 */
	public void addPermittedSubTree(final GeneralName name, final int min, final int max )
	{
		modified = true;
		permittedSubTrees.add(new GeneralSubTree(name, min, max));
	}

	/**
	 * Adds a Excluded SubTree.
	 * @param value a non-null GeneralSubTree
	 */
	public void addExcludedSubTree( final GeneralSubTree value )
	{
		modified = true;
		excludedSubTrees.add(value);
	}

	/**
	 * Adds a Excluded SubTree.
	 * @param name a non-null GeneralName
	 * @param min minimum base distance
	 */
	public void addExcludedSubTree(final GeneralName name, final int min )
	{
		modified = true;
		excludedSubTrees.add(new GeneralSubTree(name, min, -1));
	}

	/**
	 * Adds a Excluded SubTree.
	 * @param name a non-null GeneralName
	 * @param min minimum base distance
	 * @param max maximum base distance
	 */
	public void addExcludedSubTree(final GeneralName name, final int min, final int max)
	{
		modified = true;
		excludedSubTrees.add(new GeneralSubTree(name, min, max));
	}

	/*-----------------------------------------------------
	 * <pre>
	 * NameConstraints ::= SEQUENCE {
	 *      permittedSubTrees       [0]     IMPLICIT GeneralSubTrees OPTIONAL,
	 *      excludedSubTrees        [1]     IMPLICIT GeneralSubTrees OPTIONAL }
	 * 
	 * GeneralSubTrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubTree
	 * 
	 * GeneralSubTree ::= SEQUENCE {
	 *      base                    GeneralName,
	 *      minimum         [0]     BaseDistance DEFAULT 0,
	 *      maximum         [1]     BaseDistance OPTIONAL }
	 * 
	 * BaseDistance ::= INTEGER (0..MAX)
	 * </pre>
	 *-----------------------------------------------------*/


	protected void encodeExtValue()
	throws ASN1Exception
	{
		DEREncoder ber = new DEREncoder();
		int tag = ber.encodeSequence();

		// An empty list is left out entirely, since GeneralSubTrees must hold at least one entry.
		// If both lists are empty, shouldOmitted reports true.
		if( permittedSubTrees.size() > 0 )
		{
			// The [0] tag replaces the SEQUENCE tag of GeneralSubTrees, as the IMPLICIT in the
			// schema requires.
			ber.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permittedSubTrees.encode(ber);
		}

		if( excludedSubTrees.size() > 0 )
		{
			ber.nextIsImplicit(ASN1Tag.makeContextTag(1));
			excludedSubTrees.encode(ber);
		}

		ber.endOf(tag);

		extVal = ber.toByteArray();
	}


	protected void decodeExtValue()
	throws ASN1Exception
	{
		DERDecoder ber = new DERDecoder(extVal);
		int tag = ber.decodeSequence();

		if( !ber.nextIsOptional(ASN1Tag.makeExplicitTag(0)) )
		{
			ber.nextIsImplicit(ASN1Tag.makeContextTag(0));
			permittedSubTrees.decode(ber);
		}
		else
		{
			// An absent field clears the list, so subtrees from before a re-decode do not survive.
			permittedSubTrees.clear();
		}

		if( !ber.nextIsOptional(ASN1Tag.makeExplicitTag(1)) )
		{
			ber.nextIsImplicit(ASN1Tag.makeContextTag(1));
			excludedSubTrees.decode(ber);
		}
		else
		{
			excludedSubTrees.clear();
		}

		ber.endOf(tag);
	}

	/**
	 * Returns true when both lists are empty, because the extension then has no value to carry.
	 */
	protected boolean shouldOmitted()
	{

		// It should be either permitted or excluded tree extension
		// in order to generate extension value.
		if( sizeOfExcludedSubTree() == 0 &&
			sizeOfPermittedSubTree() == 0 )
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Reads prefix1.base, prefix1.min, prefix1.max, then prefix2.*, and so on, stopping at the
	 * first index with no base. A gap therefore ends the list. The tree is cleared first, so
	 * loaded entries replace any earlier ones.
	 */
	private static void loadSubTrees(String prefix, Properties prop, GeneralSubTrees tree) {
        int idx = 1;
        String str;
        String min, max;
        int iMin, iMax;
        GeneralSubTree subTree;
        GeneralName name;
        
        tree.clear();
        while (true) {
            String itemPrefix = prefix + idx + ".";
            
            if((str = prop.getProperty(itemPrefix + "base")) == null) break;
            
            min = prop.getProperty(itemPrefix + "min");
            max = prop.getProperty(itemPrefix + "max");
            
            iMin = 0;
            iMax = -1;
            
            // PARSE NUMBER FORMat
            if (min != null) iMin = Integer.parseInt(min);
            if (max != null) iMax = Integer.parseInt(max);
            
            // VALIDATE
            if (iMin < 0) iMin = 0;
            if (iMax < 0) iMax = -1;
            else if (iMax < iMin) iMax = -1;
            
            // LOAD GENERAL NAME
            name = new GeneralName();
            name.setFromString(str);
            
            subTree = new GeneralSubTree(name, iMin, iMax);
            tree.add(subTree);
            idx++;
        }
	}
	
	/**
	 * Keys are prefix + "permit.N.*" and prefix + "exclude.N.*". Returns true only when at least
	 * one subtree was loaded into either list.
	 */
	public boolean loadExtension(boolean critical, String oid, X509Certificate object, String prefix, Properties prop) {
	    loadSubTrees(prefix + "permit.", prop, permittedSubTrees);
	    loadSubTrees(prefix + "exclude.", prop, excludedSubTrees);
	    
	    if (permittedSubTrees.size() > 0 || excludedSubTrees.size() > 0) return true;
	    else return false;
	}

	public void toString(final StringBuffer out, int indent)
	{
		indent(out, indent);
		out.append("X509v3 Name Constraints:");
		if( critical )
		{
			out.append(" critical");
		}
		out.append('\n');

		if( shouldOmitted() )
		{
			indent(out, indent + 1);
			out.append("<empty>");

			return;
		}

		if( sizeOfPermittedSubTree() > 0 )
		{
			indent(out, indent + 1);
			out.append("Permitted Sub Trees:\n");

			permittedSubTrees.toString(out, indent + 2);
		}

		if( sizeOfExcludedSubTree() > 0 )
		{
			indent(out, indent + 1);
			out.append("Excluded Sub Trees:\n");

			excludedSubTrees.toString(out, indent + 2);
		}
	}
	
	/**
	 * Merge NameConstraints
	 * @param nc
	 */
	public void merge(NameConstraints nc)
	{
		/*
		 * merge rules for NameConstraints
		   1. Intersect all permitted trees
		   2. Union exclusive trees
		 */
		
		GeneralSubTrees tmp;
		
		// Excluded subtrees from both sides are combined by union.
		tmp = nc.getExcludedSubTrees();
		excludedSubTrees.union(tmp);
		
		tmp = nc.getPermittedSubTrees();
		// An empty permitted list places no restriction. It is first widened to the broadest
		// subtrees, so the intersection is taken against an unrestricted set rather than against
		// nothing.
		if (permittedSubTrees.size() == 0) {
			permittedSubTrees = GeneralSubTrees.getWidestSubTrees();		
		}
		permittedSubTrees = permittedSubTrees.intersect(tmp);
	}
	
	/**
	 * A null subject is rejected. The subject name is checked first, then every subjectAltName
	 * entry, and any single failing name rejects the whole subject.
	 */
	public boolean verify(X509SubjectName subject) throws CertificateException {
	    if (subject == null) return false;
	    
	    if (!verify(subject.getSubjectName())) return false;
	    
	    SubjectAltName sn = subject.getSubjectAltName();
	    if (sn != null) {
	        GeneralName name;
	        for (int i = 0; i < sn.size(); i++) {
	            name = sn.elementAt(i);
	            if (!verify(name.getGeneralNameInterface())) return false;
	        }
	    }
	    return true;
	}
	
	public boolean verify(X509Certificate cert) throws IOException {
	    if (cert == null) return false;
	    
	    try {
		    X509CertImpl certImpl;
		    
		    // Any other X509Certificate implementation is re-parsed from its encoding, so the
		    // subject DN can be cast to Name.
		    if (cert instanceof X509CertImpl) certImpl = (X509CertImpl)cert;
		    else certImpl = new X509CertImpl(cert.getEncoded());
		    
		    Name subjectName;
		    
		    subjectName = (Name)certImpl.getSubjectDN();
		    if (!verify(subjectName)) return false;
		    
		    byte[] subjectAltNames;
		    subjectAltNames = certImpl.getExtensionValue("2.5.29.17");
		    
		    if (subjectAltNames == null) return true;
		    
		    SubjectAltName sn = new SubjectAltName(subjectAltNames);
		    GeneralName name;
		    
		    for (int i = 0; i < sn.size(); i++) {
		        name = sn.elementAt(i);
		        if (!verify(name.getGeneralNameInterface())) return false;
		    }
		    return true;
	    } catch (Exception e) {
	        throw new IOException("Failed to verify Certificate : " + e.getMessage());
	    }
	}
	
	/**
	 * Excluded subtrees are checked before permitted ones, so an excluded match always wins. A
	 * null name is rejected.
	 */
	public boolean verify(GeneralNameInterface name) {
	    if (name == null) return false;
	    if (permittedSubTrees == null) return false;
	    
	    GeneralNameInterface constraintName;		    
	    
        // first confirm that the name is not explicitly excluded
        if (excludedSubTrees.size() > 0) {
            int i;
            for (i = 0; i < excludedSubTrees.size(); i++) {
                constraintName = excludedSubTrees.getGeneralNameInterface(i);
                // constrains() results 0 and 2 count as a match here, and any match in the
                // excluded list rejects the name.
                switch (constraintName.constrains(name)) {
                case 0:
                case 2:
                    return false;
                default:
                }
            }
        }
        
        // if there are no permitted subtrees, and the names have
        // not been excluded, then the name is acceptable
        if (permittedSubTrees.size() == 0) return true;
        
        // there are permitted subtrees, so it may be acceptable, but only
        // when it successfully meets at least one constraint in the list
        boolean withinSubtree = false;
        boolean constrained = false;
        int i;
        for (i = 0; i < permittedSubTrees.size(); i++) {
            constraintName = permittedSubTrees.getGeneralNameInterface(i);
            // Results 0 and 2 are a match. Results 1 and 3 fall through and only record that some
            // permitted entry applies. Any other result leaves both flags untouched.
            switch (constraintName.constrains(name)) {
            case 0:
            case 2:
                withinSubtree = true;
                constrained = true;  // MATCHES
                break;
            case 1:
            case 3:
                constrained = true; // WE HAVE CONSTRAINT
            default:
            }
            // The loop stops at the first match, since one matching permitted entry is enough.
            if (constrained && withinSubtree) break;
        }
        // The name is rejected only when some permitted entry applied and none matched. A name no
        // permitted entry applies to is accepted.
        if (constrained && !withinSubtree) return false;
        return true;
	}
	
	
}
