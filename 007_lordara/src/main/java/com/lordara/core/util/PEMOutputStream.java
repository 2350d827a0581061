package com.lordara.core.util;

import com.lordara.cryptox.util.Base64Util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes as PEM: an optional "-----BEGIN value-----" line, Base64 text in lines of 64
 * characters, then a matching END line on flush or close. Input is grouped three bytes at a time,
 * and each group becomes four characters.
 */
public class PEMOutputStream
	extends FilterOutputStream
{
	//바이트 스트림의 buffer
    private byte[] outbuf;
	//시작부분 PEM-format 헤더의 buffer
    private byte[] header;
	//끝부분 PEM-format footer의 buffer
    private byte[] footer;
	//입력 스트림의 buffer
    private byte[] inbuf;
	//연속된 버퍼의 index
    private int inbufPos;
	//현재 행의 문자의 수
    private int chrCnt;

	//파라미터
    //out	바이트 스트림.
    //value	PEM 형태 헤더/푸터 형태의 value.
    public PEMOutputStream(OutputStream out, String value) throws IOException
    {
        super(out);
        outbuf = new byte[4];
        inbuf = new byte[3];
        inbufPos = 0;
        chrCnt = 0;
        // For example, value "CERTIFICATE" gives "-----BEGIN CERTIFICATE-----\n". getBytes() with
        // no charset uses the platform default encoding.
        header = (new String((new StringBuffer("-----BEGIN ")).append(value).append("-----\n").toString())).getBytes();
        footer = (new String((new StringBuffer("-----END ")).append(value).append("-----\n").toString())).getBytes();
        out.write(header);
    }

	//PEMOutputStream 을 위한 수식자.
	//파라미터
    //out	바이트 스트림.
    public PEMOutputStream(OutputStream out) throws IOException
    {
        // No header or footer is set up, so flush ends the text with at most a newline.
        super(out);
        outbuf = new byte[4];
        inbuf = new byte[3];
        inbufPos = 0;
        chrCnt = 0;
    }

	//바이트 단위로 1개의 바이트를 씁니다.
	//파라미터
    //n	쓰기위한 바이트.
    //예외
    //IOException	I/O 에러시 발생.
    public void write(int n) throws IOException
    {
        // Only the low 8 bits are kept, so the sign-extended byte values passed in by
        // write(byte[], int, int) come back to their original byte.
        inbuf[inbufPos++] = (byte)(n & 0xff);
        if(inbufPos >= inbuf.length)
        {
			// encode inbuf and output
            Base64Util.encodeBlock(inbuf, 4, outbuf);
            out.write(outbuf, 0, 4);
			chrCnt += 4;
            inbufPos = 0;
            // 64 characters is 16 groups, or 48 input bytes per line.
            if (chrCnt == 64)
            {
				// 64 문자마다 행을 //go to a new line
                out.write(10);
                chrCnt = 0;
            }
        }
    }

	//스트림에 바이트 어레이를 씁니다.
	//파라미터
    //buf	쓰기위한 입력 buffer.
    //예외
    //IOException	I/O 에러시 발생.
    public void write(byte buf[]) throws IOException
    {
        write(buf, 0, buf.length);
    }

	//스트림에 바이트 어레이를 정해진 오프셋 숫자 만큼의 길이를 씁니다.
	//파라미터
    //buf		출력 바이트.
    //offset	바이트 어레이를 시작하기 위한 오프셋.
    //len		쓰기위한 바이트의 수.
    //예외
    //IOException	I/O 에러시 발생.
    public void write(byte buf[], int offset, int len) throws IOException
    {
        int limit = offset + len;
        for(int i = offset; i < limit; i++)
            write(buf[i]);

    }

	//스트림을 플러쉬합니다.
	//예외
    //IOException  I/O 에러시 발생.
    public void flush() throws IOException
    {
        if(inbufPos > 0)
        {
            // Encodes a final group of one or two bytes. The output is still four characters.
            Base64Util.encodeBlock(inbuf, inbufPos, outbuf);
            out.write(outbuf, 0, 4);
            inbufPos = 0;
            chrCnt += 4;
        }
        // Ends the last partial line so that the footer starts on a line of its own.
        if(chrCnt > 0 || footer != null)
        {
            out.write(10);   // If data ends exactly at a line before the footer then an extra newline will occur.
            chrCnt = 0;
        }
        if(footer != null)
        {
            out.write(footer);
            // Clearing the footer means a later flush, such as the one made by close, does not
            // write it a second time.
            footer = null;
        }
    }


    //출력 스트림을 닫습니다.
	//예외
    // IOException	I/O 에러시 발생.
    public void close() throws IOException
    {
        // FilterOutputStream.close calls flush before closing the wrapped stream, so the last
        // group and the footer are written here.
        super.close();
        inbufPos = 0;
    }
}
