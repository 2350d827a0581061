package com.lordara.asn1.useful;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

public class VIDTest {

    @BeforeClass
    public static void register() {
        // The guard avoids a second provider instance when another test has already registered
        // one.
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    /** the check a receiver makes: the VID of the claimed identity number with the random sent along */
    static boolean check(String idn, EncryptContent sent) throws Exception {
        DEREncoder enc = new DEREncoder();
        int seq = enc.encodeSequence();
        enc.encodePrintableString(idn);
        ASN1BitString random = new ASN1BitString();
        random.setByteArray(sent.getRandom());
        enc.encodeBitString(random);
        enc.endOf(seq);
        VID vid = new VID();
        vid.set(sent.getVID().getHashAlg(), new HashContent(enc.toByteArray()));
        return Arrays.equals(sent.getVID().getVID(), vid.getVID());
    }

    /**
     * A VID is the hash of the hash of the identity number with its random; an EVID carries the VID and the
     * random encrypted to the receiver's RSA key, and they check against that identity number and no other.
     */
    @Test
    public void makeAndCheckVid() throws Exception {
        HashContent content = new HashContent("8001011234567");
        VID vid = new VID();
        vid.set("SHA1", content);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The VID is SHA-1 applied twice, and it survives an encode and decode round trip.
        assertArrayEquals(sha1.digest(sha1.digest(content.getEncoded())), new VID(vid.getEncoded()).getVID());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", LordaraProvider.NAME);
        // A 1024-bit key makes each RSA block 128 bytes, the length sliced off the encoding below.
        generator.initialize(1024);
        KeyPair receiver = generator.generateKeyPair();
        IssuerAndSerialNumber certificate = new IssuerAndSerialNumber();
        certificate.set("CN=RA,O=Lordara,C=KR", BigInteger.valueOf(1001));
        EVID evid = new EVID("SHA1", "RSA", certificate);
        evid.setEVID(content, receiver.getPublic());
        // Decoding and re-encoding first shows the EVID encoding is stable.
        byte[] encoded = new EVID(evid.getEncoded()).getEncoded();

        // the encrypted content, one RSA block, ends the encoding
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, receiver.getPrivate());
        EncryptContent sent = new EncryptContent(rsa.doFinal(Arrays.copyOfRange(encoded, encoded.length - 128,
                encoded.length)));
        assertArrayEquals(content.getRandom(), sent.getRandom());
        assertTrue(check("8001011234567", sent));
        // Changing one digit of the identity number must make the check fail.
        assertFalse(check("8001011234568", sent));
    }
}
