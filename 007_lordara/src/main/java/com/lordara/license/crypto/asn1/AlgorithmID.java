package com.lordara.license.crypto.asn1;

import com.lordara.license.crypto.CryptoException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 알고리즘 식별자를 나타냅니다.
 * AlgorithmID 는 객체 식별자와 매개변수 ANS.1 를 갖습니다. 본 식별자는 RFC2459 의 다음
 * 규격에 따라 정의됩니다.
 * <pre>
 * AlgorithmIdentifier  ::=  SEQUENCE  {
 *      algorithm                     OBJECT IDENTIFIER,
 *      parameters                    ANY DEFINED BY algorithm OPTIONAL  }
 * </pre>
 * 
 * 다음의 알고리즘 식별자가 자주 사용됩니다.
 * <pre>
 * dhKeyAgreement  		DH 키 협정
 * rsaEncryption  		RSA 암호화 
 * md2WithRSAEncryption  	MD2 with RSA 암호화 
 * md5WithRSAEncryption  	MD5 with RSA 암호화 
 * sha1WithRSAEncryption  	SHA1 with RSA 암호화 
 * shaWithRSAEncryption  	SHA1 with RSA 암호화 
 * dsa			 	DSA 
 * dsaWithSHA 			DSA with SHA
 * dsaWithSHA1 			DSA with SHA1
 * kcdsa 			KCDSA
 * kcdsaWithHAS160 		KCDSA with HAS160
 * kcdsaWithSHA1		KCDSA with SHA1
 * md2 				MD2 메시지 다이제스트 알고리즘 
 * md5 				MD5 메시지 다이제스트 알고리즘 
 * sha 				SHA 메시지 다이제스트 알고리즘 
 * has160 			HAS160 해쉬 알고리즘
 * des_EDE3_CBC  		DES_EDE3 대칭키 알고리즘(3DES)
 * des_CBC 			DES 대칭키 암호 알고리즘
 * cast5_CBC 			CAST5 대칭키 암호 알고리즘
 * seed_CBC 			SEED 대칭키 암호 알고리즘
 * rc2_CBC 			RC2 대칭키 암호 알고리즘
 * rc4 				RC4 대칭키 암호 알고리즘
 * pbeWithMD2AndDES_CBC 	PBE with MD2 and DES_CBC
 * pbeWithMD5AndDES_CBC 	PBE with MD5 and DES_CBC
 * pbeWithHAS160AndSEED_CBC 	PBE with HAS160 and SEED_CBC
 * rsa 				RSA
 * elgamal 			ElGamal 알고리즘
 * elgamalWithSHA1		ElGamal with SHA1
 * </pre>
 * 
 * 명칭과 함께 구현명(JCA 명)을 정의할 수 있습니다.
 */
public class AlgorithmID implements ASN1Structure {
	
	private ObjectID objectID;
	private ASN1 asn1Params;
	/**
	 * Shared by every instance and filled by the three-argument constructor. It must stay declared
	 * above the static AlgorithmID fields, because static initializers run in text order and those
	 * constructors put into this table.
	 */
	private static Hashtable implementations = new Hashtable();

	/**
	 * DH 키 협정
	 */
	public static AlgorithmID dhKeyAgreement 	   = new AlgorithmID("1.2.840.113549.1.3.1", "DH KeyAgreement", "DH");
	
	/**
	 * RSA 암호화 또는 서명
	 */
	public static AlgorithmID rsaEncryption        = new AlgorithmID("1.2.840.113549.1.1.1", "RSA Encryption",   "RSA");
	
	/**
	 * RSA 암호화 또는 서명 with MD2
	 */
	public static AlgorithmID md2WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.2", "MD2withRSA Encryption", "MD2withRSA");

	/**
	 * RSA 암호화 또는 서명 with MD5
	 */
	public static AlgorithmID md5WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.4", "MD5WithRSA Encryption", "MD5withRSA");
	
	/**
	 * RSA 암호화 또는 서명 with SHA1
	 */
	public static AlgorithmID sha1WithRSAEncryption= new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA Encryption","SHA1withRSA");

	/**
	 * RSA 암호화 또는 서명 with SHA1
	 */
	public static AlgorithmID shaWithRSAEncryption = new AlgorithmID("1.3.14.3.2.29",       "SHA1withRSA Encryption","SHA1withRSA");
	
	/**
	 * DSA
	 */
	public static AlgorithmID dsa                  = new AlgorithmID("1.3.14.3.2.12", "DSA", "DSA");

