package com.lordara.cryptox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/** 
 * This class enables a programmer to create an object and protect the 
 * confidentiality of its contents by using a cryptographic algorithm.
 * <p>
 * Given an object, any object that implements the <code>java.io.Serializable</code>
 * interface and a javax.crypto.Cipher object appropriately initialized, one
 * can create a <code>SealedObject</code>.
 * The object to seal and the Cipher object serve to create a
 * byte array that holds a serialized version of the object and its encrypted
 * contents.
 * The <code>getObject</code> methods return the original (encapsulated)
 * object.<br>
 * Note that the <code>getObject</code> methods create a new copy of the
 * encapsulated object each time they are called.
 *
 * @see javax.crypto.Cipher
 */

public class SealedObject implements java.io.Serializable {

    /**
     * These four fields form the default serialized form of a sealed object. Renaming or retyping
     * any of them changes what can be read back.
     */
    private String encryptAlgorithm;

    private String paramsAlgorithm;

    private byte[] encryptedObject;

    /**
     * params and paramsAlgorithm stay null when the sealing cipher had no parameters. The
     * getObject(Key) methods test paramsAlgorithm to decide whether to restore them.
     */
    private byte[] params;

    /**
     * Constructs a SealedObject from any object that implements the Serializable
     * interface and a properly initialized Cipher object.
     * 
     * @param object
     *            the object to be sealed; can be null.
     * @param c
     *            an appropriately initialized cipher.
     */
    public SealedObject(Serializable object, javax.crypto.Cipher c)
            throws IOException, IllegalBlockSizeException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ObjectOutputStream oos = new ObjectOutputStream(baos);

        // A null object is allowed; it is written as a null reference, and getObject later returns
        // null.
        oos.writeObject(object);

        // Closing flushes the buffered block data into baos; reading baos before this line could
        // miss the tail of the stream.
        oos.close();

        try {
            // The cipher has to be initialised already; doFinal finishes the whole operation in
            // one call.
            encryptedObject = c.doFinal(baos.toByteArray());
        } catch (javax.crypto.BadPaddingException e) {
            // BadPaddingException is turned into an unchecked exception because the constructor
            // does not declare it.
            throw new IllegalArgumentException(
                    "cipher object is not properly initialized");
        } catch (javax.crypto.IllegalBlockSizeException ie) {
            // The javax exception is rethrown as this package's IllegalBlockSizeException, which
            // is the type the constructor declares.
            throw new IllegalBlockSizeException(
                    "cipher object is not properly initialized");
        }

        // The cipher's algorithm string, as given to Cipher.getInstance, is stored so that
        // getObject(Key) can build the same transformation again.
        encryptAlgorithm = c.getAlgorithm();
        // Parameters such as an IV are stored in encoded form, so decryption can be set up with
        // the same values.
        AlgorithmParameters algs = c.getParameters();

        if (algs != null) {
            paramsAlgorithm = algs.getAlgorithm();
            params = algs.getEncoded();
        }
    }

    /**
     * Retrieves the name of the algorithm used to encrypt the sealed object.
     * 
     * @return <code>encryptAlgorithm</code>, the name of the cipher
     *         algorithm used to encrypt the sealed object.
     */
    public final String getAlgorithm() {
        return encryptAlgorithm;
    }

    /**
     * Retrieves the encapsulated object. The sealed object is decrypted with the
     * given cipher, which must be initialized with the same algorithm, key and
     * parameters as the cipher used during sealing.
     * 
     * @param c
     *            an appropriately initialized cipher.
     * @return the original (encapsulated) object.
     * 
     * @throws IOException
     *             if an I/O error occurs.
     * @throws ClassNotFoundException
     *             if the class of the (encapsulated) object cannot be found.
     * @throws IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     * 
     */
    public final Object getObject(javax.crypto.Cipher c) throws IOException,
            ClassNotFoundException, IllegalBlockSizeException,
            javax.crypto.BadPaddingException {

        try {
            // The caller's cipher must be in decrypt mode with the same key and parameters. A
            // BadPaddingException passes through unchanged.
            byte[] decryptedObject = c.doFinal(encryptedObject);

            ByteArrayInputStream bais = new ByteArrayInputStream(decryptedObject);

            ObjectInputStream ois = new ObjectInputStream(bais);

            return ois.readObject();
        } catch (OptionalDataException e) {
            // ObjectInputStream throws OptionalDataException when the stream starts with primitive
            // data instead of an object.
            throw new IOException("this data is not Object but primitive data");
        } catch (javax.crypto.IllegalBlockSizeException ibse) {
            throw new IllegalBlockSizeException();
        }

    }

    /*
     * Retrieves the encapsulated object. The sealed object is decrypted with
     * the given key, which must be equivalent to the key used to seal the
     * object. The encapsulated object is then de-serialized, before it is
     * returned.
     */
    public final Object getObject(Key key) throws IOException,
            ClassNotFoundException, NoSuchAlgorithmException, InvalidKeyException {
        AlgorithmParameters aps = null;
        // Parameters are restored only when some were recorded at sealing time.
        if (paramsAlgorithm != null) {
            aps = AlgorithmParameters.getInstance(paramsAlgorithm);
            // init(byte[]) decodes the primary encoding, which matches getEncoded at sealing.
            aps.init(params);
        }

        javax.crypto.Cipher c;
        try {
            c = javax.crypto.Cipher.getInstance(encryptAlgorithm);
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new IOException("not given form.");
        }
        try {
            // aps is null when nothing was recorded at sealing.
            c.init(javax.crypto.Cipher.DECRYPT_MODE, key, aps);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException("invalid algorithm parameter exception"
                    + e.toString());
        }

        byte[] decryptedObject;
        try {
            // Decryption failures, including padding errors from a wrong key, reach the caller as
            // IOException.
            decryptedObject = c.doFinal(encryptedObject);
        } catch (javax.crypto.BadPaddingException e) {
            throw new IOException("not given form.");
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new IOException("Illegal block size exception" + e.toString());
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(decryptedObject);
        ObjectInputStream ois = new ObjectInputStream(bais);

        try {
            return ois.readObject();
        } catch (OptionalDataException e) {
            throw new IOException("this data is not Object but primitive data");
        }

    }

    /*
     * Retrieves the encapsulated object. The sealed object is decrypted with
     * the given key, which must be equivalent to the key used to seal the
     * object. The encapsulated object is then de-serialized, before it is
     * returned.
     */
    public final Object getObject(Key key, String provider) throws IOException,
            ClassNotFoundException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException {
        AlgorithmParameters aps = null;
        if (paramsAlgorithm != null) {
            // This works like getObject(Key), except that both the parameters and the cipher come
            // from the named provider.
            aps = AlgorithmParameters.getInstance(paramsAlgorithm, provider);
            aps.init(params);
        }

        javax.crypto.Cipher c;
        try {
            c = javax.crypto.Cipher.getInstance(encryptAlgorithm, provider);
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new IOException("not given form.");
        }
        try {
            c.init(javax.crypto.Cipher.DECRYPT_MODE, key, aps);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IOException("invalid algorithm parameter exception"
                    + e.toString());
        }

        byte[] decryptedObject;
        try {
            decryptedObject = c.doFinal(encryptedObject);
        } catch (javax.crypto.BadPaddingException e) {
            throw new IOException("not given form.");
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new IOException("Illegal block size exception" + e.toString());
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(decryptedObject);
        ObjectInputStream ois = new ObjectInputStream(bais);

        try {
            return ois.readObject();
        } catch (OptionalDataException e) {
            throw new IOException("this data is not Object but primitive data");
        }
    }
}
