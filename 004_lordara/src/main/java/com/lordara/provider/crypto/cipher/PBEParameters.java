package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * <code>PBEParameters</code> holds the parameters of a
 * password based encryption algorithm. <br/>
 *
 * The definition of <code>PBEParameters</code> is<br/>
 *
 * <pre>
 *
 *     PBEParameter ::= SEQUENCE {
 *             salt       OCTET STRING,
 *             iterationCount  INTEGER
 *     }
 *
 * </pre>
 */

public class PBEParameters extends AlgorithmParametersSpi {

	/**
	 * cached <code>Class</code> of javax.crypto.spec.PBEParameterSpec.
	 */
	static Class pbeParameterSpecClass;

	/**
	 * <code>byte[]</code> salt.
	 * An octet string to be used in the function to derive the
	 * key.
	 */
	protected byte[] salt;

	/**
	 * <code>int</code> iterationCount.
	 * The result of applying the function to the salt and
	 * password must be iterated to generate a key.
	 */
	protected int iterationCount;

	/**
	 * Create <code>PBEParameters</code>.
	 */
	public PBEParameters () {
	}

	/**
	 * Create <code>PBEParameters</code> with the given salt and
	 * iteration count.
	 *
	 * @param		value		<code>byte[]</code> salt
	 * @param		count		<code>int</code> iterationCount
	 */
	public PBEParameters (byte[] value, int count) {
		// The array is stored as given, not copied, so the caller must not change it afterwards.
		salt = value;
		iterationCount = count;
	}

