/*
 * Maps extension OID strings to the byte[] constructors of extension classes and builds Extension
 * objects through them by reflection. A static initializer loads each class named under
 * com.lordara.x509.extensions, looks up its byte[] constructor and stores it in the shared exts
 * table keyed by OID. The four value-based build overloads all lead to build(String, boolean,
 * byte[]), while build(Extension) re-types an existing extension. An OID with no registered
 * constructor, or a constructor that throws, yields a plain Extension holding the OID, criticality
 * and raw bytes instead of an exception.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.ExtensionBuilder;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/** 
 * <b>com.lordara.asn1.useful.Extension</b> object builder for 
 * <b>com.lordara.x509</b> package.
 * It uses reflection to instantiate the proper subclass of 
 * <b>com.lordara.asn1.useful.Extension</b>
 */
public final class X509ExtensionBuilder implements ExtensionBuilder{
	/**
	 * Keyed by OID string and holding one byte[] constructor per registered class; it is written
	 * only during static initialization and read by both build forms.
	 */
	private static Hashtable exts = new Hashtable(32);

    /**
     * Overloads without a crit argument pass false as the criticality.
     */
    public Extension build(String oid,byte[] value){
        return build(oid,false,value);
    }

    public Extension build(ASN1OID oid,byte[] value){
        return build(oid.get(),false,value);
    }

    public Extension build(ASN1OID oid,boolean crit,byte[] value){
        return build(oid.get(),crit,value);
    }


    public Extension build(String oid,boolean crit,byte[] value){
        Extension ret = null;
        try {
            Constructor con = (Constructor)exts.get(oid);
            if (con == null)    {//custom extension.
                ret = new Extension();
                ret.setExtensionID(oid);
                ret.setCritical(crit);
                ret.setExtension(value);
                return ret;
            }//end if.
            // newInstance takes its arguments as an Object array, so the byte[] is wrapped as the
            // single element that matches the one-parameter constructor.
            Object[] param = new Object[1];
            param[0] = value;
            ret = (Extension) con.newInstance(param);
            // Criticality is set after construction because the constructor receives only the
            // value.
            ret.setCritical(crit);
        } catch (Exception ex) {ex.printStackTrace(); 
            ret = new Extension();
            ret.setExtensionID(oid);
            ret.setCritical(crit);
            ret.setExtension(value);
        }
        return ret;
    }


    /**
     * Rebuilds an extension as its registered subclass from its OID and value, keeping its
     * criticality; the input itself is returned when the OID is unregistered or construction
     * fails.
     */
    public Extension build(Extension ext) {
        Extension ret = null;
        try {
            Constructor con = (Constructor)exts.get(ext.getExtOID());
            if (con == null)
                return ext;
            Object[] param = new Object[1];
            param[0] = ext.getExtValue();
            ret = (Extension) con.newInstance(param);
            ret.setCritical(ext.isCritical());
        } catch (Exception ex) {ex.printStackTrace();ret = ext; }
        return ret;
    }



	/**
	 * Cached Class objects; the static initializer fills each one through the
	 * null-check-then-assign pattern below.
	 */
	static Class byteArrayClass; 
	static Class authorityInfoAccessClass;
	static Class subjectInfoAccessClass;
	static Class subjectKeyIdentifierClass;
	static Class keyUsageClass;
	static Class privKeyUsagePeriodClass;
	static Class subjectAltNameClass;
	static Class issuerAltNameClass;
	static Class basicConstraintsClass;
	static Class crlNumberClass;
	static Class crlReasonClass;
	static Class holdInstructionClass;
	static Class invalidityDateClass;
	static Class deltaCRLIndicatorClass;
	static Class issuingDistPointClass;
	static Class nameConstraintsClass;
	static Class crlDistPointsClass;
	static Class certificatePoliciesClass;
	static Class policyMappingsClass;
	static Class authorityKeyIdentifierClass;
	static Class policyConstraintsClass;
	static Class extKeyUsageClass;
	static Class inhibitAnyPolicyClass;

