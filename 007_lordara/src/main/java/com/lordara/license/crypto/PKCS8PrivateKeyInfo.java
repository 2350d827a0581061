package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.ASN1Structure;
import com.lordara.license.crypto.asn1.ASN1Type;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.ConSpec;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.OctetString;
import com.lordara.license.crypto.asn1.SEQUENCE;
import com.lordara.license.crypto.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/*
 * 이 클래스는 암호화 관련 키 알고리즘 구현에서 공통적으로 사용하는 PrivateKeyInfo 를 추상화 한 것이다.
 */
public abstract class PKCS8PrivateKeyInfo implements ASN1Structure {

    private int version;
    private ASN1Info asn1PrivKeyInfo;
    protected AlgorithmID privateKeyAlgorithm;
    private Attribute[] attributes;
    private Class attributeCls;

    protected PKCS8PrivateKeyInfo() {
    }

    /**
     * 비밀키 정보의 바이트 값이 주어졌을때 생성자 키 객체를 생성한다.
     * 바이트 배열 형태의 비밀키 정보는 ASN.1 형태의 데이터 값이어야 한다.
     * 
     * @param data 비밀키 정보
     * @exception CryptoException : Private Key가 없습니다.
     */
    public PKCS8PrivateKeyInfo(byte[] data) throws CryptoException {
        try {
            asn1PrivKeyInfo = new ASN1Info(data);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * 비밀키 정보의 InputStream이 주어졌을때 생성자 키 객체를 생성한다.
     * ASN.1 형태의 스트림에서 데이터를 읽는다. 
     * 
     * @param is 비밀키 정보
     * @exception CryptoException : Private Key가 없습니다.
     * @exception IOException     : 스트림 에러
     */
    public PKCS8PrivateKeyInfo(InputStream is) throws CryptoException, IOException {
        try {
            asn1PrivKeyInfo = new ASN1Info(is);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * 비밀키 정보의 ASN1 Object 주어졌을때 생성자 키 객체를 생성한다.
     * 
     * @param asn1Object 비밀키 정보
     * @exception CryptoException : Private Key가 없습니다.
     */    
    public PKCS8PrivateKeyInfo(ASN1 asn1Object) throws CryptoException {
        try {
            asn1PrivKeyInfo = new ASN1Info(asn1Object);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * PKCS#8 인터페이스로 속성을 추가하는 메서드
     * 
     * @param attr 속성
     * 
     */

    public void addAttribute(Attribute attr) {
        if (attributes == null) {
            attributes = new Attribute[1];
            attributes[0] = attr;
        } else {
            // Each addition copies into a new array one element longer. A null attr is stored as
            // given.
            Attribute[] tmp = new Attribute[attributes.length + 1];
            System.arraycopy(attributes, 0, tmp, 0, attributes.length);
            tmp[attributes.length] = attr;
            attributes = tmp;
        }

    }

    /**
     * 버전, 알고리즘, 비밀키, 속성으로 비밀키 정보의 ASN.1 구조를 구성한다.
     */
    protected void createPrivateKeyInfo() {
        try {
            SEQUENCE privKeyInfo = new SEQUENCE();

            // The order follows PrivateKeyInfo: version, algorithm, privateKey, then attributes as
            // [0] only when the array is set. privateKeyAlgorithm must be set before this runs.
            privKeyInfo.addComponent(new INTEGER(version));
            privKeyInfo.addComponent(privateKeyAlgorithm.toASN1());
            privKeyInfo.addComponent(new OctetString(encode()));
            if (attributes != null) {
                privKeyInfo.addComponent(new ConSpec(0, new SET(attributes), true));
            }
            asn1PrivKeyInfo = new ASN1Info(privKeyInfo);
        } catch (ASN1Exception e) {
            throw new RuntimeException("부호화 오류 발생!");
        }
    }

    /*
     * 비밀키 정보에서 추출한 비밀키 데이터를 해석하는 메소드
     * 자식 클래스에서 구현한다.
     */
    protected abstract void decode(byte[] bytes) throws CryptoException;


    /*
     * 비밀키 데이터를 바이트 배열로 부호화하는 메소드
     * 자식 클래스에서 구현한다.
     */
    protected abstract byte[] encode();

    public void decode(ASN1 asn1) throws ASN1Exception {
        asn1PrivKeyInfo = new ASN1Info(asn1);
        try {
            parsePrivateKeyInfo();
        } catch (CryptoException e) {
            // Parse failures are reported as ASN1Exception, the only checked type this method
            // declares.
            throw new ASN1Exception(e.toString());
        }
    }

    /**
     * 추상화 전의 개별 키 알고리즘을 확인할 경우 사용하는 메소드이다.
     * 예를들어 추상화된 PKCS8PrivateKeyInfo 객체에서 실제 키객체가 RSA 이면 "RSA"가 되야 하고, EC면 "EC"가 되어야 한다.
     * 즉 추상화된 객체에서 실제 객체가 어떠한 객체인지 확인할 수 있도록 한다
     */
    public abstract String getAlgorithm();

    public Attribute[] getAttributes() {
        // This returns the stored array itself, so changes made by the caller show up in the next
        // getEncoded.
        return attributes;
    }

    /**
     * 비밀키 정보를 ASN.1 포맷으로 부호화한 정보를 바이트 배열 형태로 반환한다.
     * 
     * @return 비밀키 정보
     */
    public byte[] getEncoded() {
        // This rebuilds the structure from the current fields on every call, so attributes added
        // later are included. toASN1 and writeTo see only the structure last built or parsed.
        createPrivateKeyInfo();
        return asn1PrivKeyInfo.toByteArray();
    }


    /**
     * PKCS#8 포멧 반환
     * 
     * @return PKCS#8
     */
    public String getFormat() { 
        return "PKCS#8";
    }

    /**
     * ASN1 문서로부터 PKCS8 비밀키 정보를 추출한다.
     * <P>
     * PrivateKeyInfo    ::=   SEQUENCE {
     *                             version            Version,
     *                             privateKeyAlgorithm   PrivateKeyAlgorithmIdentifier,
     *                             privateKey       PrivateKey,
     *                             attributes [0]     Attributes OPTIONAL }
     * 
     * Attributes [0] IMPLICIT SET OF SEQUENCE 
     * {
     *  type OBJECT IDENTIFIER 
     *  values SET OF ANY 
     * }
     * 
     * Version      ::=        INTEGER
     * 
     * @exception CryptoException : 비밀키 정보 해석 오류
     */
    private void parsePrivateKeyInfo() throws CryptoException {
        try {
            // number version;
            version = ((BigInteger) asn1PrivKeyInfo.getComponentAt(0).getValue()).intValue();
            privateKeyAlgorithm = new AlgorithmID(asn1PrivKeyInfo.getComponentAt(1));
            // The constructors call this, so the subclass decode(byte[]) runs before the subclass
            // field initializers. An initializer on a field it sets would overwrite the decoded
            // value.
            decode((byte[]) asn1PrivKeyInfo.getComponentAt(2).getValue());

            /* Option Field(attributes) */
            if ( asn1PrivKeyInfo.countComponents() > 3 ) {	// (1 + 1 + 1) + 1... version + algorithm + privateKey + attributes
                ASN1 opt = asn1PrivKeyInfo.getComponentAt(3);
                ((ConSpec)opt).setImplicitTag(ASN1Type.Sequence);	// 묵시적 태그를 SEQUENCE로 설정
                if ( opt.getAsn1Type().getTagNumber() != 0x0 ) {
                    throw new CryptoException(opt.getAsn1Type().getTagNumber()
                            + "는 알 수 없는 ConSpec 태그입니다.".toString());
                }
                ASN1 optCap = (ASN1) opt.getValue();
                // The Attribute class is looked up once and then cached in attributeCls.
                Class cls = (attributeCls != null ? attributeCls : (attributeCls = getCls("com.lordara.license.crypto.asn1.Attribute")));
                attributes = (Attribute[])SEQUENCE.parse(optCap, cls);
            }
        } catch (Exception e) {
            throw new CryptoException("비밀키 정보가 없습니다: " + e.toString());
        }
    }

    /**
     * 이름으로 클래스를 찾는다.
     * 
     * @param name 클래스 이름
     * @return class
     * @exception NoClassDefFoundError
     */
    private static Class getCls(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * 직렬화된 스트림에서 비밀키 정보를 복구한다.
     * 
     * @param in stream
     * @exception IOException : ASN1Exception
     * @exception CryptoException : CryptoException
     * 
     */
    private void readObject(ObjectInputStream in) throws IOException, CryptoException {
        try {
            // State is restored from the ASN.1 encoding in the stream, not from serialized fields.
            asn1PrivKeyInfo = new ASN1Info(in);
            parsePrivateKeyInfo();
        } catch (ASN1Exception e) {
            throw new IOException("비밀키 정보를 복구할 수 없습니다: " + e.toString());
        }
    }

    /**
     * 속성 배열을 설정하는 메소드
     * 
     * @param attributes 속성
     */
    public void setAttributes(Attribute[] attributes) {
        // Only the reference is stored. Null leaves the attributes field out of the next encoding.
        this.attributes = attributes;
    }

    /**
     * 비밀키 정보의 ASN1 객체를 반환하는 메소드
     * 
     * @return ASN1
     */
    public ASN1 toASN1() {
        return asn1PrivKeyInfo.toASN1();
    }

    /**
     * 생성된 객체의 문자열을 반환한다 디버깅 정보로 사용하기에 적합한 문자열로 변환.
     * 
     * @return String
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("현재 비밀키 정보는 ");
        // privateKeyAlgorithm must be set before this is called.
        strBuf.append(privateKeyAlgorithm.getName()).append(" 키를 포함하고 있습니다.");
        return strBuf.toString();
    }

    /**
     * 해당 스트림에 값을 쓰는 함수
     * 
     * @param oStr output stream
     * @exception java.io.IOException
     */
    public void writeTo(OutputStream oStr) throws java.io.IOException {
        asn1PrivKeyInfo.writeTo(oStr);
    }
}
