package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 데이터를 Base64형태로 인코딩하여 출력하는 스트림 구현 클래스입니다.
 * 스트림의 끝을 반드시 명시해야 합니다. 즉 반드시 flush()를 호출하여 스트림의
 * 끝을 명시해야 합니다. 그렇지 않으면 마지막데이터가 출력되지 않을 수 있습니다.
 * @see Base64InputStream
 *
 */
public class Base64OutputStream
    extends FilterOutputStream
{
    /**
     * Index 64 is '=', the padding character. Base64InputStream builds its table from this array,
     * so '=' decodes to the value 64.
     */
    static final byte[] ALPHABET = {  'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                                      'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                                      'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                                      'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
                                      'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                                      'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
                                      'w', 'x', 'y', 'z', '0', '1', '2', '3',
                                      '4', '5', '6', '7', '8', '9', '+', '/', '=' };
    private byte[]             singleByte                    = new byte[1];
    private ByteArrayOutputStream   encoded                       = new ByteArrayOutputStream();
    private byte[]             buf                           = new byte[1024];
    private int                chunkSize                     = -1;
    private int                offset                        = 0;
    private boolean            breakline                     = false;
    private int                lineLength;
    /**
     * 개행 문자열.
     */
    private static final byte[] CRLF = {'\r','\n'};

    /**
     * 버퍼 배열의 크기.
     */
    private static final int   BUFFER_SIZE                   = 1024;

    /**
     * 지정한 출력 스트림으로부터 Base64출력 스트림을 생성한다.
     * @param out 내부적으로 사용할 출력스트림
     */
    public Base64OutputStream(OutputStream out) {
        super(out);
    }

    /**
     * 지정한 출력 스트림으로부터 Base64출력 스트림을 생성한다.
     * @param out 내부적으로 사용할 출력스트림
     * @param breakline 한 줄이 64자가 되면 CRLF를 삽입함
     */
    public Base64OutputStream(OutputStream out, boolean breakline) {
        super(out);
        this.breakline = breakline;
        lineLength = 0;
    }



    private void encodeB64(byte[] in, int off, int len) throws IOException {

        while (len > 0)
        {
            // this.offset holds 0 to 2 bytes carried over at the front of buf. New input fills the
            // rest, at most 1024 minus that count.
            chunkSize = Math.min(BUFFER_SIZE - this.offset, len);
            System.arraycopy(in, off, buf, this.offset, chunkSize);
            len        -= chunkSize;
            off        += chunkSize;
            // chunkSize now counts carried and new bytes together.
            chunkSize  += this.offset;
            // The loop below reuses this same offset field as its read position, starting at 0.
            this.offset= 0;

            for (; offset + 3 <= chunkSize; offset += 3) {
                int i1 = oneB64(buf, offset);
                int i2 = twoB64(buf, offset);
                int i3 = threeB64(buf, offset);
                int i4 = fourB64(buf, offset);

                if (breakline == true) {
                    // 줄 길이가 64자를 넘지 않도록 알맞은 위치에 CRLF를 넣는다.
                    switch (lineLength) {
                    case 61:
                        encoded.write(ALPHABET[i1]);
                        encoded.write(ALPHABET[i2]);
                        encoded.write(ALPHABET[i3]);
                        encoded.write(CRLF);
                        encoded.write(ALPHABET[i4]);
                        lineLength = 1;
                        break;
                    case 62:
                        encoded.write(ALPHABET[i1]);
                        encoded.write(ALPHABET[i2]);
                        encoded.write(CRLF);
                        encoded.write(ALPHABET[i3]);
                        encoded.write(ALPHABET[i4]);
                        lineLength = 2;
                        break;
                    case 63:
                        encoded.write(ALPHABET[i1]);
                        encoded.write(CRLF);
                        encoded.write(ALPHABET[i2]);
                        encoded.write(ALPHABET[i3]);
                        encoded.write(ALPHABET[i4]);
                        lineLength  = 3;
                        break;
                    // Starting from 0 and adding 4 per group, lineLength reaches 64 after 16
                    // groups. The CRLF then goes before the next group, so full lines hold 64
                    // characters and the output never ends with a CRLF.
                    case 64:
                        encoded.write(CRLF);
                        encoded.write(ALPHABET[i1]);
                        encoded.write(ALPHABET[i2]);
                        encoded.write(ALPHABET[i3]);
                        encoded.write(ALPHABET[i4]);
                        lineLength  = 4;
                        break;
                    default:
                        encoded.write(ALPHABET[i1]);
                        encoded.write(ALPHABET[i2]);
                        encoded.write(ALPHABET[i3]);
                        encoded.write(ALPHABET[i4]);
                        lineLength += 4;
                        break;
                    }
                } else {
                    encoded.write(ALPHABET[i1]);
                    encoded.write(ALPHABET[i2]);
                    encoded.write(ALPHABET[i3]);
                    encoded.write(ALPHABET[i4]);
                }
            }

            // 3바이트가 되지 않아 남은 바이트를 버퍼 앞쪽으로 옮긴다.
            for (int i=0; i<3; i++) {
                // Moves the 0 to 2 leftover bytes to the front and zeroes the rest, so flush reads
                // zero bits past the real data.
                buf[i] = (i < chunkSize-offset) ? buf[offset+i] : 0;

            }
            // offset becomes the leftover count, 0 to 2, for the next call or for flush.
            this.offset = chunkSize - offset;
        }
    }

    public void flush() throws IOException {

        switch (offset) {		// 남은 1~2바이트를 패딩과 함께 출력한다.
        // Example: one pending byte 0x4D gives the indexes 19 and 16, written as "TQ==".
        case 1:
            encoded.write(ALPHABET[oneB64(buf, 0)]);
            encoded.write(ALPHABET[twoB64(buf, 0)]);
            encoded.write(ALPHABET[64]);      //  64 = '='
            encoded.write(ALPHABET[64]);      //  64 = '='
            break;
        case 2:
            encoded.write(ALPHABET[oneB64(buf, 0)]);
            encoded.write(ALPHABET[twoB64(buf, 0)]);
            encoded.write(ALPHABET[threeB64(buf, 0)]);
            encoded.write(ALPHABET[64]);
        }

        // Each flush with 1 or 2 pending bytes ends the group with '=', so a flush before the real
        // end puts padding in the middle of the output.
        offset = 0;

        // Encoded text is held in memory until this point. FilterOutputStream.close also calls
        // flush.
        out.write(encoded.toByteArray());
        out.flush();
        encoded.reset();
    }

    private static final int fourB64(byte[]  buffer, int offset) {
        return (int)buffer[offset+2] & 0x3f;    //  00111111
    }

    private final int oneB64(byte[]  buffer, int offset) {
        // Masking before the shift keeps a negative byte from sign-extending, so the result is 0
        // to 63.
        return (int)(buffer[offset] & 0xfc/*11111100*/) >> 2;
    }

    private final int threeB64(byte[]  buffer, int offset) {
        return ( ((int)(buffer[offset+1] & 0x0f/*00001111*/ ) << 2) |
            ( (int)(buffer[offset+2] & 0xc0/*11000000*/ ) >>> 6) );
    }

    private final int twoB64(byte[]  buffer, int offset) {
        return ( ((int)(buffer[offset] & 0x03/*00000011*/) << 4) |
            ( (int)(buffer[offset+1] & 0xf0/*11110000*/ ) >>> 4) );
    }

    /**
     * 지정한 버퍼로부터 지정한 길이를 인코딩된 스트림에 기록한다. 인코딩된
     * 데이터는 버퍼에 담긴후 flush()에 의하여 출력 스트림에 전달된다.
     * <p>
     * <code>flush()</code>메소드로 스트림의 끝을 명시해야 정상적으로 마지막 블록들이 기록됩니다.
     *
     * @param b 인코딩할 문자가 들어있는버퍼
     * @param off 버퍼의 오프셋
     * @param len 인코딩할 문자의 개수
     *
     * @exception IOException 입출력 오류
     */
    public synchronized void write(byte[] b, int off, int len)
    throws IOException
    {
        encodeB64(b, off, len);
    }

    /**
     * 지정한 문자를 인코딩된 스트림에 기록한다. 인코딩된
     * 데이터는 버퍼에 담긴후 flush()에 의하여 출력 스트림에 전달된다.
     * <p>
     * <code>flush()</code>메소드로 스트림의 끝을 명시해야 정상적으로 마지막 블록들이 기록됩니다.
     *
     * @param b 인코딩할 문자
     *
     * @exception IOException 입출력 오류
     */
    public synchronized void write(int b)
    throws IOException {
        // Only the low 8 bits of b are encoded.
        singleByte[0] = (byte)b;
        encodeB64(singleByte, 0, 1);
    }
}