	// Looks up a class by name, turning a missing class into NoClassDefFoundError.
	static Class classForName(String name) {
		try {
			// ClassNotFoundException is checked, so it is rethrown as an Error with the same
			// message, and callers need not declare it.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the parameters in the default format.
	 *
	 * @return the encoded parameters
	 * @exception  IOException  on encoding errors.
	 */
	protected byte[] engineGetEncoded () throws IOException {
		try {
			// PBEParameterData clones the salt before encoding. If no salt was ever set, that
			// clone throws NullPointerException.
			return (new PBEParameterData(salt, iterationCount)).getEncoded();
		} catch (ASN1Exception exception) {
			// Only the ASN1Exception's string form is kept, because the SPI method may throw only
			// IOException.
			throw new IOException(exception.toString());
		}
	}

	/**
	 * Returns the parameters in the default format; the type is ignored.
	 *
	 * @param	type	<code>String</code> format name
	 * @return	a <code>byte[]</code> containing the parameters
	 * @exception IOException on encoding errors.
	 */
	protected byte[] engineGetEncoded (String type) throws IOException {
		// The format name is never looked at, so every name yields the same SEQUENCE { salt,
		// iterationCount } encoding.
		return	engineGetEncoded();
	}

	/**
	 * Returns the AlgorithmParameterSpec of the instance.
	 * Supported parameter spec type is only PBEParameterSpec.
	 *
	 * @param		cl	<code> Class </code>
	 * @return		javax.crypto.spec.PBEParameterSpec
	 * @exception 	InvalidParameterSpecException on errors
	 *			i.e. Unknown parameter spec class
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec (Class cl)
		throws InvalidParameterSpecException {
		// The Class is looked up once and cached in the static field. It matches only when cl is
		// PBEParameterSpec or a subclass of it, so asking for a supertype such as
		// AlgorithmParameterSpec is rejected.
		if ((pbeParameterSpecClass != null ? pbeParameterSpecClass : (pbeParameterSpecClass =
			classForName("javax.crypto.spec.PBEParameterSpec"))).isAssignableFrom(cl)) {
			// A new spec is built on every call from the current salt and count.
			return new PBEParameterSpec(salt, iterationCount);
		}
		else {
			throw new InvalidParameterSpecException("Not a PBEParameterSpec assignable spec");
		}
	}

	/**
	 * Inits the <code>PBEParameters</code> with spec.
	 *
	 * @param		spec	<code>AlgorithmParameterSpec</code>
	 * @exception	InvalidParameterSpecException on errors i.e.
	 *		Can't cast input spec to javax.crypto.spec.PBEParameterSpec
	 */
	protected void engineInit (AlgorithmParameterSpec spec)
		throws InvalidParameterSpecException {
		// Any other spec type leaves both fields as they were and throws.
		if (spec instanceof PBEParameterSpec) {
			salt = ((PBEParameterSpec)spec).getSalt ();
			iterationCount = ((PBEParameterSpec)spec).getIterationCount ();
		}
		else
			throw new InvalidParameterSpecException("Not a PBEParameterSpec");
	}

	/**
	 * Inits the <code>PBEParameters</code> with encoded value.
	 *
	 * @param		encoded	<code>byte[]</code> should be
	 *				PBE params encoded as
	 *				PBEParameter ::= SEQUENCE {
	 *				salt OCTET STRING,
	 *				iterationCount INTEGER }
	 * @exception	IOException on decoding error.
	 */
	protected void engineInit (byte[] encoded) throws IOException {
		try {
			// Decoding finishes before either field is assigned, so a failed decode keeps the
			// previous salt and count.
			PBEParameterData paramData = new PBEParameterData(encoded);
			salt = paramData.getSalt();
			iterationCount = paramData.getIterationCount();
		} catch (ASN1Exception exception) {
			throw new IOException(exception.toString());
		}
	}

	/**
	 * Inits the <code>PBEParameters</code> with encoded value;
	 * the format is ignored.
	 *
	 * @param		paramenc	<code>byte[]</code> should be PBE params
	 *					encoded as
	 *					PBEParameter ::= SEQUENCE {
	 *					salt OCTET STRING,
	 *					iterationCount INTEGER }
	 * @param	type	<code>String</code> type name of the input param enc.
	 * @exception	IOException on decoding error.
	 */
	protected void engineInit (byte[] paramenc, String type) throws IOException {
		engineInit (paramenc);
	}

	/**
	 * Returns String representation of all contents.
	 */
	protected String engineToString () {
		// Output has the form "(" + salt + "|--|" + count + ")". A null salt throws
		// NullPointerException here.
		return 
			(new StringBuffer ("(")).append(salt.toString ()).append ("|--|").append (iterationCount).append (")").toString() ;
	}

	/**
	 * <code>PBEParameterData</code> is extended class of <code>ASN1Object</code>
	 * to handle the PBE parameter structure.
	 *
	 */
	class PBEParameterData extends ASN1Object {

		/**
		 * <code>byte[]</code> salt.
		 * An octet string to be used in the function to derive the
		 * key.
		 */
		protected byte[] salt = null;

		/**
		 * <code>int</code> iterationCount.
		 * The result of applying the function to the salt and
		 * password must be iterated to generate a key.
		 */
		protected int iterationCount = 0;

		/**
		 * Create <code> PBEParameterData </code>.
		 */
		public PBEParameterData(){
		}

		/**
		 * Create <code> PBEParameterData </code> with the encoded value.
		 * @param  inencoded	<code>byte[]</code> should be PBE params
		 *				encoded as
		 *				PBEParameter ::= SEQUENCE {
		 *				salt OCTET STRING,
		 *				iterationCount INTEGER }
		 * @exception	ASN1Exception on decoding error.
		 */
		public PBEParameterData(byte[] inencoded) throws ASN1Exception {
			// The decoder throws before anything is stored, so bad input leaves encoded unset.
			BERDecoder dec = new BERDecoder(inencoded);
			decode(dec);
			// The input is cloned, so later changes by the caller cannot alter the stored
			// encoding.
			encoded = (byte[]) inencoded.clone();
			modified = false;
		}

		/**
		 * Create <code> PBEParameterData </code> with the given
		 * salt and iteration count.
		 *
		 *  @param  value		<code>byte[]</code> salt
		 *  @param  count		<code>int</code> iterationCount
		 */
		public PBEParameterData(byte[] value, int count){
			// A null value throws NullPointerException. The clone keeps later changes to the
			// caller's array out of this object.
			salt = (byte[]) value.clone();
			iterationCount = count;
			modified = true;
		}

		/**
		 * Decodes the DER/BER encoded form of this object.
		 *  Constructs this object based on the encoding
		 * data.
		 *
		 * @param 		dec	<code> ASN1Decoder</code>
		 * @exception 	ASN1Exception on decoding errors.
		 */
		public void decode(ASN1Decoder dec) throws ASN1Exception {
		    // The read order must match the ASN.1 definition: salt first, then count. endOf closes
		    // the SEQUENCE opened here.
		    int seq = dec.decodeSequence();
		    salt = dec.decodeOctetString();
		    iterationCount = dec.decodeIntegerAsInt();
		    dec.endOf(seq);

		    return;
		}

		/**
		 * Encode the <code>PBEParameterData</code>  to DER
		 * encoded data.
		 * @param enc <code>ASN1Encoder</code> encoder
		 * @exception	ASN1Exception	on errors.
		 */
		public void encode(ASN1Encoder enc) throws ASN1Exception {
		    // The write order mirrors decode. Changing either one alone breaks the round trip.
		    int seq = enc.encodeSequence();
		    enc.encodeOctetString(salt);
		    enc.encodeInteger(iterationCount);
		    enc.endOf(seq);

		    return;
		}

		/**
		 * Returns <code>PBEParameterData</code> iterationCount.
		 * @return <code>int</code> iterationCount
		 */
		public int getIterationCount() {
			return iterationCount;
		}

		/**
		 * Returns <code>PBEParameterData</code> salt.
		 * @return <code>byte[]</code> salt
		 */
		public byte[] getSalt() {
			// A copy is returned, so callers cannot change the stored salt.
			return (byte[])salt.clone();
		}

	}//end of class PBEParameterData
} //end of PBEParameters
