/*
 * Runs known-answer checks on five digest implementations in turn. Each block hashes a fixed short
 * ASCII message with a fresh engine, using one update call and one digest call. It then compares
 * the result byte for byte with a hardcoded hex value. The first mismatch throws a
 * KSXRuntimeException naming the algorithm, so later blocks are not reached; if all match, the
 * method returns normally.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;
import com.lordara.cryptox.util.Hex;

import java.util.Arrays;

public class MDSelfTestCase implements SelfTestCase
{
	/**
	 * Called through the SelfTestCase interface; it takes no inputs and returns nothing, so
	 * success is shown only by not throwing.
	 */
	public void selfTest()
	{
		///////////////////////////////////////////////////////////////////
		// SHA-1
		///////////////////////////////////////////////////////////////////
        SHA1 anySha1 = new SHA1();
        // getBytes() uses the platform default charset; the message is plain ASCII, so the bytes
        // match on any ASCII-compatible charset.
        byte[] input = "Hello World".getBytes();
        String anSha1Expected = "0A4D55A8D778E5022FAB701977C5D840BBC486D0";
        // Offset 0 and the full length pass the whole message in one update; the digest call must
        // come after it, since it finishes the hash.
        anySha1._engineUpdate(input, 0, input.length);
        byte[] actual = anySha1._engineDigest();
        // The expected hex is parsed into bytes and compared with Arrays.equals, which also fails
        // if the two lengths differ.
        if(!Arrays.equals(Hex.parseHexaString(anSha1Expected), actual))
        {
            throw new KSXRuntimeException("SHA1 SelfTest Failed");
        }
        
		///////////////////////////////////////////////////////////////////
		// SHA-256
		///////////////////////////////////////////////////////////////////
        SHA256 anySha256 = new SHA256();
        // input is reused, and reassigning it before each block keeps the message paired with that
        // block's expected value.
        input = "abc".getBytes();
        String anSha256Expected = "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD";
        anySha256._engineUpdate(input, 0, input.length);
        actual = anySha256._engineDigest();
        if(!Arrays.equals(Hex.parseHexaString(anSha256Expected), actual))
        {
            throw new KSXRuntimeException("SHA256 SelfTest Failed");
        }
        
		///////////////////////////////////////////////////////////////////
		// SHA-384
		///////////////////////////////////////////////////////////////////
        SHA384 anySha384 = new SHA384();
        input = "abc".getBytes();
        String anSha384Expected = "CB00753F45A35E8BB5A03D699AC65007272C32AB0EDED1631A8B605A43FF5BED8086072BA1E7CC2358BAECA134C825A7";
        anySha384._engineUpdate(input, 0, input.length);
        actual = anySha384._engineDigest();
        if(!Arrays.equals(Hex.parseHexaString(anSha384Expected), actual))
        {
            throw new KSXRuntimeException("SHA384 SelfTest Failed");
        }
        
		///////////////////////////////////////////////////////////////////
		// SHA-512
		///////////////////////////////////////////////////////////////////
        SHA512 anySha512 = new SHA512();
        input = "abc".getBytes();
        // The expected value is split into two literals and joined, giving 128 hex characters for
        // a 64-byte digest.
        String anSha512Expected = "DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A" +
                                  "2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F";
        anySha512._engineUpdate(input, 0, input.length);
        actual = anySha512._engineDigest();
        if(!Arrays.equals(Hex.parseHexaString(anSha512Expected), actual))
        {
            throw new KSXRuntimeException("SHA512 SelfTest Failed");
        }
        
        ///////////////////////////////////////////////////////////////////
		// HAS160
		///////////////////////////////////////////////////////////////////
        HAS160 anyHas160 = new HAS160();
        // Uses the same message as the SHA-1 check.
        input = "Hello World".getBytes();
        String aHas160Expected = "DCE2BBEF9406E70551980F3C21A1BD0A1AD5B5C6";
        anyHas160._engineUpdate(input, 0, input.length);
        actual = anyHas160._engineDigest();
        if(!Arrays.equals(Hex.parseHexaString(aHas160Expected), actual))
        {
            throw new KSXRuntimeException("HAS160 SelfTest Failed");
        }
        
    }
}
