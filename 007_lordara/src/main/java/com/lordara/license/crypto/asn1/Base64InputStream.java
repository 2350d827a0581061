package com.lordara.license.crypto.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 인코딩 스트림을 읽어 디코딩하여 제공하는 입력 스트림입니다.
 * <p>
 * Base64를 서비스할 때 연속된 줄바꿈,공백,탭 등의 비정상 문자들이 유입되는 일이 자주 있습니다.
 * Base64입력스트림은 이러한 비정상 문자를 무시하도록 하기 위하여
 * <code>setIgnoreInvalidCharacters</code>메소드를 제공합니다.
 * 기본 설정은 무시하지 않도록 설정되어있습니다. 줄바꿈 문자(CR, LF)는 항상 무시됩니다.
 *
 */
public class Base64InputStream
    extends FilterInputStream
{

    /**
     * These markers are negative so they never clash with the alphabet indexes 0 to 64 stored in
     * the same table.
     */
    private static final int   ERROR                         = -1;
    private static final int   IGNORE                        = -2;
    private static final int   NOTIFY                        = -3;

    private byte[]             nextB64Bytes                  = new byte[1];
    private byte[]             base64Values                  = new byte[4];
    private byte[]             base64Alphas                  = new byte[4];
    private boolean            ignoreIVC                     = false;
    private boolean            closed                        = false;
    private int                restSize;
    private int                b64Index;
    protected int[]            decodingTable;

    /**
     * 지정한 입력 스트림으로부터 Base64 입력 스트림을 생성합니다.
     * @param in 내부적으로 사용할 입력 스트림
     */
    public Base64InputStream(InputStream in) {
        super(in);
        decodingTable = new int[256];
        setDecodingTable(decodingTable);
    }
    /**
     * 지정한 입력 스트림으로부터 Base64 입력 스트림을 생성합니다.
     * @param in 내부적으로 사용할 입력 스트림
     * @param ignoreIVC true일 경우 Base64 인코딩을 할 때 인식할 수 없는 문자들을 무시합니다.
     */
    public Base64InputStream(InputStream in, boolean ignoreIVC) {
        super(in);
        this.ignoreIVC = ignoreIVC;
        decodingTable = new int[256];
        setDecodingTable(decodingTable);
    }

    /**
     * 디코딩 테이블에서 NOTIFY로 지정된 문자를 만났을 때 호출됩니다. 기본 구현은 아무 일도 하지 않습니다.
     * @param labelBuf 디코딩 과정중 읽은 문자 버퍼
     */
    protected void notify(byte[] labelBuf) throws IOException {}

    /**
     *  한 바이트를 읽습니다. 스트림의 끝에 도달하면 -1을 리턴합니다.
     *
     * @return 읽은 바이트, 스트림의 끝에 도달하면 -1
     *
     * @exception IOException 입출력 오류
     */
    public int read()
    throws IOException, Base64Exception
    {
        if (read(nextB64Bytes, 0, 1) < 0) return -1;
        // The mask makes bytes 0x80 to 0xFF return 128 to 255, so they never look like end of
        // stream.
        return nextB64Bytes[0] & 0xFF;
    }

    /**
     * 디코딩한 바이트를 주어진 버퍼에 읽어 들입니다. 스트림의 끝에 도달하면 -1을 리턴합니다.
     *
     * @return 읽은 바이트 수
     *
     * @exception IOException 입출력 오류
     */
    public int read(byte[] b, int off, int len)
    throws IOException, Base64Exception
    {
        if (closed) return -1;

        int i = 0;
        int ret = 0;

        while (true) {
            // 이전에 디코딩한 덩어리에 남은 바이트를 먼저 돌려준다.
            if (b64Index < restSize) {

                // Pre-increment gives positions 1 to restSize, matching cases 1 to 3 of
                // toOctetByte.
                byte octet = (byte)toOctetByte(base64Values, ++b64Index);

                b[off+i++] = octet;
                if (i >= len)
                {
                    return i;
                }

                continue;
            }

            b64Index = 0;

            // 4개의 Base64 값이 모일 때까지 입력 스트림에서 읽는다.
            int k = 0;    // 현재 덩어리에 모인 Base64 값의 개수
            while (k < 4)
            {
                // Asks only for the values still missing. k counts accepted values, so skipped
                // characters cause further reads.
                if ((ret = in.read(base64Alphas, 0, 4-k)) == -1) {
                    // End of input is accepted only on a group boundary. Bytes already copied into
                    // b are returned first, and the next call gets -1.
                    if (k != 0)      // 4개를 읽기전에 끝이 나왔기 때문에 너무 짧은 문자열.
                        throw new Base64Exception("길이가 유효하지 않습니다.");

                    closed = true;
                    if (i == 0) return -1;
                    return i;
                }

                for (int j = 0; j<ret; j++)
                {
                    // The mask turns the signed byte into an index from 0 to 255.
                    int ordinal = decodingTable[base64Alphas[j] & 0xFF];
                    if (ordinal >= 0)
                    {
                        base64Values[k++] = (byte)ordinal;
                    }
                    else if (ordinal == ERROR && !ignoreIVC)	{
                        throw new Base64Exception("Base64에서 사용되지 않는 문자 '" +
                            (char)base64Alphas[j] + "'가 발견되었습니다.");
                    }
                    else if (ordinal == NOTIFY)
                    {
                        // NOTIFY is allowed only at the start of a group. setDecodingTable assigns
                        // no NOTIFY entries, so only a subclass that changes decodingTable reaches
                        // this branch. The break drops the rest of the characters from this read.
                        if (k != 0)	{
                            throw new Base64Exception("Base64에서 사용되지 않는 문자 '" +
                                (char)base64Alphas[j] + "'가 발견되었습니다.");
                        }
                        notify(base64Alphas);
                        break;
                    }
                }
            }

            // 패딩 문자('=', 값 64)의 위치로 이 덩어리의 원본 바이트 수를 정한다.

            if (base64Values[2] == 0x40)	 // == 64
            {
                // 패딩이 두 개이면 원본은 1바이트이다.
                if (base64Values[3] != 0x40)
                    throw new Base64Exception("패딩이 유효하지 않습니다.");

                // Example: "QQ==" gives the values 16, 16, 64, 64 and one byte, (16 << 2) | ((16 &
                // 0x30) >>> 4) = 64 | 1 = 65.
                restSize = 1;
            }
            else if (base64Values[3] == 0x40) {
                // 패딩이 한 개이면 원본은 2바이트이다.
                restSize= 2;
            }
            else {
                // 패딩이 없으면 원본은 3바이트이다.
                restSize = 3;
            }
        }
    }

    private static void setDecodingTable(int[] table)
    {
        for (int i=0;i<table.length;i++) table[i] = ERROR;
        for (int i=0;i<Base64OutputStream.ALPHABET.length;i++)
            table[Base64OutputStream.ALPHABET[i]] = i;

        // Only CR and LF are skipped by default. Spaces and tabs stay ERROR and need ignoreIVC.
        table['\r'] = IGNORE;
        table['\n'] = IGNORE;
    }

    /**
     * 인식할 수 없는 문자 무시 설정.
     * @param ignore 만일 true 일 경우 인식할 수 없는 문자를 무시합니다.
     */
    public void setIgnoreInvalidCharacters(boolean ignore) {
        ignoreIVC = ignore;
    }

    /**
     * 인코딩된 4개의 바이트에서 지정한 바이트 위치에서 원본 바이트를 추출합니다.
     */
    private static final int toOctetByte(byte[] encodedBuffer, int pos) {
        int val = 0;

        switch (pos)
        {
        case 1:
            val = ( ((encodedBuffer[0] & 0x3f/*00111111*/) << 2) | ((encodedBuffer[1] & 0x30/*00110000*/) >>> 4) );
            break;
        case 2:
            val = ( ((encodedBuffer[1] & 0x0f/*00001111*/) << 4) | ((encodedBuffer[2] & 0x3c/*00111100*/) >>> 2) );
            break;
        case 3:
            val = ( ((encodedBuffer[2] & 0x03/*00000011*/) << 6) |   (encodedBuffer[3] & 0x3f/*00111111*/) );
            break;
        }

        return val;
    }

}
