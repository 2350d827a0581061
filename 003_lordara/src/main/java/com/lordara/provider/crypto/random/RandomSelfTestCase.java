/*
 * Runs a known-answer check on the FIPS186_2Appendix3 generator and throws KSXRuntimeException
 * when its first block does not match or its output does not advance.
 */
package com.lordara.provider.crypto.random;

import com.lordara.cryptox.SelfTestCase;
import com.lordara.cryptox.util.Hex;

import java.util.Arrays;

public class RandomSelfTestCase implements SelfTestCase {

	
	public void selfTest() {
		
		FIPS186_2Appendix3 rng = new FIPS186_2Appendix3();
		byte[] xkey = Hex.parseHexaString("BD029BBE7F51960BCF9EDB2B61F06F0FEB5A38B6");
		byte[] expected = Hex.parseHexaString("2070B3223DBA372FDE1C0FFC7B2E3B498B260614");
		
		
		rng.setXKey(xkey);
		byte[] firstBlock = rng.getPreviousBlock();
		
		if(!Arrays.equals(expected, firstBlock))
			throw new com.lordara.cryptox.KSXRuntimeException("FIPS 186-2 Appendix3 RNG Failed");

		byte[] next = new byte[20];
		// A next draw equal to the first block would mean the state did not move after setXKey, so
		// that counts as a failure too.
		rng.nextBytes(next);

		if(Arrays.equals(firstBlock, next))
			throw new com.lordara.cryptox.KSXRuntimeException("FIPS 186-2 Appendix3 RNG Failed.");
	}

}