	/**
	 * DSA with SHA
	 */
	public static AlgorithmID dsaWithSHA           = new AlgorithmID("1.3.14.3.2.13", "DSAwithSHA", "DSA");
	
	/**
	 * DSA with SHA1
	 */
	public static AlgorithmID dsaWithSHA1          = new AlgorithmID("1.3.14.3.2.27", "DSAwithSHA1", "DSA");
	
	/**
	 * KCDSA
	 */
	public static AlgorithmID kcdsa                = new AlgorithmID("1.2.410.200004.1.1", "KCDSA", "KCDSA");
	
	/**
	 * KCDSA with HAS160
	 */
	public static AlgorithmID kcdsaWithHAS160      = new AlgorithmID("1.2.410.200004.1.8", "KCDSAwithHAS160", "KCDSAwithHAS160");

	/**
	 * KCDSA with SHA1
	 */
	public static AlgorithmID kcdsaWithSHA1      = new AlgorithmID("1.2.410.200004.1.9", "KCDSAwithSHA1", "KCDSAwithSHA1");

	/**
	 * PBE with MD2 and DES_CBC
	 */
	public static AlgorithmID pbeWithMD2AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.1", "PBEwithMD2andDES-CBC", "PBEWithMD2AndDES");
	
	/**
	 * PBE with MD5 and DES_CBC
	 */
	public static AlgorithmID pbeWithMD5AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.3", "PBEwithMD5andDES-CBC", "PBEWithMD5AndDES");	
	
	/**
	 * PBE with HAS160 and SEED_CBC
	 */
	public static AlgorithmID pbeWithHAS160AndSEED_CBC	= new AlgorithmID("1.2.410.200004.13.1.5", "PBEwithHAS160andSEED-CBC", "PBEWithHAS160AndSEED");

	/**
	 * PBE with SHA1 and SEED_CBC
	 */
	public static AlgorithmID pbeWithSHA1AndSEED_CBC	= new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHA1andSEED-CBC", "PBEWithSHA1AndSEED");

	/**
	 * PBE with SHA and SEED_CBC
	 */
	public static AlgorithmID pbeWithSHAAndSEED_CBC	= new AlgorithmID("1.2.410.200004.1.15", "PBEwithSHAandSEED-CBC", "PBEWithSHAAndSEED");
	
	/**
	 * PBE with SHA1 and SEED_CBC (SG)
	 */
	public static AlgorithmID pbeWithSHA1AndSEED_CBC_SG	= new AlgorithmID("1.2.410.200004.1.15.1", "PBEwithSHA1andSEED-CBC-SG", "PBEWithSHA1AndSEEDX");
	
	/**
	 * PBE with SHA and 3-KEY_TripleDES_CBC
	 */
	public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("1.2.840.113549.1.12.1.3", "PBEwithSHAand3KeyTripleDES-CBC", "PBEWithSHAAnd3DES");
	
	/**
	 * PBE with SHA and 40 Bit RC2_CBC
	 */
	public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC = new AlgorithmID("1.2.840.113549.1.12.1.6", "PBEwithSHAand40BitRC2-CBC", "PBEWithSHAAnd40BitRC2");
	
	
	/**
	 * RSA 암호화.
	 */
	public	static	AlgorithmID	rsa		= new AlgorithmID("2.5.8.1.1"	     , "RSA", "RSA");

	/**
	 * ElGamal 암호 알고리즘
	 */
	public	static	AlgorithmID	elgamal		= new	AlgorithmID("1.3.14.7.2.1.1"	     , "ElGamal", "ElGamal");
	
	/**
	 * ElGamal with SHA1
	 */
	public	static	AlgorithmID	elgamalWithSHA1		= new	AlgorithmID("1.3.14.7.2.1.3"	     , "ElGamalWithSHA1", "SHA1withElGamal");
	

	/**
	 * RC2 대칭키 암호 알고리즘(CBC)
	 */
	public	static	AlgorithmID	rc2_CBC		= new AlgorithmID("1.2.840.113549.3.2",  "RC2-CBC","RC2/CBC/PKCS5Padding");
	
	/**
	 * RC4 대칭키 암호 알고리즘
	 */
	public	static	AlgorithmID	rc4			= new AlgorithmID("1.2.840.113549.3.4",  "RC4",    "RC4/ECB/PKCS5Padding");
	
	/**
	 * DES_EDE 3 대칭키 암호 알고리즘(CBC)  
	 */
	public	static	AlgorithmID	des_EDE3_CBC	= new AlgorithmID("1.2.840.113549.3.7",  "DES-EDE3-CBC","DESede/CBC/PKCS5Padding");
	
