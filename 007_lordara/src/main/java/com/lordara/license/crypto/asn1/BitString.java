/*
 * Holds an ASN.1 BIT STRING as packed bytes plus the count of unused low bits in the last byte.
 * The boolean-array and '0'/'1'-string constructors pack bits most significant first and
 * left-align the final partial byte. decode reads the unused-bit count that leads the contents.
 * encode writes the bits and then the count, and DEREncodeOutputStream reverses that order.
 * getBinaryString expands the bytes back into characters and drops the padding bits.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitString
    extends ASN1
{
    private byte[] value;
    /**
     * Number of unused trailing bits in the last byte, from 0 to 7.
     */
    private int padLength;

    public BitString() {
    	TYPE = ASN1Type.BitString;
        value = null;
    }

    public BitString(byte[] v) 
    {
    	this();
        value = v;
        padLength = 0;
    }
    public BitString(byte[] v, int len) 
    {
    	this();
        value = v;
        padLength = len;
    }
    public BitString(boolean[] v) 
    {
        this();
        int nbit = v.length;
        // For 3 bits this gives a padLength of 5 and one byte: bits 1,0,1 build 0b101, and the
        // shift after the loop left-aligns it to 0xA0.
        padLength = (8 - nbit%8) % 8;
        value = new byte[(nbit+7)/8];
        int j;
        for (j = 0; j < nbit; j++)
        {
            value[j/8] <<= 1;
            if (v[j] == true)
                value[j/8]++;
        }
		// Skipped when nbit is a multiple of 8, where j/8 would point one past the end of the
		// array.
		if (padLength > 0)
		{
			value[j/8] <<= padLength;
		}
    }

    public BitString(String v) {
        this();
        int nbit = v.length();
        padLength = (8 - nbit%8) % 8;
        value = new byte[(nbit+7)/8];
        int j;
        for (j = 0; j < nbit; j++)
        {
            value[j/8] <<= 1;
            if (v.charAt(j) == '1')
                value[j/8]++;
        }
		if (padLength > 0)
		{
			value[j/8] <<= padLength;
		}
    }

	public void decode(InputStream in, int size) throws IOException {
		padLength = in.read();
		value = new byte[size-1];
		ASN1Util.fillArray(value, in);
	}

	protected void encode(OutputStream out) throws IOException 
    {
        // Bits are written before the pad count because the encoder stream reverses chunk order,
        // so the pad count comes first in the output.
        out.write(value);
        out.write(padLength);
    }

    /**
     * 비트열을 스트링 형태로 구해온다.
     */
    public String getBinaryString() 
    {
        StringBuffer buf = new StringBuffer();
        int j, k;
        for (j = 0; j < value.length - 1; j++) 
        {
			for (k = 7; k >= 0; k--) 
			{
				if ((value[j] & (1 << k)) != 0)
					buf.append('1');
				else
					buf.append('0');
			}
        }
        // The last byte is read only down to bit padLength, so 0xA0 with padLength 5 yields "101".
        for (k = 7; k >= padLength; k--) 
        {
            if ((value[j] & (1 << k)) != 0)
                buf.append('1');
            else
                buf.append('0');
        }
        return buf.toString();
    }

    public int getPaddingBitSize() 
    {
        return padLength;
    }

    public Object getValue() 
    {
        return value;
    }

    public void setValue(Object obj) 
    {
        value = (byte[])obj;
    }

    public String toString() 
    {
        return super.toString() + value.length + " 바이트(" + padLength + " 비트 패딩 포함)";
    }
}
