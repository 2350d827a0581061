package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;
import com.lordara.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/*
 OCSPRequest ::= SEQUENCE {
  tbsRequest                 TBSRequest,
  optionalSignature   [0]    EXPLICIT Signature OPTIONAL }

 TBSRequest      ::=     SEQUENCE {
  version             [0]    EXPLICIT Version DEFAULT v1,
  requestorName       [1]    EXPLICIT GeneralName OPTIONAL,
  requestList                SEQUENCE OF Request,
  requestExtensions   [2]    EXPLICIT Extensions OPTIONAL }

 Signature       ::=     SEQUENCE {
  signatureAlgorithm      AlgorithmIdentifier,
  signature               BIT STRING,
  certs               [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
*/
public class OCSPRequest extends ASN1Object {
  /**
   * version holds the value counted from 1, while the wire stores version minus one. So the stored
   * 1 is the DEFAULT v1.
   */
  private int version = 1;
  private GeneralName requestor;
  private Vector reqs;
  private Extensions exts;
  private AlgorithmID signAlg;
  private ASN1BitString signature;
  private Certificates certs;
  /**
   * tbsModified marks encodedTBSReq as stale. Every change to the requestor, reqs or exts must
   * lead to it being set, or getTBSRequest and signing reuse old bytes.
   */
  private boolean tbsModified = false;
  private byte[] encodedTBSReq = null;
  /**
   * The certificate being used to sign.
   */
  public X509Certificate x509 = null;
  private String hashAlg = "SHA256";

  /**
   * default constructor. create an object with empty field.
   */
  public OCSPRequest() {
    // An empty GeneralName counts as absent, and getTBSRequest leaves requestorName out while
    // isNullName() is true.
    requestor = new GeneralName();
    reqs = new Vector();
    exts = new Extensions();
    // signAlg stays null until signing. encode writes optionalSignature only when both signAlg and
    // signature are non-null.
    signAlg = null;
    signature = new ASN1BitString();
    certs = new Certificates();
  }

  /**
   * This constructor initializes the data with given request. Request will
   * have only one request using given two parameter
   *
   * @param cert certificate to verify authority by CA
   * @param issuer issuer certificate
   * @throws OCSPException
   */
  public OCSPRequest(X509Certificate cert, X509Certificate issuer) throws OCSPException {
    this();

    // Uses the hashAlg field, which is still SHA256 here because setHashAlg cannot be called
    // before the constructor returns.
    add(cert, issuer);
  }

  /**
   * This constructor initialize internal data from parsing the DER encoding
   * OCSPRequest.
   *
   * @param enc DER encoding of OCSPRequest.
   * @throws ASN1Exception
   */
  public OCSPRequest(byte[] enc) throws ASN1Exception {
    this();

    decode(new DERDecoder(enc));
    // A copy of the input is kept and modified is cleared, so getEncoded returns the received
    // bytes rather than a re-encoding.
    encoded = (byte[]) enc.clone();
    modified = false;
  }

  /**
   * This returns DER encoding of request information excluding signature part.
   *
   * @return DER encoded request information.
   * @throws ASN1Exception
   */
  public byte[] getTBSRequest() throws ASN1Exception {
    // The cache is used only when nothing in the TBS part has changed. After decoding the cache is
    // empty, so the first call rebuilds it from the decoded fields.
    if ((tbsModified == false) && (encodedTBSReq != null)) {
      return (encodedTBSReq);
    }
    int pos, innerPos;
    DEREncoder enc = new DEREncoder();

    pos = enc.encodeSequence(); {
      // v1 is the DEFAULT and DER omits defaults, so only later versions are written. For example,
      // a stored 2 is encoded as INTEGER 1.
      if (version > 1) {
        innerPos = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
        enc.encodeInteger(version - 1);
        enc.endOf(innerPos);
      }
      if (requestor.isNullName() == false) {
        innerPos = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
        requestor.encode(enc);
        enc.endOf(innerPos);
      }
      // requestList is not optional, so it is always written, even when it holds no requests.
      innerPos = enc.encodeSequenceOf(); {
        for (int i = 0; i < reqs.size(); i++) {
          ((Request) reqs.elementAt(i)).encode(enc);
        }
      }
      enc.endOf(innerPos);
      // An empty extension set is left out instead of being written as an empty [2].
      if (exts.size() > 0) {
        innerPos = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
        exts.encode(enc);
        enc.endOf(innerPos);
      }
    }

    enc.endOf(pos);

    encodedTBSReq = enc.toByteArray();
    tbsModified = false;

    return (encodedTBSReq);
  }

