/*
 * Computes HMAC-SHA1 one-time codes. The moving factor becomes an 8-byte big-endian message, and
 * its MAC is cut to 31 bits at a chosen or derived offset. The result is reduced to the requested
 * digit count, optionally given a Luhn-style check digit, and left-padded with zeros.
 */
package com.lordara.license.crypto;

public class HOTP
{
	private static final int DOUBLE_DIGITS[];
	private static final int DIGIT_POWER[];
		
	static
	{
		// Entry d holds the digit sum of 2d, e.g. 7 doubles to 14 and maps to 5.
		DOUBLE_DIGITS = new int[] { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };
		DIGIT_POWER = (new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 });
	}

	public HOTP()
	{
	}

	public int checkSum(long num, int digits)
	{
		boolean doubleDigit = true;
		int total = 0;
		do
		{
			int digit;
			// Processes exactly the given count of low digits, doubling every other one starting
			// from the rightmost.
			if(0 >= digits--)
			{
				break;
			}
			digit = (int)(num % 10L);
			num /= 10L;
			if(doubleDigit)
			{
				digit = DOUBLE_DIGITS[digit];
			}
			total += digit;
			doubleDigit = !doubleDigit;
		} while(true);
		total %= 10;
		if(total > 0)
		{
			total = 10 - total;
		}
		return total;
	}

	public byte[] hmacSHA1(byte keyBytes[], byte text[])
	{
		HmacSHA1 hmac = new HmacSHA1();
		hmac.engineInit(keyBytes);
		hmac.engineUpdate(text, 0, text.length);
		return hmac.engineDoFinal();
	}

	public String generateOTP(byte secret[], long movingFactor, int codeDigits, boolean addChecksum, int truncationOffset)
	{
		Object result = null;
		int digits = addChecksum ? codeDigits + 1 : codeDigits;
		byte text[] = new byte[8];
		for(int i = text.length - 1; i >= 0; i--)
		{
			text[i] = (byte)(int)(movingFactor & 0xffL);
			movingFactor >>= 8;
		}

		byte hash[] = hmacSHA1(secret, text);
		int offset = hash[hash.length - 1] & 0xf;
		// A SHA-1 MAC has 20 bytes, so only offsets 0 to 15 apply; CryptoService's 16 falls back
		// to the low nibble of the last byte.
		if(0 <= truncationOffset && truncationOffset < hash.length - 4)
		{
			offset = truncationOffset;
		}
		int otp = ((hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16 | (hash[offset + 2] & 0xff) << 8 | hash[offset + 3] & 0xff) % DIGIT_POWER[codeDigits];
		if(addChecksum)
		{
			otp = otp * 10 + checkSum(otp, codeDigits);
		}
		String s;
		// Pads with leading zeros up to digits, e.g. 4217 with six digits becomes "004217".
		for(s = Integer.toString(otp); s.length() < digits; s = "".concat(String.valueOf(String.valueOf("0"))).concat(String.valueOf(String.valueOf(s))));
		return s;
	}
}
