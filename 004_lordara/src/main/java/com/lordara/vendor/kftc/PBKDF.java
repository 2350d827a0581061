/*
 * Derives key material by iterating a message digest over password and salt, then extends it
 * beyond what the digest alone gives. The first keyLength bytes come straight from the iterated
 * digest, and the rest come from a digest of the leftover bytes. The parent constructor sets up
 * password, salt and counts before keyLength is recorded. setMD fixes or checks dkLen. process
 * zeroes the password array, so a second call on the same object would digest zeros.
 */
package com.lordara.vendor.kftc;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF1;
import com.lordara.util.Debug;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

/**
 * <li>title :  PBKDF
 * <li>description :
	PBKDF (Password based derive key function)
 */
public class PBKDF extends PBKDF1 {

	protected int keyLength = 0;

    /**
     * <li>description		: constructor
     */
    public PBKDF(PBEKey  password,PBEParameterSpec param,MessageDigest md, int length)
		throws InvalidParameterException
    {
      super(password,param,md);
      this.keyLength = length;
	}
         
    public PBKDF(PBEKey  password,PBEParameterSpec param,MessageDigest md, int count, int length )
      throws InvalidParameterException
    {
      super(password,param,md, count);
      this.keyLength = length;
	}


    protected void setMD(MessageDigest md)
        throws InvalidParameterException {
        messageDigest = md;
	    // A dkLen of 0 means one digest's worth of output; anything above twice the digest length
	    // is refused.
	    if ( dkLen == 0 ) {
	        dkLen = messageDigest.getDigestLength();
        } else if (dkLen > 2 * messageDigest.getDigestLength() ) {
            throw new InvalidParameterException("Derived Key length must be shorter than message digest algorithm output plus cipher keyLength");
        }
    }

    /**
     * <li>description		: PBKDF 수행
     */
    public byte[] process( )
    {

      messageDigest.update(password);
      messageDigest.update(salt);

      byte[] result = messageDigest.digest();

      // The first digest counts as round one, so an iterationCount of 1 digests only once.
      for ( int i = 1 ; i < iterationCount ; i++ )  {
        result = messageDigest.digest(result);
      }

      byte[] returnVal = new byte[dkLen];

      // the first keyLength bytes are taken directly from the iterated digest
      System.arraycopy( result, 0, returnVal, 0, keyLength );

      //남은 길이 byte 를 구하자...

      int cutLength = messageDigest.getDigestLength() - keyLength;

      Debug.err("KTFC-PBKDF", "cutLength: " + cutLength);

      byte[] source = new byte[cutLength];
      System.arraycopy(result, keyLength, source, 0, cutLength);
      //hash 한 값을...

      byte[] hashed = messageDigest.digest(source);
      // With SHA-1 (20 bytes), keyLength 16 and dkLen 32, the last 4 result bytes are hashed, and
      // 16 bytes of that digest fill positions 16 to 31.
      System.arraycopy(hashed, 0, returnVal, keyLength, dkLen - keyLength);

      for (int i = 0; i < result.length ; i++  )    result[i] = 0x00;
      for (int i = 0; i < password.length ; i++ )  password[i] = 0x00;
      return returnVal;

    }

}
