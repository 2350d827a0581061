package com.lordara.inibase.misc;

/**
 * 바이트 배열에 관한 기능을 제공한다.
 */
public class ByteUtil{

    /**
     * src 의 off 부터 len 바이트를 새 배열로 돌려준다.
     */
    public static byte[] sub_byte(byte[] src, int off, int len){
        byte[] dest = new byte[len];
        System.arraycopy(src, off, dest, 0, len);
        return dest;
    }
}
