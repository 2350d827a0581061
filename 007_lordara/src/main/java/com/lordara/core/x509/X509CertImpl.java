/*
 * Parses a DER-encoded X.509 certificate and copies its fields into flat, display-ready values.
 * These are the version, serial, names, signature algorithm, validity dates, public key bytes with
 * a key-size label, several extensions as text, a SHA1 thumbprint and an optional hashed
 * identifier taken from one subject alternative name entry. The constructor hands the bytes to the
 * base class and then runs init, which reparses them into a separate base instance and fills each
 * field through the setters. toString joins the fields into a CRLF-separated text block.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AnotherName;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.cryptox.util.Hex;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Enumeration;

public class X509CertImpl extends com.lordara.x509.X509CertImpl {


	private int version ;

	private BigInteger serialNumber ;

	private String subjectDN ;

	private String issuerDN ;

	private String sigAlgName ;

	private Date notBefore ;

	private Date notAfter ;

	private String publicKeyAlgName ;

	private byte[] publicKey ;

	private String publicKeyAlgInfo ;

	private String subjectKeyIndent ;

	private String authorityKey ;

	private String keyUsage ;

	private String subjectAltName ;

	private String crlDistPoint ;

	private String aia ;

	private String policy ;

	private byte[] thumbPrint ;

	private byte[] vid ;




	/**
	 * Both the base constructor and init parse the same bytes, and any parse or extension decode
	 * error from either propagates as an Exception, so construction fails rather than returning
	 * the object.
	 */
	public X509CertImpl(byte[] encoded) throws Exception {
		super(encoded) ;
		init(encoded) ;
	}


	private void init(byte[] encoded) throws Exception {
		// Values are read from a separate instance rather than from this, because this class
		// overrides getters such as getVersion and getSerialNumber to return its own fields, which
		// are still 0 or null at this point.
		com.lordara.x509.X509CertImpl cert = new com.lordara.x509.X509CertImpl(encoded) ;

		this.setVersion(cert.getVersion()) ;
		this.setSerialNumber(cert.getSerialNumber()) ;
		this.setSubjectDN(cert.getSubjectDN().toString()) ;
		this.setIssuerDN(cert.getIssuerDN().getName()) ;
		this.setSigAlgName(cert.getSigAlgName()) ;
		this.setNotBefore(cert.getNotBefore()) ;
		this.setNotAfter(cert.getNotAfter()) ;
		this.setPublicKeyAlgName(cert.getPublicKey().getAlgorithm()) ;
		this.setPublicKey(cert.getPublicKey().getEncoded());

		// Any algorithm name containing RSA, in any case, takes this branch, and the cast relies
		// on the key implementing RSAPublicKey; a 2048-bit modulus gives the label "RSA(2048
		// bits)", while other algorithms get the bare name.
		if( (cert.getPublicKey().getAlgorithm().toUpperCase().indexOf("RSA")) != -1 )
		{
			RSAPublicKey rsaPublicKey = (RSAPublicKey)cert.getPublicKey() ;
			this.setPublicKeyAlgInfo(cert.getPublicKey().getAlgorithm() + "(" + rsaPublicKey.getModulus().bitLength() + " bits)") ;
		}
		else {
			this.setPublicKeyAlgInfo(cert.getPublicKey().getAlgorithm()) ;
		}


		// Each extension block follows one pattern: getExtensionValue yields null when the
		// extension is absent, and only a present value is decoded and kept as its toString text,
		// so absent extensions leave their field null.
		byte[] skiExtn = cert.getExtensionValue(SubjectKeyIdentifier.OID) ;
		if(skiExtn != null) {
			SubjectKeyIdentifier ski = new SubjectKeyIdentifier(skiExtn) ;
			this.setSubjectKeyIndent(ski.toString()) ;
		}

		byte[] akiExtn = cert.getExtensionValue(new ASN1OID(AuthorityKeyIdentifier.OID)) ;
		if(akiExtn != null) {
			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(akiExtn) ;
			this.setAuthorityKey(aki.toString()) ;
		}

		// Each true bit selects the label at the same index, followed by CRLF; for example {true,
		// false, true} gives "Digital Signature\r\nKeyEncipherment\r\n", and a key usage with no
		// bits set stores an empty string rather than null.
		boolean[] keyUsage = cert.getKeyUsage() ;
		if(keyUsage != null) {
			String str = "" ;
			String[] bit = new String[] {"Digital Signature", "Non-Repudiation", "KeyEncipherment", "DataEncipherment",
			                             "KeyAgreement", "KeyCertSign", "CRLSign", "EncipherOnly", "DecipherOnly"} ;

			for(int i = 0 ; i < keyUsage.length ; i++) {
				if(keyUsage[i] == true) {
					str += bit[i] + "\r\n" ;
				}
			}
			this.setKeyUsage(str) ;
		}


		// The identifier and the subject alternative name text are both set only inside this
		// branch, so both stay null when the extension is missing.
		byte[] sanExtn = cert.getExtensionValue(SubjectAltName.OID) ;

		if(sanExtn != null) {

			if(sanExtn != null) {
				SubjectAltName san = cert.getSubjectAltName() ;
				GeneralName name = null ;
				IdentifyData identify = null ;
				VIDUserInfo userInfo = null ;
				VID vid = null ;
				byte[] vid_data = null ;

				// Entries are scanned in order and the loop stops at the first otherName whose OID
				// equals the constant below; later matching entries are not looked at.
				Enumeration enm = san.elements() ;
				while(enm.hasMoreElements()) {
					name = (GeneralName)enm.nextElement() ;

					// type 0 is otherName
					if(name.getType() == GeneralName.otherName) {
						AnotherName another = (AnotherName)name.getGeneralNameInterface() ;
						if(another.getOID().equals("1.2.410.200004.10.1.1")) {
							vid_data = another.getBytes() ;
							identify = new IdentifyData() ;

							// A decode failure is caught here and surfaces as a null user info
							// just below, which then raises the exception.
							try {
								identify.decode(vid_data) ;
							}
							catch(ASN1Exception e) { }

							if((userInfo = identify.getUserInfo()) == null) {
								throw new Exception("ASN1 Decode exception occured") ;
							}

							if((vid = userInfo.getVID()) == null) {
								throw new Exception("ASN1 Decode exception occured") ;
							}

							// vid_data first holds the raw otherName bytes for decoding and is
							// then replaced by the hashed data of the decoded identifier, which is
							// what gets stored.
							vid_data = vid.getHashedData() ;
							break ;
						}
					}
				}

				// If no entry matched, vid_data is still null and setVid leaves the field null.
				this.setVid(vid_data) ;
				this.setSubjectAltName(cert.getSubjectAltName().toString()) ;
			}
		}


		byte[] crlDistptExtn = cert.getExtensionValue(CRLDistPoints.OID) ;
		if(crlDistptExtn != null) {
			CRLDistPoints crlDistpt = new CRLDistPoints(crlDistptExtn) ;
			this.setCrlDistPoint(crlDistpt.toString()) ;
		}

		byte[] aiaExtn = cert.getExtensionValue(AuthorityInfoAccess.OID) ;
		if(aiaExtn != null) {
			AuthorityInfoAccess aia = new AuthorityInfoAccess(aiaExtn) ;
			this.setAia(aia.toString()) ;
		}


		byte[] policyExtn = cert.getExtensionValue(CertificatePolicies.OID) ;
		if(policyExtn != null) {
			CertificatePolicies policy = new CertificatePolicies(policyExtn) ;
			this.setPolicy(policy.toString()) ;
		}



		INIMessageDigest msgDigest ;
		byte[] thumbPrint ;

		msgDigest = new INIMessageDigest() ;
 		// The thumbprint is a SHA1 digest over the whole encoded certificate as returned by the
 		// reparsed instance.
 		thumbPrint = msgDigest.doDigest(cert.getEncoded(), "SHA1") ;

		this.setThumbPrint(thumbPrint) ;
	}


	public int getVersion() { return version ; }
	public void setVersion(int version) { this.version = version ; }


	public BigInteger getSerialNumber() { return serialNumber ; }
	public void setSerialNumber(BigInteger serialNumber) { this.serialNumber = serialNumber ; }


	public String getSubjectDn() { return subjectDN ; }
	public void setSubjectDN(String subjectDN) { this.subjectDN = subjectDN ; }


	public String getIssuerDn() { return issuerDN ; }
	public void setIssuerDN(String issuerDN) { this.issuerDN = issuerDN ; }


	public String getSigAlgName() { return sigAlgName ; }
	public void setSigAlgName(String sigAlgName) { this.sigAlgName = sigAlgName ; }



	public Date getNotBefore() { return notBefore ; }
	public void setNotBefore(Date notBefore) { this.notBefore = notBefore ; }


	public Date getNotAfter() { return notAfter ; }
	public void setNotAfter(Date notAfter) { this.notAfter = notAfter ; }


	public String getPublicKeyAlgName() { return publicKeyAlgName ; }
	public void setPublicKeyAlgName(String publicKeyAlgName) { this.publicKeyAlgName = publicKeyAlgName ; }


	/**
	 * Returns the stored array itself, so a caller that changes it changes this object's key
	 * bytes.
	 */
	public byte[] getPublicKeyByte() { return this.publicKey ; }
	/**
	 * Copies the input so later changes to the caller's array do not reach this object; the
	 * argument must not be null.
	 */
	public void setPublicKey(byte[] key) {
		this.publicKey = new byte[key.length] ;
		System.arraycopy(key, 0, this.publicKey, 0, key.length) ;
	}


	public String getPublicKeyAlgInfo() { return publicKeyAlgInfo ; }
	public void setPublicKeyAlgInfo(String publicKeyAlgInfo) { this.publicKeyAlgInfo = publicKeyAlgInfo ; }


	public String getSubjectKeyIndent() { return subjectKeyIndent ; }
	public void setSubjectKeyIndent(String subjectKeyIdentifier) { this.subjectKeyIndent = subjectKeyIdentifier ; }


	public String getAuthorityKey() { return authorityKey ; }
	public void setAuthorityKey(String authorityKeyIdentifier) { this.authorityKey = authorityKeyIdentifier ; }


	public String getKeyUsages() { return keyUsage ; }
	public void setKeyUsage(String keyUsage) { this.keyUsage = keyUsage ; }


	public String getSubjectAltNames() { return subjectAltName ; }
	public void setSubjectAltName(String subjectAltName) { this.subjectAltName = subjectAltName ; }


	public String getCrlDistPoint() { return crlDistPoint ; }
	public void setCrlDistPoint(String crlDistPoint) { this.crlDistPoint = crlDistPoint ; }


	public String getAia() { return aia ; }
	public void setAia(String aIA) { this.aia = aIA ; }


	public byte[] getThumbPrint() { return thumbPrint ; }
	/**
	 * Same copying as setPublicKey; requires a non-null array.
	 */
	public void setThumbPrint(byte[] thumbPrint) {
		this.thumbPrint = new byte[thumbPrint.length] ;
		System.arraycopy(thumbPrint, 0, this.thumbPrint, 0, thumbPrint.length) ;
	}


	public String getPolicy() { return policy ; }
	public void setPolicy(String policy) { this.policy = policy ; }


	public byte[] getVid() { return vid ; }
	/**
	 * Unlike the other byte setters, a null argument is ignored and keeps the current value, which
	 * is how a certificate without the identifier keeps vid null.
	 */
	public void setVid(byte[] vid) {
		if(vid != null) {
			this.vid = new byte[vid.length] ;
			System.arraycopy(vid, 0, this.vid, 0, vid.length) ;
		}
	}





	/**
	 * Extension fields are appended without labels, since their own text forms are used, and any
	 * left null by init print as the word null. serialNumber, notBefore and notAfter are
	 * dereferenced, so they must be set; byte arrays are hex-dumped or shown as <null>.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer() ;
		String ENT = "\r\n" ;

		sb.append("Version : " + version + ENT) ;
		sb.append("SerialNumber : " + serialNumber.toString() + ENT) ;
		sb.append("SubjectDN : " + subjectDN + ENT) ;
		sb.append("IssuerDN : " + issuerDN + ENT) ;
		sb.append("SignatureAlgorithmName : " + sigAlgName + ENT) ;
		sb.append("Validity :" + ENT) ;
		sb.append("    NotBefore : " + notBefore.toString() + ENT) ;
		sb.append("    NotAfter : " + notAfter.toString() + ENT) ;
		sb.append("PublicKeyAlgorithmName : " + publicKeyAlgName + ENT) ;
		if(publicKey != null) {
			sb.append("PublicKey : " + Hex.dumpHex(publicKey) + ENT) ;
		}
		else {
			sb.append("PublicKey : " + "<null>" + ENT) ;
		}
		sb.append("PublicKeyAlgorithmInfo : " + publicKeyAlgInfo + ENT) ;
		sb.append(subjectKeyIndent + ENT) ;
		sb.append(authorityKey + ENT) ;
		sb.append("KeyUsage : " + ENT + keyUsage + ENT) ;
		sb.append(subjectAltName + ENT) ;
		sb.append(crlDistPoint + ENT) ;
		sb.append(aia + ENT) ;
		sb.append(policy + ENT) ;
		if(thumbPrint != null) {
			sb.append("ThumbPrint : "+ Hex.dumpHex(thumbPrint) + ENT) ;
		}
		else {
			sb.append("ThumbPrint : " + "<null>" + ENT) ;
		}

		if(vid != null) {
			sb.append("VID : "+ Hex.dumpHex(vid) + ENT) ;
		}
		else {
			sb.append("VID : " + "<null>" + ENT) ;
		}






		return sb.toString() ;
	}
}
