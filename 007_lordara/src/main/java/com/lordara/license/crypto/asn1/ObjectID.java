/*
 * Holds an ASN.1 object identifier as a dotted decimal string and converts it to and from bytes
 * through decode and encode. Every constructor also records a long name and a short name for the
 * dotted ID in two static tables that all instances share. The public constants fill those tables
 * while the class initializes. Equality and hashing look only at the dotted string, never at the
 * names.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ObjectID extends ASN1 {

	private String objectID ;

	/**
	 * These two tables must be declared before the constants below, because static initializers
	 * run in source order and each constant's constructor writes into them; placed later, they
	 * would still be null at that point.
	 */
	private static Hashtable nameTable = new Hashtable() ;
	private static Hashtable shortNameTable = new Hashtable() ;

	/**
	 * When a constant has no short name, getShortName falls back to its long name.
	 */
	public static ObjectID commonName = new ObjectID("2.5.4.3", "일반명","CN");
	public static ObjectID country = new ObjectID("2.5.4.6", "국가명","C") ;
	public static ObjectID locality = new ObjectID("2.5.4.7", "지역명","L") ;
	public static ObjectID stateOrProvince = new ObjectID("2.5.4.8", "시도명","ST") ;
	public static ObjectID streetAddress = new ObjectID("2.5.4.9", "세부주소","STREET") ;
	public static ObjectID organization = new ObjectID("2.5.4.10","기관명","O") ;
	public static ObjectID organizationalUnit = new ObjectID("2.5.4.11", "부서명","OU") ;
	public static ObjectID title = new ObjectID("2.5.4.12","직위","T") ;
	public static ObjectID surName = new ObjectID("2.5.4.4", "성","SN") ;
	public static ObjectID givenName = new ObjectID("2.5.4.42", "이름");
	public static ObjectID initials = new ObjectID("2.5.4.43", "이니셜");
	public static ObjectID generationQualifier = new ObjectID("2.5.4.44", "세대 한정자");
	public static ObjectID uniqueIdentifier = new ObjectID("2.5.4.45", "유일 식별자");
	public static ObjectID dnQualifier = new ObjectID("2.5.4.46", "DN 한정자");
	public static ObjectID domainComponent = new ObjectID("0.9.2342.19200300.100.1.25", "도메인 구성요소", "DC") ;
	
	
	/** pkcs#7 */
	public static ObjectID pkcs7 = new ObjectID("1.2.840.113549.1.7", "PKCS#7");
	public static ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1", "PKCS#7 data");
	public static ObjectID pkcs7_signedData = new ObjectID("1.2.840.113549.1.7.2", "PKCS#7 signedData");
	public static ObjectID pkcs7_envelopedData = new ObjectID("1.2.840.113549.1.7.3", "PKCS#7 envelopedData");
	public static ObjectID pkcs7_signedAndEnvelopedData = new ObjectID("1.2.840.113549.1.7.4", "PKCS#7 signedAndEnvelopedData");
	public static ObjectID pkcs7_digestedData = new ObjectID("1.2.840.113549.1.7.5", "PKCS#7 digestedData");
	public static ObjectID pkcs7_encryptedData = new ObjectID("1.2.840.113549.1.7.6", "PKCS#7 encryptedData");
	
	public static ObjectID pkcs7_ctl = new ObjectID("1.3.6.1.4.1.311.10.1", "인증서 신뢰 목록");
	
	/** pkcs 9 */
	public static ObjectID pkcs9 = new ObjectID("1.2.840.113549.1.9", "PKCS#9");
	public static ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "전자우편 주소","EMAIL");
	public static ObjectID unstructuredName = new ObjectID("1.2.840.113549.1.9.2", "비정형 명칭");
	public static ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "내용 타입");
	public static ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4", "메시지 다이제스트");
	public static ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "서명 일자");
	public static ObjectID countersignature = new ObjectID("1.2.840.113549.1.9.6", "상대 서명");
	public static ObjectID challengePassword = new ObjectID("1.2.840.113549.1.9.7", "챌린지 패스워드");
	public static ObjectID unstructuredAddress = new ObjectID("1.2.840.113549.1.9.8", "비정형 주소");
	public static ObjectID extendedCertificateAttributes = new ObjectID("1.2.840.113549.1.9.9", "확장형 인증서 속성");
	public static ObjectID signingDescription = new ObjectID("1.2.840.113549.1.9.13", "서명 해설");
	public static ObjectID symmetricCapabilities = new ObjectID("1.2.840.113549.1.9.15", "대칭 능력");
	public static ObjectID friendlyName = new ObjectID("1.2.840.113549.1.9.20", "명칭");
	public static ObjectID localKeyID = new ObjectID("1.2.840.113549.1.9.21", "로컬 키 식별자");
	
	public static ObjectID certTypes = new ObjectID("1.2.840.113549.1.9.22", "인증 타입") ;
	public static ObjectID x509Certificate = new ObjectID("1.2.840.113549.1.9.22.1", "X.509 인증서");
	public static ObjectID sdsiCertificate = new ObjectID("1.2.840.113549.1.9.22.2", "SDSI 인증서");
	public static ObjectID crlTypes = new ObjectID("1.2.840.113549.1.9.23", "CRL 타입");
	public static ObjectID x509Crl = new ObjectID("1.2.840.113549.1.9.23.1", "X.509 CRL");
	
	/** pkcs#12 */
	public static ObjectID pkcs12_CertBagIds = new ObjectID("1.2.840.113549.1.12.4", "PKCS#12 CertBagIds");
	public static ObjectID pkcs12_x509CertCRLBagId = new ObjectID("1.2.840.113549.1.12.4.1", "PKCS#12 X.509 CertCRLBagId");
	public static ObjectID pkcs12_SDSICertBagId = new ObjectID("1.2.840.113549.1.12.4.2", "PKCS#12 SDSI CertBagId");
	public static ObjectID pkcs12_Version1 = new ObjectID("1.2.840.113549.1.12.10", "PKCS#12 Version1");
	public static ObjectID pkcs12_Version1_BagIds = new ObjectID("1.2.840.113549.1.12.10.1", "PKCS#12 Version1 BagIds");
	public static ObjectID pkcs12_keyBag = new ObjectID("1.2.840.113549.1.12.10.1.1", "PKCS#12 KeyBag");
	public static ObjectID pkcs12_pkcs8ShroudedKeyBag = new ObjectID("1.2.840.113549.1.12.10.1.2", "PKCS#12 PKCS8ShroudedKeyBag");
	public static ObjectID pkcs12_certBag = new ObjectID("1.2.840.113549.1.12.10.1.3", "PKCS#12 CertBag");
	public static ObjectID pkcs12_crlBag = new ObjectID("1.2.840.113549.1.12.10.1.4", "PKCS#12 CRLBag");
	public static ObjectID pkcs12_secretBag = new ObjectID("1.2.840.113549.1.12.10.1.5", "PKCS#12 SecretBag");
	public static ObjectID pkcs12_safeContentsBag = new ObjectID("1.2.840.113549.1.12.10.1.6", "PKCS#12 SafeContentsBag");

	/** Pkix extensions */
    public static ObjectID id_pkix_cps = new ObjectID("1.3.6.1.5.5.7.2.1",  "id-pkix-cps");
    public static ObjectID id_pkix_unotice = new ObjectID("1.3.6.1.5.5.7.2.2", "id-pkix-unotice");

    public static ObjectID id_kisa_identifyData = new ObjectID("1.2.410.200004.10.1.1", "id-kisa-identifyData");
    public static ObjectID id_VID = new ObjectID("1.2.410.200004.10.1.1.1", "id-VID");

	/**
	 * Sets only the type tag and leaves objectID null and the tables untouched, so such an
	 * instance needs decode or setValue before equals, hashCode or encode can be used.
	 */
	protected ObjectID() {
		this.TYPE = ASN1Type.OID ;
	}

	public ObjectID (String objectID) {
		this() ;

		this.objectID = objectID ;

		nameTable.put(objectID, "") ;
		shortNameTable.put(objectID, "") ;
	}

	public ObjectID (String objectID, String name) {
		this() ;

		this.objectID = objectID ;

		nameTable.put(objectID, name) ;
		shortNameTable.put(objectID, "") ;
	}

	public ObjectID (String objectID, String name, String shortName) {
		this() ;

		this.objectID = objectID ;

		nameTable.put(objectID, name) ;
		shortNameTable.put(objectID, shortName) ;
	}

	protected void decode(InputStream in, int length) throws IOException {
		StringBuffer sb = new StringBuffer() ;

		// A length of 0 leaves cont at -1, so neither block runs and the ID becomes the empty
		// string.
		int cont = length - 1 ;	// 연속되는 바이트 - 첫바이트 제외
		int read ;

		if (cont >= 0) {
			int first = in.read() & 0xff ;
			// The first content byte packs the first two arcs as 40*first+second; for example,
			// 0x2A (42) is below 80, so z=1 and the second arc is 2, giving "1.2".
			int z = (int)((first < 40) ? 0 : ((first < 80) ? 1 : 2)) ;
			first = first - (z * 40) ;

			sb.append(z) ;
			sb.append(".") ;
			sb.append(first) ;
		}

		while (cont > 0) {
			sb.append(".") ;
			int val = 0 ;
			// Collects base-128 groups with the most significant group first until a byte without
			// the 0x80 continuation bit appears or the length runs out; for example, 0x86 0x48
			// gives (6<<7)|72 = 840.
			do {
				read = in.read() ; cont-- ;
				val  = (val << 7) | (read & 0x7f) ;
			} while (cont > 0 && ((read & 0x80) == 0x80)) ;

			sb.append(val) ;
		}

		// The ID is replaced only after all bytes are read, so an IOException partway through
		// leaves the previous value in place.
		this.objectID = new String(sb) ;
	}

	/**
	 * 각 요소를 7bit 단위로 나누어 마지막 요소부터 역순으로 기록한다.
	 * 첫번째와 두번째 값은 마지막에 1byte로 합쳐 기록한다.
	 */
	protected void encode(OutputStream out) throws IOException {
		String object = objectID ;

		// StringTokenizer skips empty tokens, so "1..2" yields two arcs, and a non-numeric arc
		// makes getNum throw NumberFormatException.
		StringTokenizer st = new StringTokenizer(object, ".") ;
		String[] objs = new String[st.countTokens()] ;

		for (int i = 0; i < objs.length; i++) {
			objs[i] = st.nextToken() ;				// decompose the object ID
		}

		long num ;
		// Stops before index 1 because arcs 0 and 1 share the single byte written last.
		for (int i = objs.length - 1; i > 1; i--) {
			num = getNum(objs, i) ;
			// The low 7 bits go out first with the high bit clear, and higher groups follow with
			// 0x80 set. For 113549 this writes 0x0D, 0xF7, 0x86, exactly the reverse of the order
			// decode reads.
			out.write((int)(num & 0x7FL)) ;

			for (long z = (num >>> 7); z > 0; z = z >>> 7) {
				out.write((int)(0x80 | (z & 0x7FL))) ;
			}
		}
		if (objs.length > 0) {
			// getNum gives 0 for a missing arc, so a one-arc ID "2" writes 80. An empty ID writes
			// nothing at all.
			out.write((int)((getNum(objs, 0) * 40) + getNum(objs, 1))) ;
		}
	}

	/**
	 * 값을 비교한다.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ObjectID)) {
			return false ;
		} else {
			ObjectID tmp = (ObjectID)obj ;

			return objectID.equals(tmp.objectID) ;
		}
	}

	/**
	 * 실제 Object Identifier를 반환한다.
	 */
	public String getID() {
		return objectID ;
	}

	/**
	 * 해당 Object Identifier등록되어있는 해당 String값을
	 * 반환한다.
	 */
	public String getName() {
		String name = (String)nameTable.get(objectID) ;
		// An ID registered without a name, or never registered, is shown as its dotted form.
		if (name == null || name.length() == 0) {
			name = objectID ;
		}

		return name ;
	}

	private long getNum(String[] objs, int i) {
		// Lets encode treat a missing second arc as 0 instead of failing on the array index.
		if (i >= objs.length) {
			return 0 ;
		} else {
			return Long.parseLong(objs[i]) ;
		}
	}

	/**
	 * Falls back from the short name to the long name and then to the dotted ID; givenName, for
	 * example, has an empty short name, so its long name is returned.
	 */
	public String getShortName() {
		String name = (String)shortNameTable.get(objectID) ;
		if (name == null || name.length() == 0) {
			name = (String)nameTable.get(objectID) ;
		}
		if (name == null || name.length() == 0) {
			name = objectID ;
		}

		return name ;
	}

	/**
	 * 값을 반환한다. Object형으로 반환한다.
	 */
	public Object getValue() {
		return objectID ;
	}

	/**
	 * 해시코드를 반환한다.
	 */
	public int hashCode() {
		// Dots are skipped, so "1.23" and "12.3" share a hash. Equal strings still always hash
		// alike, which keeps hashCode consistent with equals.
		int hash = 0 ;

		for (int i = 0; i < objectID.length(); i++) {
			char c = objectID.charAt(i) ;

			if (c != '.') {
				hash = (hash * 37) + (int)c ;
			}
		}

		return hash ;
	}

	/**
	 * 등록된 이름이 존재하는가...
	 */
	public static boolean hasRegisteredName(String objectID) {
		// Both an unknown ID and an ID stored with an empty name give false.
		Object name = nameTable.get(objectID) ;

		if (name == null) {
			return false ;
		} else if (((String)name).length() > 0) {
			return true ;
		} else {
			return false ;
		}
	}

	/**
	 * Replaces the long name and clears the short name, so after register(commonName, x),
	 * getShortName returns x instead of "CN".
	 */
	public static void register(ObjectID objectID, String name) {
		String object = objectID.getID() ;

		nameTable.put(object, name) ;
		shortNameTable.put(object, "") ;
	}

	/**
	 * 값을 설정한다.
	 */
	public void setValue(Object object) {
		// Anything other than a String throws ClassCastException. The tables are not updated, so
		// the names are then looked up under the new ID.
		this.objectID = (String)object;
	}

	/**
	 * 스트링형으로 변환한다.
	 */
	public String toString() {
		String name = getName() ;
		// Without a type tag, only the name is returned; otherwise the name is appended to the
		// ASN1 base's own text.
		if (TYPE == null) {
			return name ;
		}
		return (super.toString() + name) ;
	}
}