  /**
   * This DER-encode whole request into the given DER encoder.
   *
   * @param enc DER encoder to encode the request into.
   * @throws ASN1Exception
   */
  public void encode(ASN1Encoder enc) throws ASN1Exception {
    int pos, tagPos, seqPos, certsPos;

    pos = enc.encodeSequence(); {
      // This is used to appoint the store position of TBS Request.
      enc.encodeAny(getTBSRequest());

      // An unsigned request carries no optionalSignature element at all.
      if ((signature != null) && (signAlg != null)) {
        tagPos = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
        {
          seqPos = enc.encodeSequence(); {
            signAlg.encode(enc);
            enc.encodeBitString(signature);
            // certs [0] sits inside the Signature sequence, so its tag does not clash with the
            // outer optionalSignature [0].
            if (certs.size() > 0) {
              certsPos = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
              certs.encode(enc);
              enc.endOf(certsPos);
            }
          }
          enc.endOf(seqPos);
        }
        enc.endOf(tagPos);
      }
    }

    enc.endOf(pos);
  }

  /**
   * Constructing request information by decoding DER encoded request
   * information given by ASN1 Decoder.
   *
   * @param dec the ASN1 decoder containing request information.
   * @throws ASN1Exception
   */
  public void decode(ASN1Decoder dec) throws ASN1Exception {
    int pos, seqPos, tagPos, sigSeqPos, certsPos;

    pos = dec.decodeSequence(); {
      seqPos = dec.decodeSequence(); {
        // An absent [0] means the DEFAULT v1. A present value is raised by one to match the stored
        // form, so wire 0 becomes 1.
        if (dec.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
          version = 1;
        } else {
          tagPos = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
          version = dec.decodeIntegerAsInt();
          version++;
          dec.endOf(tagPos);
        }
        // setNull marks the requestor absent so that a later re-encoding also leaves requestorName
        // out.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
          requestor.setNull();
        } else {
          tagPos = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
          requestor.decode(dec);
          dec.endOf(tagPos);
        }

        // Earlier requests are cleared so that decoding into a reused object does not append to
        // them.
        reqs.clear();
        tagPos = dec.decodeSequenceOf();
        // endOf returns false while elements remain, so each pass decodes one Request. An empty
        // list yields no requests.
        while (dec.endOf(tagPos) == false) {
          Request req = new Request();

          req.decode(dec);
          reqs.addElement(req);
        }
        exts.clear();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(2)) == false) {
          tagPos = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
          exts.decode(dec);
          dec.endOf(tagPos);
        }
      }
      dec.endOf(seqPos);
      // Cleared before the signature check so an unsigned request keeps no certificates from
      // earlier state.
      certs.clear();
      if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
        // Both are nulled together, because encode and getSignature treat a null signature as
        // unsigned.
        signature = null;
        signAlg = null;
      } else {
        tagPos = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
        sigSeqPos = dec.decodeSequence(); {
          if (signAlg == null) {
            signAlg = new AlgorithmID();
          }
          signAlg.decode(dec);
          signature = dec.decodeBitString();

          if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)) == false) {
            certsPos = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            certs.decode(dec);
            dec.endOf(certsPos);
          }
        }
        dec.endOf(sigSeqPos);
        dec.endOf(tagPos);
      }
    }

    dec.endOf(pos);
  }

  /**
   * This returns DER encoded data of the whole request info.
   *
   * @return DER encoded data of the whole request info.
   * @throws ASN1Exception
   */
  public byte[] getEncoded() throws ASN1Exception {
    // Re-encodes when the TBS part or anything else has changed, or when nothing is cached yet.
    // Otherwise the cached bytes are returned.
    if ((tbsModified == true) || (modified == true) || (encoded == null)) {
      DEREncoder enc = new DEREncoder();

      encode(enc);
      encoded = enc.toByteArray();
      enc.finish();
      modified = false;
    }

    return (encoded);
  }

  /**
   * This returns signature value of this request. If the request is signed,
   * this signature value is can be used to verify signature. Otherwise it's
   * length is 0.
   *
   * @return signature value of the request information.
   */
  public byte[] getSignature() {
    // An unsigned request gives a zero-length array, not null.
    if (signature == null) {
      return (new byte[0]);
    }
    return (signature.getAsByteArray());
  }

  /**
   * This returns signature algorithm name using when the request information
   * is signed.
   *
   * @return signature algorithm name.
   */
  public String getSigAlgName() {
    return (signAlg.getAlgName());
  }

  /**
   * This returns signature algorithm OID using when the request information is
   * signed.
   *
   * @return signature algorithm OID.
   */
  public String getSigAlgOID() {
    return (signAlg.getAlg());
  }

  /**
   * This returns signature algorithm parameters using when the request
   * information is signed.
   *
   * @return signature algorithm parameters containing encoded parameters.
   */
  public byte[] getSigAlgParams() {
    return (signAlg.getParameter());
  }

  /**
   * Returns true if this request is signed. Otherwise false.
   *
   * @return true if the request is signed. Otherwise false.
   */
  public boolean isSigned() {
    return ((signAlg != null) && (signAlg != null));
  }

  /**
   * This verifies signature of the request with given public key.
   *
   * @param pk public key to verify signature.
   * @throws OCSPException
   */
  public void verify(PublicKey pk) throws OCSPException {
    verify(pk, "Lordara");
  }

  /**
   * This verifies signature of the request with given public key using
   * given provider name.
   *
   * @param pk public key to verify signature.
   * @throws OCSPException
   */
  public void verify(PublicKey pk, String provider) throws OCSPException {
    boolean ret;
    try {
      String hashAlg = "SHA1";
      // The digest name is the text before "with" in the algorithm name, so "SHA256withRSA" gives
      // "SHA256". A name without "with" falls back to SHA1.
      int idx = getSigAlgName().indexOf("with");

      if (idx >= 0) {
        hashAlg = getSigAlgName().substring(0, idx);
      }

      // The signature is checked against the TBS encoding as rebuilt from the current fields.
      ret = new INISignature().doVerify(pk, getTBSRequest(), getSignature(), hashAlg);
    } catch (Exception e) {
      // Any failure during verification becomes an OCSPException. A plain false result is reported
      // separately as a bad signature.
      throw new OCSPException(e);
    }
    if (!ret) {
      throw new OCSPException("Bad Signature");
    }
  }

  /**
   * This signs request information with private key using given signature
   * parameters. (algorithm name, algorithm specific parameters)
   *
   * @param pk private key to sign request information.
   * @param sigAlgId signature parameters. (algorithm name, algorithm
   * parameters)
   * @throws OCSPException
   */
  public void sign(PrivateKey pk, AlgorithmID sigAlgId) throws OCSPException {
    sign(pk, sigAlgId, "Lordara");
  }

  /**
   * This signs request information with private key using given signature
   * parameters. (algorithm name, algorithm specific parameters) and signature
   * provider name.
   *
   * @param pk private key to sign request information.
   * @param sigAlgId signature parameters. (algorithm name, algorithm
   * parameters)
   * @param provider signature provider name.
   * @throws OCSPException
   */
  public void sign(PrivateKey pk, AlgorithmID sigAlgId, String provider) throws OCSPException {
    try {
      // A clone is stored so that later changes to the caller's AlgorithmID do not alter the
      // recorded algorithm.
      signAlg = (AlgorithmID) sigAlgId.clone();
      // Forces the TBS part to be rebuilt before signing. This picks up changes made without the
      // flag, such as the requestor set by the certificate variants of sign.
      tbsModified = true;

      byte[] ret = new INISignature().doSign(pk, getTBSRequest(), sigAlgId.getAlgName(), provider);
      signature.setByteArray(ret);
      // Marks the full encoding stale so that getEncoded includes the new signature.
      modified = true;
    } catch (Exception e) {
      throw new OCSPException(e);
    }
  }

  /**
   * This signs request information with private key using given signature
   * algorithm name and signature algorithm parameter.
   *
   * @param pk private key to sign request information.
   * @param sigAlgName signature algorithm name.
   * @param signParam signature algorithm parameter.
   * @throws OCSPException
   */
  public void sign(PrivateKey pk, String sigAlgName, Object signParam) throws OCSPException {
    sign(pk, sigAlgName, signParam, "Lordara");
  }

  /**
   * This signs request information with private key using given signature
   * algorithm name and signature algorithm parameter, and signature provider
   * name.
   *
   * @param pk private key to sign request information.
   * @param sigAlgName signature algorithm name.
   * @param signParam signature algorithm parameter.
   * @param provider signature provider name.
   * @throws OCSPException
   */
  public void sign(PrivateKey pk, String sigAlgName, Object signParam, String provider) throws OCSPException {
    try {
      // signParam must be an AlgorithmID. Any other type fails the cast and is rethrown as
      // OCSPException.
      signAlg = (AlgorithmID) signParam;
      tbsModified = true;

      // In this variant the signing algorithm comes from sigAlgName, not from signParam.
      byte[] ret = new INISignature().doSign(pk, getTBSRequest(), sigAlgName, provider);
      signature.setByteArray(ret);
      modified = true;
    } catch (Exception e) {
      throw new OCSPException(e);
    }
  }

  /**
   * This signs request information with private key using given signature
   * parameters. (algorithm name, algorithm specific parameters) and signer
   * information. The signer certificate also is added to the request data.
   *
   * @param signCert signer's certificate.
   * @param pk private key of the signer.
   * @param sigAlgId signature parameters. (algorithm name, algorithm
   * parameters)
   * @throws OCSPException
   */
  public void sign(X509Certificate signCert, PrivateKey pk, AlgorithmID sigAlgId) throws OCSPException {
    sign(signCert, pk, sigAlgId, "Lordara");
  }

  /**
   * This signs request information with private key using given signature
   * parameters. (algorithm name, algorithm specific parameters) and signer
   * information. The signer certificate also is added to the request data.
   *
   * @param signCert signer's certificate.
   * @param pk private key of the signer.
   * @param sigAlgId signature parameters. (algorithm name, algorithm
   * parameters)
   * @throws OCSPException
   */
  public void sign(X509Certificate signCert, PrivateKey pk, AlgorithmID sigAlgId, String provider) throws OCSPException {
    if (signCert instanceof X509CertImpl) {
      // An X509CertImpl subject DN is used directly as a GeneralNameInterface. Other certificates
      // give their DN string as a directoryName.
      requestor.set((GeneralNameInterface) ((X509CertImpl) signCert).getSubjectDN());
    } else {
      // 4: directoryName
      requestor.set(GeneralName.directoryName, signCert.getSubjectDN().toString());
    }

    // certs lies outside the TBS part, so adding the certificate does not change the signed bytes.
    // Each call appends another certificate.
    certs.add(signCert);
    sign(pk, sigAlgId, provider);
  }

  /**
   * This signs request information with private key using given signature
   * algorithm name and signature algorithm parameter, and signature provider
   * name. also it is set that the signer certificate to this object.
   *
   * @param pk private key to sign request information.
   * @param sigAlgName signature algorithm name.
   * @param signParam signature algorithm parameter.
   * @param provider signature provider name.
   * @throws OCSPException
   */
  public void sign(X509Certificate signCert, PrivateKey pk, String sigAlgName, Object signParam, String provider) throws OCSPException {
    if (signCert instanceof X509CertImpl) {
      requestor.set((GeneralNameInterface) ((X509CertImpl) signCert).getSubjectDN());
    } else {
      // 4: directoryName
      requestor.set(GeneralName.directoryName, signCert.getSubjectDN().toString());
    }
    certs.add(signCert);

    // Only this variant records the signer certificate in x509.
    this.x509 = signCert;

    sign(pk, sigAlgName, signParam, provider);
  }

  /**
   * This return extension value with given OID as DER encoded data. If there
   * is no such extension, the return value is null.
   *
   * @param oid extension OID to search for.
   * @return DER encoded extension value.
   */
  public byte[] getExtensionValue(String oid) {
    Extension ext = exts.getExtension(oid);
    if (ext != null) {
      return (ext.getExtValue());
    } else {
      return (null);
    }
  }

  /**
   * This adds extension to this data's extensions.
   *
   * @param ext extension to be add.
   */
  public void addExtension(Extension ext) {
    // Every change to the extensions sets tbsModified so the cached TBS encoding is rebuilt.
    tbsModified = true;
    exts.add(ext);
  }

  /**
   * This remove the all extensions of this object.
   */
  public void clearExtensions() {
    tbsModified = true;
    exts.clear();
  }

  /**
   * This removes the extension with given OID from this object.
   *
   * @param oid extension oid to remove.
   */
  public void removeExtension(String oid) {
    tbsModified = true;
    exts.remove(oid);
  }
  // 1. Interfaces for manipulating requests.

  /**
   * This adds request to this object.
   *
   * @param req request to be added.
   */
  public void add(Request req) {
    tbsModified = true;
    reqs.addElement(req);
  }

  /**
   * This adds a request to this object with given certificate and correcsponding CA certificate.
   * The hash algorithm set by setHashAlg (SHA256 by default) is used.
   * 
   * @param cert certificate to check revocation status with.
   * @param issuer corresponding CA certificate.
   * @throws OCSPException 
   */
  public void add(X509Certificate cert, X509Certificate issuer) throws OCSPException {
    add(this.hashAlg, cert, issuer);
  }

  /**
   * This adds a request to this object with given certificate and correcsponding CA certificate.
   * Given hash algorithm is used as hash algorithm.
   * 
   * @param alg hash algorithm to use.
   * @param cert certificate to check revocation status with.
   * @param issuer corresponding CA certificate.
   * @throws OCSPException 
   */
  public void add(String alg, X509Certificate cert, X509Certificate issuer) throws OCSPException {
    tbsModified = true;
    // Request throws OCSPException for an unknown hash name before anything is added, so reqs
    // stays unchanged.
    reqs.addElement(new Request(alg, cert, issuer));
  }

  public Enumeration getRequests() {
    return (reqs.elements());
  }

  public Request getRequestAt(int i) {
    // An index outside 0 to size()-1 gives null instead of an exception.
    if ((i < 0) || (i > reqs.size() - 1)) {
      return (null);
    }
    return ((Request) reqs.elementAt(i));
  }

  public int size() {
    return (reqs.size());
  }
  // for customize
  public void setHashAlg(String hash) {
    // Affects only requests added afterwards through add(cert, issuer). Existing requests keep
    // their CertID.
    this.hashAlg = hash;
  }
}