    static {
        // One-element parameter list naming the byte[] array class, loaded by its JVM descriptor
        // and shared by every getConstructor lookup.
        Class [] param = new Class[1];
        param[0] = byteArrayClass != null ? byteArrayClass:
            (byteArrayClass=loadClass("[B"));
		// Each call pairs an OID with an extension class, which loadClass loads unless its field
		// is already set.
		addExtension("1.3.6.1.5.5.7.1.1", 
			authorityInfoAccessClass != null ? authorityInfoAccessClass:
			(authorityInfoAccessClass=
			loadClass("com.lordara.x509.extensions.AuthorityInfoAccess")),
			param);
		addExtension("1.3.6.1.5.5.7.1.11",
			subjectInfoAccessClass != null ? subjectInfoAccessClass:
			(subjectInfoAccessClass=
			loadClass("com.lordara.x509.extensions.SubjectInfoAccess")),
			param);
		addExtension("2.5.29.14",
			subjectKeyIdentifierClass != null ? subjectKeyIdentifierClass:
			(subjectKeyIdentifierClass=
			loadClass("com.lordara.x509.extensions.SubjectKeyIdentifier")),
			param);
		addExtension("2.5.29.15",
			keyUsageClass != null ? keyUsageClass:
			(keyUsageClass=loadClass("com.lordara.x509.extensions.KeyUsage")),
			param);
		addExtension("2.5.29.16",
			privKeyUsagePeriodClass != null ? privKeyUsagePeriodClass:
			(privKeyUsagePeriodClass=
			loadClass("com.lordara.x509.extensions.PrivKeyUsagePeriod")),
			param);
		addExtension("2.5.29.17",
			subjectAltNameClass != null ? subjectAltNameClass:
			(subjectAltNameClass=
			loadClass("com.lordara.x509.extensions.SubjectAltName")),
			param);
		addExtension("2.5.29.18",
			issuerAltNameClass != null ? issuerAltNameClass:
			(issuerAltNameClass=
			loadClass("com.lordara.x509.extensions.IssuerAltName")),
			param);
		addExtension("2.5.29.19",
			basicConstraintsClass != null ? basicConstraintsClass:
			(basicConstraintsClass=
			loadClass("com.lordara.x509.extensions.BasicConstraints")),
			param);
		addExtension("2.5.29.20",
			crlNumberClass != null ? crlNumberClass:
			(crlNumberClass=
			loadClass("com.lordara.x509.extensions.CRLNumber")),
			param);
		addExtension("2.5.29.21",
			crlReasonClass != null ? crlReasonClass:
			(crlReasonClass=
			loadClass("com.lordara.x509.extensions.CRLReason")),
			param);
		addExtension("2.5.29.23",
			holdInstructionClass != null ? holdInstructionClass:
			(holdInstructionClass=
			loadClass("com.lordara.x509.extensions.HoldInstruction")),
			param);
		addExtension("2.5.29.24",
			invalidityDateClass != null ? invalidityDateClass:
			(invalidityDateClass=
			loadClass("com.lordara.x509.extensions.InvalidityDate")),
			param);
		addExtension("2.5.29.27",
			deltaCRLIndicatorClass != null ? deltaCRLIndicatorClass:
			(deltaCRLIndicatorClass=
			loadClass("com.lordara.x509.extensions.DeltaCRLIndicator")),
			param);
		addExtension("2.5.29.28",
			issuingDistPointClass != null ? issuingDistPointClass:
			(issuingDistPointClass=
			loadClass("com.lordara.x509.extensions.IssuingDistPoint")),
			param);
		addExtension("2.5.29.30",
			nameConstraintsClass != null ? nameConstraintsClass:
			(nameConstraintsClass=
			loadClass("com.lordara.x509.extensions.NameConstraints")),
			param);
		addExtension("2.5.29.31",
			crlDistPointsClass != null ? crlDistPointsClass:
			(crlDistPointsClass=
			loadClass("com.lordara.x509.extensions.CRLDistPoints")),
			param);
		addExtension("2.5.29.32",
			certificatePoliciesClass != null ? certificatePoliciesClass:
			(certificatePoliciesClass=
			loadClass("com.lordara.x509.extensions.CertificatePolicies")),
			param);
		addExtension("2.5.29.33",
			policyMappingsClass != null ? policyMappingsClass:
			(policyMappingsClass=
			loadClass("com.lordara.x509.extensions.PolicyMappings")),
			param);
		addExtension("2.5.29.35",
			authorityKeyIdentifierClass != null ? authorityKeyIdentifierClass:
			(authorityKeyIdentifierClass=
			loadClass("com.lordara.x509.extensions.AuthorityKeyIdentifier")),
			param);
		addExtension("2.5.29.36",
			policyConstraintsClass != null ? policyConstraintsClass:
			(policyConstraintsClass=
			loadClass("com.lordara.x509.extensions.PolicyConstraints")),
			param);
        addExtension("2.5.29.37",
			extKeyUsageClass != null ? extKeyUsageClass:
			(extKeyUsageClass=
			loadClass("com.lordara.x509.extensions.ExtKeyUsage")),
			param);
        addExtension("2.5.29.54",
			inhibitAnyPolicyClass != null ? inhibitAnyPolicyClass:
			(inhibitAnyPolicyClass=
			loadClass("com.lordara.x509.extensions.InhibitAnyPolicy")),
			param);

    }

    /**
     * Registers the constructor only when getConstructor finds a public constructor with the given
     * parameters. Any exception, such as a missing constructor, is ignored, which leaves that OID
     * unregistered so that build falls back to the generic Extension.
     */
    private static void addExtension(String oid,Class c,Class[] param) {

        try {
            Constructor con = c.getConstructor(param);
            if (con != null)
                exts.put(oid,con);
            
        } catch (Exception ignore) {
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause; the cast is needed because initCause returns Throwable. Thrown from the static
     * initializer, this makes initialization of X509ExtensionBuilder fail, so every listed
     * extension class must be loadable.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().
                initCause(x);
        }
    }

}
