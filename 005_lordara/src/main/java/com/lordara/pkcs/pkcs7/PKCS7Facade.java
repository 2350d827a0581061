/*
 * Builds and reads PKCS#7 ContentInfo messages: it wraps plain bytes as Data, signs them with one
 * certificate and key using SHA256, verifies signatures, seals them for one recipient with RSA key
 * transport and SEEDcbc content encryption, and opens such envelopes with a private key. Each
 * create method builds the content object, wraps it in a ContentInfo, BER-encodes it into an
 * in-memory stream and returns the bytes. Each parse or verify method decodes a ContentInfo and
 * casts its content to the expected type. Instance fields keep the last object made or decoded,
 * and every caller of getInstance shares them.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.BEREncoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Random;

/**
 * 간단하게 PKCS7 데이터를 만드는 Factory Class
 */
public class PKCS7Facade {

    private static boolean verbose = true;

    /**
     * Digest algorithm name. It is used both for the signer and for the SignedData digest
     * algorithm set.
     */
    private static final String SIGNEDDATA_ALGORITHM = "SHA256";
    public static final String ASYMMETRIC_KEY_ALGORITHM = "RSA";
    /**
     * Content encryption algorithm. createEnvelopedData gives it a 16-byte IV as its parameter.
     */
    public static final String SYMMETRIC_KEY_ALGORITHM = "SEEDcbc";
    
    static {
        // Registers the provider when the class loads. Static initializers run in textual order,
        // so this happens before the shared instance is built and before any AlgorithmID lookup.
        LordaraProvider.addAsProvider();
    }
    
    /**
     * Built eagerly. The class has an implicit public constructor, so callers can still create
     * separate instances that have their own fields.
     */
    private static PKCS7Facade pkcs7Facade = new PKCS7Facade();
    
    /**
     * 공유 인스턴스를 반환
     * 
     * @return PKCS7Facade 인스턴스
     */
    public static PKCS7Facade getInstance() {
        return (pkcs7Facade);
    }
    
    /**
     * createData, verifySignedData and parseEnvelopedData write this field. The create methods
     * write the matching fields below.
     */
    private Data data = null;
    private SignedData signedData = null;
    private EnvelopedData envelopedData = null;
    private SignedAndEnvelopedData signedAndEnvelopedData = null;
    private EncryptedData encryptedData = null;
    private DigestedData digestedData = null;
    
    /**
     * Holds the signers from the last verifySignedData call. It is set before the results are
     * checked, so it is filled even when verification returns false.
     */
    private VerifyingSigner[] verifySigner = null;