	/**
	 * DES 대칭키 암호 알고리즘
	 */
	public	static	AlgorithmID	des_CBC		= new AlgorithmID("1.3.14.3.2.7",        "DES-CBC","DES/CBC/PKCS5Padding");
	
	/**
	 * CAST5 대칭키 암호 알고리즘
	 */
	public static	AlgorithmID	cast5_CBC	        = new AlgorithmID("1.2.840.113533.7.66.10",	"CAST5-CBC","CAST5/CBC/PKCS5Padding");
	
	/**
	 * SEED 대칭키 암호 알고리즘
	 */
	public	static	AlgorithmID	seed_CBC	        = new AlgorithmID("1.2.410.200004.1.4", "SEED-CBC","SEED/CBC/PKCS5Padding"); 

	/**
	 * HAS160 해쉬 알고리즘
	 */
	public	static  AlgorithmID	has160			    = new AlgorithmID("1.2.410.200004.1.2",  "HAS160","HAS160");
	
	/**
	 * MD2  메시지 다이제스트 알고리즘
	 */
	public	static	AlgorithmID	md2			= new AlgorithmID("1.2.840.113549.2.2",  "MD2","MD2");
	
	/**
	 * MD4  메시지 다이제스트 알고리즘
	 */
	public	static	AlgorithmID	md4			= new AlgorithmID("1.2.840.113549.2.4",  "MD4", null);
	
	/**
	 * MD5  메시지 다이제스트 알고리즘
	 */
	public	static	AlgorithmID	md5			= new AlgorithmID("1.2.840.113549.2.5",  "MD5","MD5");
	
	/**
	 * SHA  메시지 다이제스트 알고리즘
	 */
	public	static	AlgorithmID	sha			= new AlgorithmID("1.3.14.3.2.26",	        "SHA","SHA");
	
	/**
	 * SHA1  메시지 다이제스트 알고리즘
	 */
	public	static	AlgorithmID	sha1		= sha;


	/**
	 * 기본 생성자
	 */
	public AlgorithmID() {
		// Leaves both fields null. clone assigns them directly; otherwise decode must run before
		// getOID, getName or equals, which dereference objectID.
		this.asn1Params = null;
		objectID 		= null;
	}	
	
	/**
	 * 객체 식별자(OID)와 이름 그리고 JCA 구현명을 지정하여 알고리즘 식별자를 초기화합니다.
	 *        <br> ex) OID=1.2.840.113549.2.5, 이름=MD5, 구현명=MD5(JCA)
	 * 구현명이 null 이 아니면 객체 식별자에 대한 구현명으로 등록됩니다.
	 * @param oid 		객체 식별자
	 * @param name 		이름 (예, MD2, MD5 ...)
	 * @param implName	서비스를 제공하는 JCA 명
	 */
	public AlgorithmID(String oid, String name, String implName) {
		objectID = new ObjectID(oid, name);
		// A null implName, as for md4, registers nothing, so getImplementationName throws
		// CryptoException for that OID. Entries built with an equal ObjectID share one table slot,
		// and the one constructed later replaces the earlier name.
		if (implName != null)
			implementations.put(objectID, implName);
		asn1Params = null;
	}
		
	/**
	 * 객체 식별자와 매개변수 ASN.1 객체를 지정하여 알고리즘 식별자를 생성합니다.
	 * @param objectID 	알고리즘 객체 식별자
	 * @param parameter	알고리즘 매개변수 ASN.1 객체
	 */
	public AlgorithmID(ObjectID objectID, ASN1 parameter) {
		this.objectID = objectID;
		this.asn1Params = parameter;
	}
	
	/**
	 * 디코딩 ASN.1 객체를 지정하여 알고리즘 식별자를 생성합니다.
  	 * @param asn1   				디코딩된 ASN.1 객체
   	 * @exception ASN1Exception		ASN.1 을 해석할 수 없을 경우 발생합니다.
	 */
	public AlgorithmID(ASN1 asn1) 
		throws ASN1Exception 
	{		
		decode(asn1);
	}
	
	/**
	 * 입력 스트림을 지정하여 알고리즘 식별자를 생성합니다.
 	 * @param	in			입력스트림
	 * @exception IOException	입/출력 예외
	 */
	public AlgorithmID(DERInputStream in) 
		throws IOException 
	{
		// Reads the outer SEQUENCE, then the OID, then decodes whatever follows as the parameter.
		// An ASN1Exception from the parameter decode is rethrown as an IOException with only a
		// fixed message, so its cause is not kept.
		DERInputStream	temp = in.readSequence();
		objectID   	= temp.readOid();
		
		try {
			DERCoder coder = new DERCoder();		
			asn1Params	= coder.decode(temp);
		}
		catch (ASN1Exception e) {
			throw new IOException("알고리즘 매개변수 복호화 오류!");
		}
	}
	

