/*
 * Serializes an object with Java object serialization, encrypts the bytes with a Cipher the caller
 * has already initialised, and keeps the ciphertext with the cipher's algorithm name and its
 * encoded parameters. getObject reverses this. One form takes a Cipher the caller has set up for
 * decryption. The other forms take a key, and they rebuild the cipher and the parameter object
 * from the stored names, optionally from a named provider. The four fields are the only state, and
 * none is transient, so they are written out when the sealed object is serialized.
 */
package javax.crypto;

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
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SealedObject implements Serializable
{
	private byte[] encryptedObject;
	/**
	 * Stays null when the cipher reported no parameters, and paramsAlgorithm is null in that case
	 * too.
	 */
	private byte[] params;
	private String encryptAlgorithm;
	private String paramsAlgorithm;
	public SealedObject(Serializable serObject, Cipher c)
		throws IOException, IllegalBlockSizeException
	{
		ByteArrayOutputStream inBaos = new ByteArrayOutputStream();
		ObjectOutputStream inOos = new ObjectOutputStream(inBaos);
		inOos.writeObject(serObject);
		// Closing flushes the object stream, so toByteArray holds the complete serialized form.
		inOos.close();
		try{
			encryptedObject = c.doFinal(inBaos.toByteArray());
		}catch(BadPaddingException e){
			throw new IllegalArgumentException(
				"cipher object is not properly initialized"
				);
		}
		encryptAlgorithm = c.getAlgorithm();
		AlgorithmParameters al = c.getParameters();
		if(al!=null)
		{
			paramsAlgorithm = al.getAlgorithm();
			params = al.getEncoded();
		}
	}
	public final String getAlgorithm()
	{
		return encryptAlgorithm;
	}
	public final Object getObject(Cipher c)
			throws IOException, ClassNotFoundException,
			IllegalBlockSizeException,
			BadPaddingException
	{
		// The caller's cipher must already be set to decrypt with the matching key and parameters.
		// Padding and block-size errors pass through unchanged here, whereas the key-based forms
		// wrap them in IOException.
		byte[] out = c.doFinal(encryptedObject);
		ByteArrayInputStream bais = new ByteArrayInputStream(out);
		ObjectInputStream ois = new ObjectInputStream(bais);
		try{
			return ois.readObject();
		}catch(OptionalDataException e)
		{
			throw new IOException(
				"this data is not Object but primitive data");
		}
	}
	public final Object getObject(java.security.Key key)
		throws IOException, ClassNotFoundException,
		NoSuchAlgorithmException, InvalidKeyException
	{
		// Rebuilds the parameters from the stored encoding. If none were stored, spec stays null
		// and the cipher is initialised without parameters.
		AlgorithmParameters spec = paramsAlgorithm == null ? null : AlgorithmParameters.getInstance(paramsAlgorithm);
		if(spec!=null) spec.init(params);
		Cipher c;
		try{
			c = Cipher.getInstance(encryptAlgorithm);
		}catch(NoSuchPaddingException e)
		{
			throw new IOException("No such padding exception" + e.toString());
		}
		try{
			c.init(Cipher.DECRYPT_MODE,key,spec);
		}catch(InvalidAlgorithmParameterException e)
		{
			throw new IOException("invalid algorithm parameter exception" + e.toString());
		}
		byte[] decodedobject;
		try{
			// Checked crypto failures are rewrapped as IOException, so callers see only the
			// declared exceptions.
			decodedobject = c.doFinal(encryptedObject);
		}catch(BadPaddingException e)
		{
			throw new IOException("Bad Padding Exception" + e.toString());
		}catch(IllegalBlockSizeException e)
		{
			throw new IOException("Illegal block size exception" + e.toString());
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(decodedobject);
		ObjectInputStream ois = new ObjectInputStream(bais);
		try{
			return ois.readObject();
		}catch(OptionalDataException e)
		{
			throw new IOException(
				"this data is not Object but primitive data");
		}
	}
	public final Object getObject(java.security.Key key, String provider)
		throws IOException, ClassNotFoundException,
		NoSuchAlgorithmException, InvalidKeyException,
		NoSuchProviderException
	{
		// Same flow as the key-only form, but the parameters and the cipher both come from the
		// named provider.
		AlgorithmParameters spec = paramsAlgorithm == null ? null : AlgorithmParameters.getInstance(paramsAlgorithm,provider);
		if(spec!=null) spec.init(params);
		Cipher c;
		try{
			c = Cipher.getInstance(encryptAlgorithm,provider);
		}catch(NoSuchPaddingException e)
		{
			throw new IOException("No such padding exception" + e.toString());
		}
		try{
			c.init(Cipher.DECRYPT_MODE,key,spec);
		}catch(InvalidAlgorithmParameterException e)
		{
			throw new IOException("invalid algorithm parameter exception" + e.toString());
		}
		byte[] decodedobject;
		try{
			decodedobject = c.doFinal(encryptedObject);
		}catch(BadPaddingException e)
		{
			throw new IOException("Bad Padding Exception" + e.toString());
		}catch(IllegalBlockSizeException e)
		{
			throw new IOException("Illegal block size exception" + e.toString());
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(decodedobject);
		ObjectInputStream ois = new ObjectInputStream(bais);
		try{
			return ois.readObject();
		}catch(OptionalDataException e)
		{
			throw new IOException(
				"this data is not Object but primitive data");
		}
	}
}