    /**
     * Data 데이터를 생성
     * 
     * @param plainData
     * @return
     * @throws ASN1Exception
     */
    public byte[] createData(byte[] plainData) throws ASN1Exception{
        // The stream is declared outside the try so the finally block can close it.
        ByteArrayOutputStream baos = null;
        try {
            // This local shadows the field of the same name. The field is assigned only after
            // encoding succeeds.
            Data data = new Data();
            data.setContent(plainData);

            ContentInfo ci = new ContentInfo();
            ci.setContent(data);

            baos = new ByteArrayOutputStream();
            BEREncoder berenc = new BEREncoder(baos);
            ci.encode(berenc);
            this.data = data;
            
            return baos.toByteArray();
        } finally {
            try {
                if ( baos != null ) {
                    baos.close();
                }
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Data 데이터에서 plain text를 추출
     * 
     * @param data
     * @return
     * @throws ASN1Exception
     */
    public byte[] parseData(Data data) throws ASN1Exception{
        ByteArrayInputStream bais = null;
        try {
            // The input Data's content must itself be the BER bytes of a ContentInfo that wraps
            // another Data, such as the output of createData. If createData(p) returns B and B is
            // wrapped in a Data, passing that Data here yields p.
            byte[] rawContent = data.getRawContent();

            bais = new ByteArrayInputStream(rawContent);
            BERDecoder berdec = new BERDecoder(bais);
            ContentInfo ci = new ContentInfo();

            if ( ci == null ) {
                throw new ASN1Exception("ContentInfo 생성 중 에러 발생");
            }

            ci.decode(berdec);
            // A ClassCastException is thrown if the decoded content is not a Data.
            Data d = (com.lordara.pkcs.pkcs7.Data)ci.getContent();
            if ( d == null ) {
                throw new ASN1Exception("ContentInfo의 Date가 null입니다");
            }

            return d.getRawContent();
        } finally {
            try {
                if ( bais != null ) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * SignedData를 생성
     * 
     * @param cert  서명용 인증서
     * @param privkey 서명용 개인키
     * @param plainData 서명할 원문
     * @return
     * @throws ASN1Exception
     * @throws PKCS7Exception
     */    
    public byte[] createSignedData(X509Certificate cert, PrivateKey privkey, byte[] plainData) throws ASN1Exception, PKCS7Exception{
        ByteArrayOutputStream baos = null;
        try {
        
            Data data = new Data();
            data.setContent(plainData);

            SigningSigner ss = new SigningSigner();
            // The private key and the certificate must belong to the same signer.
            ss.setSigningKey(privkey, cert);

            SigningSigner ssa[] = { ss };

            // Create Signed Data type
            AlgorithmID aid = new AlgorithmID(SIGNEDDATA_ALGORITHM);
            // The same AlgorithmID is given to the signer and to the SignedData digest set, so the
            // two agree.
            ss.setDigestAlgorithm(aid);
            
            SignedData sd = new SignedData();
            sd.addMessageDigestAlgorithm(aid);
            sd.setContent(data);
            // The content is set before signing so that the signature covers plainData.
            sd.sign(ssa);

            ContentInfo ci = new ContentInfo();
            ci.setContent(sd);

            baos = new ByteArrayOutputStream();
            BEREncoder berenc = new BEREncoder(baos);
            ci.encode(berenc);
            this.signedData = sd;
            
            if ( baos == null ) {
                throw new PKCS7Exception("SignedData 생성에 실패했습니다.");
            }
            return baos.toByteArray();
        } finally {
            try {
                if ( baos != null ) {
                    baos.close();
                }
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * SignedData를 검증함
     * 
     * @param signedData 검증할 데이터
     * @return
     * @throws ASN1Exception
     * @throws PKCS7Exception
     */
    public boolean verifySignedData(byte[] signedData) throws ASN1Exception, PKCS7Exception{
        ByteArrayInputStream bais = null;
        try {
            // The stream is closed by the overload's finally block, not here.
            return verifySignedData(new ByteArrayInputStream(signedData));
        } finally {
            try {
                if ( bais != null ) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
        }
    }
        
    
    /**
     * SignedData를 검증함
     * 
     * @param bais 검증할 데이터{@link ByteArrayInputStream}
     * @return
     * @throws ASN1Exception
     * @throws PKCS7Exception
     */
    public boolean verifySignedData(ByteArrayInputStream bais) throws ASN1Exception, PKCS7Exception{
        try {
            BERDecoder bdec = new BERDecoder(bais);
            ContentInfo ci = new ContentInfo();
            if ( ci == null ) {
                throw new PKCS7Exception("ContentInfo is null");
            }
    
            // A malformed input makes decode throw ASN1Exception before any state is changed.
            ci.decode(bdec);
        
            ci.getContentType().getName();
        
            // Retrieve the signerInfo data
            PKCS7ManageCert mcert = new PKCS7ManageCert( );
            
            // Key manager used for signature verification
            PKCS7KeyManager km = new PKCS7RSAKey();
        
            // The outer content must be SignedData and the encapsulated content must be Data;
            // otherwise the casts throw ClassCastException.
            SignedData sd = (SignedData)ci.getContent();
            ContentInfo info = sd.getContentInfo();
            Data data = (Data)info.getContent();
            
            // The field is stored before verify runs, so it holds the decoded content even if
            // verification fails or throws.
            this.data = data;

            VerifyingSigner vs[] = sd.verify(km);
            this.verifySigner = vs;
            // A message with no signers returns false rather than passing an empty check.
            if (vs.length == 0) {
                return false;
            }
            // Every signer must verify. The first failure returns false.
            for (int i=0; i<vs.length; i++) {
                if (!vs[i].getVerifyResult() ) {
                    return false;
                }
            }
            return true;
        } finally {
            try {
                if ( bais != null ) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * EnvelopedData를 생성
     * 
     * @param certificate 수신자 인증서
     * @param plainData 암호할 원문
     * @return
     * @throws PKCS7Exception
     * @throws ASN1Exception
     */
    public byte[] createEnvelopedData(X509Certificate certificate, byte[] plainData) throws PKCS7Exception, ASN1Exception{
    
        ByteArrayOutputStream baos = null;
        
        try {
        
            // **********************************************************
            // Encrypting envelopedData
            // **********************************************************
        
            AlgorithmID aid = new AlgorithmID(ASYMMETRIC_KEY_ALGORITHM);
            
            // Holds the content encryption algorithm. Its parameters are filled in below with a
            // freshly generated IV.
            AlgorithmID encryptContentKeyId = new AlgorithmID(SYMMETRIC_KEY_ALGORITHM);
            
            DEREncoder paramEnc = new DEREncoder();
            
            // Random IV for the content encryption algorithm
            Random rand = new Random();
            // The IV is 16 bytes, matching SEED's 128-bit block size.
            byte[] randValue = new byte[16];
            
            rand.nextBytes(randValue);
            
            // The IV is DER-encoded as an OCTET STRING, and those bytes become the AlgorithmID
            // parameters.
            paramEnc.encodeOctetString(randValue);
            
            byte[] params = paramEnc.toByteArray();
            
            encryptContentKeyId.setParameter(params);
            
            baos = new ByteArrayOutputStream();
            BEREncoder berenc = new BEREncoder(baos);
            
            Data data = new Data();
            
            data.setContent(plainData);
            
            // One Sealer per recipient. The recipient certificate's key, used with RSA, wraps the
            // content encryption key.
            Sealer sealer = new Sealer();
            sealer.setKeyEncryptionAlgorithm(aid);
            sealer.setCertificate(certificate);
            
            Sealer sealers[] = new Sealer[1];
            sealers[0] = sealer;
            
            EnvelopedData ed = new EnvelopedData();
            ed.setContent(data);
            
            // Encrypts the Data with the content algorithm and the IV, and wraps the content key
            // for each sealer, here just one.
            ed.seal(encryptContentKeyId, sealers);

            ContentInfo ci = new ContentInfo();
            ci.setContent(ed);
            
            ci.encode(berenc);
            // Assigned only after encoding has finished without an exception.
            this.envelopedData = ed;
            
            return baos.toByteArray();
        } finally {
            try {
                if ( baos != null ) {
                    baos.close();
                }
            } catch (Exception ex) {
            }
        }
        
    }
    
    /**
     * EnvelopedData를 해석하여 원문을 추출함
     * 
     * @param certificate 복호화용 인증서
     * @param privateKey  복호화용 개인키
     * @param envelopedData 원문을 추출해낼 EnvelopedData
     * @return
     * @throws PKCS7Exception
     * @throws ASN1Exception
     */
    public byte[] parseEnvelopedData(X509Certificate certificate, PrivateKey privateKey, byte[] envelopedData) throws PKCS7Exception, ASN1Exception{
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(envelopedData);

            BERDecoder bdec = new BERDecoder(bais);
            ContentInfo ci = new ContentInfo();

            ci.decode(bdec); // Decoding the data with ASN.1 BER decoder

            // This is the outer ContentInfo type name. It is used only in the error message below.
            String type = ci.getContentType().getName();

            // Retrieve the private key data
            PrivateKey[] privateKeys = {privateKey};
            X509Certificate[] x509Certificates = {certificate};

            // The single key and certificate pair lets open locate the recipient entry and unwrap
            // the content key.
            PKCS7KeyManager km = new PKCS7RSAKey(privateKeys, x509Certificates);

            // A ClassCastException is thrown if the outer content is not EnvelopedData.
            EnvelopedData ed = (EnvelopedData) ci.getContent();
            
            if ( ed == null ) {
                throw new PKCS7Exception("ContentInfo에 EnvelopDate가 null 입니다.");
            }
            
            // Decrypts the content in place. The content type is checked only after decryption.
            ed.open(km);

            // Retrieve the plaintext in the data content type
            if (!ed.getContentType().equals(PKCS7Factory.data)) {
                // Only a Data inner type is accepted. The message reports the outer type captured
                // above, not the inner one.
                throw new PKCS7Exception("getContentType isn't Data : ["+type+"]");
            }

            // This writes the instance field, replacing whatever createData or verifySignedData
            // stored there.
            data = (Data)ed.getContent();

            return data.getRawContent();
        } finally {
            try {
                if ( bais != null ) {
                    bais.close();
                }
            } catch (Exception ex) {
            }
        }
    }
    
    
    /**
     * EncryptedData를 생성
     * 
     */
    public void getEncryptedData() {
        
    }

    /**
     * EncryptedData를 해석
     * 
     */
    public void openEncryptedData(){
        
    }
    
    /**
     * DigestedData를 생성
     * 
     */
    public void getDigestedData() {
        
    }
    
    /**
     * DigestedData를 검증
     * 
     */
    public void verifyDigestedData(){
        
    }
    
    /**
     * SignedAndEnvelopedData를 생성
     * 
     */
    public void getSigendAndEnvelopedData() {
        
    }

    /**
     * SignedAndEnvelopedData를 해석
     * 
     */
    public void verifySignedAndEnvelopedData(){
        
    }
}
