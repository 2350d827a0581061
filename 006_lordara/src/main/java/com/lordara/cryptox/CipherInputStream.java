package com.lordara.cryptox;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that returns the bytes of the underlying stream run
 * through an initialized <code>Cipher</code>: decrypted or encrypted as the
 * cipher was initialized. At the end of the underlying stream the cipher's
 * <code>doFinal</code> adds the last bytes.
 */

public class CipherInputStream extends FilterInputStream {

    private Cipher cipher;

    private byte[] ibuf = new byte[512];

    private byte[] obuf;

    private int ostart = 0;

    private int ofinish = 0;

    private boolean done = false;

    /**
     * Constructs a CipherInputStream from an InputStream and an initialized
     * Cipher.
     *
     * @param is the input stream to process.
     * @param c an initialized Cipher object.
     */
    public CipherInputStream(InputStream is, Cipher c) {
        super(is);
        this.cipher = c;
    }

    private int getMoreData() throws IOException {
        if (done)
            return -1;
        int readin = in.read(ibuf);
        if (readin == -1) {
            done = true;
            try {
                obuf = cipher.doFinal();
            } catch (IllegalBlockSizeException e) {
                throw new IOException(e.toString());
            } catch (BadPaddingException e) {
                throw new IOException(e.toString());
            }
        } else {
            obuf = cipher.update(ibuf, 0, readin);
        }
        ostart = 0;
        ofinish = (obuf == null) ? 0 : obuf.length;
        return ofinish;
    }

    public int read() throws IOException {
        while (ostart >= ofinish) {
            if (getMoreData() == -1)
                return -1;
        }
        return obuf[ostart++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        while (ostart >= ofinish) {
            if (getMoreData() == -1)
                return -1;
        }
        if (len <= 0)
            return 0;
        int available = Math.min(len, ofinish - ostart);
        System.arraycopy(obuf, ostart, b, off, available);
        ostart += available;
        return available;
    }

    public long skip(long n) throws IOException {
        int available = ofinish - ostart;
        if (n > available)
            n = available;
        if (n < 0)
            return 0;
        ostart += n;
        return n;
    }

    public int available() throws IOException {
        return ofinish - ostart;
    }

    public boolean markSupported() {
        return false;
    }
}