	/**
	 * ASN.1 객체를 디코딩합니다.
	 * @param		asn1 디코딩된 ASN.1 객체
	 * @exception   ASN1Exception ASN.1 디코딩예외
	 */
	public void decode(ASN1 asn1) throws ASN1Exception {
		try {
			// Component 0 must be an ObjectID and component 1 the parameter. Any exception here,
			// including a ClassCastException, is reported as an ASN1Exception. If only the second
			// read fails, objectID has already been replaced.
			objectID			= (ObjectID)asn1.getComponentAt(0);
			
			asn1Params		= asn1.getComponentAt(1);
		}
		catch(Exception e) {
			throw new ASN1Exception("ASN.1 AlgorithmID 타입이 없습니다.");	
		}		
	}
	
	
	/**
	 * ASN.1 객체를 반환합니다. 매개변수가 없으면 NULL 을 사용합니다.
	 */
	public ASN1 toASN1() {
		SEQUENCE asn1 = new SEQUENCE();
		asn1.addComponent(objectID);
		// The NULL is stored back into asn1Params, so after the first toASN1 call getParameter
		// returns that NULL object instead of null.
		if(asn1Params == null)
					asn1Params	= new NULL();
		asn1.addComponent(asn1Params);
		return asn1;
	}
	

	/**
	 * 객체 식별자에 해당하는 구현된 알고리즘명(JCA 명)을 반환합니다.
	 * @return 객체 식별자 구현명
	 * @exception CryptoException 선언된 알고리즘이 존재하지 않을 경우 발생
	 */
	public String getImplementationName()
		throws CryptoException
	{
		// Looks up the shared table by this objectID. An AlgorithmID decoded from input finds a
		// name only if its ObjectID equals one registered by a constructor above.
		String		implName =  (String)implementations.get(objectID);
		if (implName == null)
			throw new CryptoException(getName() + "이 구현되어 있지 않습니다.");
		return implName;
	}
	
	/**
	 * 같은 객체 식별자와 매개변수를 갖는 복제본을 반환합니다.
	 */
	public Object clone(){
		// This is a shallow copy: the clone shares the same ObjectID and parameter objects, so a
		// change inside either object is seen by both. setParameter on one does not affect the
		// other.
		AlgorithmID algrthmID = new AlgorithmID();
		algrthmID.asn1Params= asn1Params;
		algrthmID.objectID= objectID;
		
		return algrthmID;
	}

	/**
	 * 식별자에 해당하는 객체 식별자를 반환합니다.
	 * @return 객체 식별자
	 */
	public ObjectID getAlgorithm() {
		return this.objectID;
	}

	/**
	 * 식별자에 해당하는 객체 식별자의 표준번호를 텍스트로 변환해서 반환합니다
	 * @return 객체 식별자 표준번호
	 */
	public String getOID(){
		return this.objectID.getID();
	}
	
	/**
	 * 알고리즘 식별자 매개변수를 ASN.1 객체로 반환합니다.
	 * @return ASN.1 매개변수
	 */
	public ASN1 getParameter() {
		return asn1Params;
	}
	
	/**
	 * 알고리즘 식별자 매개변수를 ASN.1 객체로 지정합니다.
	 * @param asn1 Asn1 매개변수
	 */
	public void setParameter(ASN1 asn1) {
		this.asn1Params = asn1;
	}
	
	/**
	 * 객체 식별자의 이름을 반환합니다.
	 * @return	객체 식별자 이름
	 */
	public String getName() {
		return objectID.getName();
	}
	
	/**
	 * 동일한 알고리즘 식별자 객체인지를 체크합니다. 객체 식별자가 같으면 true를 반환하고, 그렇지 않으면 false 를 반환합니다.
	 * @return 일치하면 true
	 */	
	public boolean equals(Object obj) {
		if (!(obj instanceof AlgorithmID))
			return false;
		
		// Only the OID is compared, so two identifiers with different parameters are equal.
		return objectID.equals(((AlgorithmID)obj).objectID);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append(objectID.getName());
		// A NULL parameter counts as no parameter, so a value that has been through toASN1 prints
		// the same as before.
		if (asn1Params != null && !asn1Params.instanceOf(ASN1Type.Null))
			buf.append("(매개변수 포함)");
		
		return buf.toString();
	}
}
