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
 * A class that represents "Name Constraints" extension.
 * It is defined as follow by RFC3280.
 * <pre>
 *        id-ce-nameConstraints OBJECT IDENTIFIER ::=  { id-ce 30 }
 *
 *        NameConstraints ::= SEQUENCE {
 *        permittedSubtrees       [0]     GeneralSubtrees OPTIONAL,
 *        excludedSubtrees        [1]     GeneralSubtrees OPTIONAL }
 *
 *        GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 *
 *        GeneralSubtree ::= SEQUENCE {
 *        base                    GeneralName,
 *        minimum         [0]     BaseDistance DEFAULT 0,
 *        maximum         [1]     BaseDistance OPTIONAL }
 *
 *        BaseDistance ::= INTEGER (0..MAX)
 * </pre>
 * <p>
 * This extension may, at most, be marked critical.
 * <p>
 * And this extension is to indicate a name space within which all
 * subject names in subsequent certificates in a certification path
 * MUST be located. Restrictions apply to the subject distinguished
 * name and apply to Subject Alternative Name attributes.
 *
 * @see com.lordara.x509.extensions.GeneralSubTrees
 * @see com.lordara.x509.extensions.GeneralSubTree
 */
public class NameConstraints
    extends Extension
    implements MultiValueExtension
{
    /** OID of the extension. */
    public static final String OID = "2.5.29.30";

    /* The permittedSubtrees NameConstraints tree. */
    private GeneralSubTrees permST = new GeneralSubTrees();

    /* The excludedSubtrees NameConstraints tree. */
    private GeneralSubTrees exclST = new GeneralSubTrees();


    /**
     * A new extension starts out critical; callers that want it non-critical must call setCritical
     * afterwards.
     */
    public NameConstraints()
    {
        setExtensionID(NameConstraints.OID);
        setCritical(true);
    }


    /**
     * Initialize this extension and fill it with DER encoded bytes
     * contained in the passed byte array.
     *
     * @param  val                   the byte array that contains
     *                               an NameConstraints extension value.
     * @throws ASN1Exception         if an encoding error occurs.
     * @throws CertificateException  if the actual extension value
     *                               has invalid ASN.1 notation.
     */
    public NameConstraints(byte[] val)
        throws ASN1Exception
    {
        this();
        try
        {
            // The array is cloned so later changes to the caller's array do not alter the stored
            // encoding. A null array throws NullPointerException, which the catch below passes on
            // unchanged.
            extVal = (byte[]) val.clone();
            decodeExtValue0();
        }
        catch (Throwable t)
        {
            // Checked exceptions from decoding reach the caller as they are, without being wrapped
            // or declared. The throw keyword only satisfies the compiler, because rethrowUnchecked
            // never returns.
            throw rethrowUnchecked(t);
        }
    }


    public GeneralSubTrees getPermittedSubTrees()
    {
        return (permST);
    }


    public GeneralSubTrees getExcludedSubTrees()
    {
        return (exclST);
    }


    public int sizeOfPermittedSubTree()
    {
        return (permST.size());
    }


    public int sizeOfExcludedSubTree()
    {
        return (exclST.size());
    }


    public void clearPermittedSubTree()
    {
        modified = true;
        permST.clear();
    }


    public void clearExcludedSubTree()
    {
        modified = true;
        exclST.clear();
    }


    public void addPermittedSubTree(GeneralSubTree gst)
    {
        modified = true;
        permST.add(gst);
    }


    public void addPermittedSubTree(GeneralName base, int min)
    {
        modified = true;
        // A maximum of -1 means no maximum.
        permST.add(new GeneralSubTree(base, min, -1));
    }


    public void addPermittedSubTree(GeneralName base, int min, int max)
    {
        modified = true;
        permST.add(new GeneralSubTree(base, min, max));
    }


    public void addExcludedSubTree(GeneralSubTree gst)
    {
        modified = true;
        exclST.add(gst);
    }


    public void addExcludedSubTree(GeneralName base, int min)
    {
        modified = true;
        exclST.add(new GeneralSubTree(base, min, -1));
    }


    public void addExcludedSubTree(GeneralName base, int min, int max)
    {
        modified = true;
        exclST.add(new GeneralSubTree(base, min, max));
    }


    protected void encodeExtValue()
        throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();
        int id = enc.encodeSequence();
        {
            // An empty tree is left out rather than encoded, since GeneralSubtrees must hold at
            // least one element. With both trees empty the result is an empty SEQUENCE.
            if (permST.size() > 0)
            {
                // The implicit [0] tag replaces the SEQUENCE tag of the subtrees that follow.
                enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
                permST.encode(enc);
            }

            if (exclST.size() > 0)
            {
                enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
                exclST.encode(enc);
            }
        }
        enc.endOf(id);

        extVal = enc.toByteArray();
    }


    protected void decodeExtValue()
        throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
        int id = dec.decodeSequence();
        {
            // When a field is absent its tree is cleared, so decoding into an instance that was
            // already used cannot keep subtrees from an earlier value.
            if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            {
                dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
                permST.decode(dec);
            }
            else
            {
                permST.clear();
            }

            if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            {
                dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
                exclST.decode(dec);
            }
            else
            {
                exclST.clear();
            }
        }
        dec.endOf(id);
    }


    /**
     * Returns true if this Extension should not be encoded.
     * This Method usually return true when this Extension is no
     * longer needed to be encoded.
     *
     * @return  true if this Extension should not be encoded.
     */
    protected boolean shouldOmitted()
    {
        // With no permitted and no excluded subtrees the extension is not encoded at all.
        return (permST.size() == 0 && exclST.size() == 0);
    }


    /**
     * Get Name Constraints string from cert's Properties and put them into
     * the passed GeneralSubTrees.
     *
     * @param  prefix   the prefix of extension property.
     * @param  prop     the certificate's additional properties.
     * @param  tree     the GeneralSubTrees holder
     */
    private void loadSubTrees(String prefix, Properties prop, GeneralSubTrees tree)
    {
        // Reads numbered properties from 1 upward and stops at the first index with no ".base"
        // key, so a gap ends the list. A negative min becomes 0. A negative max, or a max below
        // min, becomes -1 (no maximum), e.g. min=3, max=2 gives max -1. A non-numeric min or max
        // throws NumberFormatException.
        int major = 1;
        int min = 0;
        int max = -1;

        String base;
        String minStr;
        String maxStr;

        // The tree is cleared first, so its old content is replaced even when no property is
        // found.
        tree.clear();

        while (true)
        {
            base = prop.getProperty(prefix + major + ".base");
            if (base == null)
            {
                break;
            }

            // Reset for every entry so one entry's min and max never carry over to the next.
            min = 0;
            max = -1;
            minStr = prop.getProperty(prefix + major + ".min");
            maxStr = prop.getProperty(prefix + major + ".max");
            if (minStr != null)
            {
                min = Integer.parseInt(minStr);
                if (min < 0)
                {
                    min = 0;
                }
            }
            if (maxStr != null)
            {
                max = Integer.parseInt(maxStr);
                if (max < 0)
                {
                    max = -1;
                }
                if (max < min)
                {
                    max = -1;
                }
            }

            GeneralName gn = new GeneralName();
            gn.setFromString(base);
            GeneralSubTree gst = new GeneralSubTree(gn, min, max);

            tree.add(gst);

            major++;
        }
    }


    /**
     * Load Name Constraints from cert's Property.
     * The passed critical flag is not used.
     *
     * @param critical the critical flag of this extension.
     * @param rawValue the raw extension value(e.g "critical, #3030303")
     * @param caCert   the CA's X509Certificate of this extension.
     * @param prefix   the prefix of Extension properties.
     * @param prop     the certificate's additional Properties.
     * @return  true if at least one sub tree was loaded.
     */
    public boolean loadExtension(boolean critical, String rawValue,
                                 X509Certificate caCert, String prefix, Properties prop)
    {
        // With prefix "nc." the keys read are "nc.permit.1.base", "nc.permit.1.min",
        // "nc.exclude.1.max" and so on. The critical and rawValue arguments are not used.
        loadSubTrees(prefix + "permit.", prop, permST);
        loadSubTrees(prefix + "exclude.", prop, exclST);

        if (permST.size() > 0 || exclST.size() > 0)
        {
            return (true);
        }
        return (false);
    }


    public void toString(StringBuffer buf, int indent)
    {
        indent(buf, indent);
        buf.append("X509v3 Name Constraints:");
        if (critical)
        {
            buf.append(" critical");
        }
        buf.append('\n');

        if (shouldOmitted())
        {
            indent(buf, indent + 1);
            buf.append("<empty>");
        }
        else
        {
            if (permST.size() > 0)
            {
                indent(buf, indent + 1);
                buf.append("Permitted Sub Trees:\n");
                permST.toString(buf, indent + 2);
            }
            if (exclST.size() > 0)
            {
                indent(buf, indent + 1);
                buf.append("Excluded Sub Trees:\n");
                exclST.toString(buf, indent + 2);
            }
        }
    }


    /**
     * Merge two NameConstraints.
     * Merging means,
     * <br><ul>
     * <li>For excludedSubtree, do union.
     * <li>For permittedSubtree, do intersection.
     * </ul><br>
     */
    public void merge(NameConstraints nc)
    {
        GeneralSubTrees tmp;

        // Excluded trees are united, so every name excluded by either extension stays excluded.
        tmp = nc.getExcludedSubTrees();
        exclST.union(tmp);

        tmp = nc.getPermittedSubTrees();
        // An empty permitted list puts no limit on names, so it is widened first. The intersection
        // then starts from the widest trees rather than from an empty list.
        if (permST.size() == 0)
        {
            permST = GeneralSubTrees.getWidestSubTrees();
        }
        // intersect's result replaces permST, so a tree obtained earlier through
        // getPermittedSubTrees no longer reflects this extension.
        permST = permST.intersect(tmp);
    }


    /**
     * Verify that the subject name and all subjectAltName entries of the
     * passed object satisfy this Name Constraints.
     *
     * @param  cert   the X509SubjectName to verify
     * @return  true if all names satisfy the constraints, false otherwise
     *          or if cert is null.
     * @exception CertificateException
     *                  if the names cannot be read.
     */
    public boolean verify(X509SubjectName cert)
        throws CertificateException
    {
        // Checks the subject name first and then each subjectAltName entry in order. The first
        // name that fails ends the check with false.
        if (cert == null)
        {
            return (false);
        }

        Name subjectName = cert.getSubjectName();
        if (!verify(subjectName))
        {
            return (false);
        }

        SubjectAltName san = cert.getSubjectAltName();
        if (san != null)
        {
            for (int i = 0; i < san.size(); i++)
            {
                GeneralName gn = san.elementAt(i);
                GeneralNameInterface gni = gn.getGeneralNameInterface();

                if (!verify(gni))
                {
                    return (false);
                }
            }
        }

        return (true);
    }


    public boolean verify(X509Certificate cert)
        throws IOException
    {

        if (cert == null)
        {
            return (false);
        }

        try
        {
            X509CertImpl certImpl;
            // A certificate of another class is parsed again from its encoding, so getSubjectDN
            // returns a Name.
            if (cert instanceof X509CertImpl)
            {
                certImpl = (X509CertImpl) cert;
            }
            else
            {
                certImpl = new X509CertImpl(cert.getEncoded());
            }
            Name subjectName = (Name) certImpl.getSubjectDN();
            if (!verify(subjectName))
            {
                return (false);
            }

            // subjectAltName extension
            byte[] b = certImpl.getExtensionValue(SubjectAltName.OID);
            if (b == null)
            {
                return (true);
            }

            SubjectAltName san = new SubjectAltName(b);

            for (int i = 0; i < san.size(); i++)
            {
                GeneralName gn = san.elementAt(i);
                GeneralNameInterface gni = gn.getGeneralNameInterface();
                if (!verify(gni))
                {
                    return (false);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a parse or cast error, is rethrown as an IOException that
            // keeps only the message text.
            throw new IOException("Failed to verify Certificate : " + e.getMessage());
        }
        return (true);
    }


    public boolean verify(GeneralNameInterface gni)
    {
        if (gni == null)
        {
            return (false);
        }

        if (permST == null)
        {
            return (false);
        }

        // Check excludedSubTrees
        if (exclST.size() > 0)
        {
            for (int i = 0; i < exclST.size(); i++)
            {
                GeneralNameInterface base = exclST.getGeneralNameInterface(i);
                switch (base.constrains(gni))
                {
                    // A result of 0 or 2 from any excluded base rejects the name at once.
                    case 0:
                    case 2:
                        return (false);

                    default:
                        // no op.
                        break;
                }
            }
        }

        // Check permittedSubTrees
        boolean match = false;

        if (permST.size() > 0)
        {
            for (int i = 0; i < permST.size(); i++)
            {
                GeneralNameInterface base = permST.getGeneralNameInterface(i);
                switch (base.constrains(gni))
                {
                    // A result of 0 or 2 from any permitted base accepts the name at once.
                    case 0:
                    case 2:
                        return (true);

                    // A result of 1 or 3 is only remembered. If no permitted base returns 0 or 2,
                    // such a result rejects the name. Other results, or an empty permitted list,
                    // leave the name accepted.
                    case 1:
                    case 3:
                        match = true;
                        break;

                    default:
                        // no op.
                        break;
                }
            }
            if (match)
            {
                return (false);
            }
        }

        return (true);
    }


    /* Passes checked exceptions through without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
        throws T
    {
        throw (T) thrown;
    }

}
