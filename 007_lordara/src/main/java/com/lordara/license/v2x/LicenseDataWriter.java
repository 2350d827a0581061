/*
 * Writes a license document in fixed order: a head text, a <version> block, the licensed-products
 * content and a <signature> block. The head is read once per writer from the jar resource
 * "predefine" between <head> and </head> lines, and an empty head is used if that fails. The
 * signature comes from CryptoService.getSignature over the timestamp, the service domain and the
 * content bytes only. All text is encoded with the platform default charset, and the output stream
 * is neither flushed nor closed here.
 */
package com.lordara.license.v2x;

import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class LicenseDataWriter {
    /**
     * Stays null until writeTo first loads it, then is reused by later calls on the same writer.
     */
    String head = null;
    String content = null;
    /**
     * Holds the signature from the latest writeTo call.
     */
    String signValue = null;

    LicenseDataWriter(String content) {
        this.content = content;
    }

    /**
     * Skips lines up to an exact greeting line and joins the following lines with newline until
     * farewell, dropping the final newline. It returns null if either marker line is missing, and
     * writeTo then falls back to an empty head.
     */
    private StringBuffer getData(BufferedReader br, String greeting,
                                 String farewell,
                                 String newline) throws IOException {
        final StringBuffer DEFAULTSTRING = null;
        StringBuffer buffer = new StringBuffer();
        String line = null;
        while (true) {
            line = br.readLine();
            if (line == null) {
                return DEFAULTSTRING;
            }
            if (line.equals(greeting)) {
                break;
            }
        }
        while (true) {
            line = br.readLine();
            if (line == null) {
                return DEFAULTSTRING;
            } else if (line.equals(farewell)) {
                break;
            }
            buffer.append(line + newline);
        }
        if (buffer.length() > newline.length()) {
            buffer.delete(buffer.length() - newline.length(),
                          buffer.length());
        }
        return buffer;
    }

    void writeTo(long timestamp, String serviceDomain, OutputStream out) throws CryptoException,
            IOException {
        if (head == null) {
            InputStream in = LocalSystem.getLocalJarInputStream("predefine");
            if (in != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                try {
                    StringBuffer buffer = getData(br,
                                                  "<head>",
                                                  "</head>",
                                                  "\n");
                    if (buffer == null) {
                        throw new IOException();
                    }
                    String t = buffer.toString();
                    if (t == null) {
                        throw new IOException();
                    }
                    head = t;
                } catch (Exception e) {
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {}
                }
            }
            if (head == null) {
                head = "";
            }

        }
        // The signature is computed before anything is written, so a CryptoException leaves the
        // stream untouched.
        signValue = CryptoService.getSignature(timestamp, serviceDomain, content.getBytes());
        {
            out.write(head.getBytes());
            out.write("\n".getBytes());
        }
        {
            out.write("<version>\n".getBytes());
            out.write(LicenseManager_v20.detailVersion.getBytes());
            out.write("\n".getBytes());
            out.write("</version>\n".getBytes());
        }
        out.write("<licensed-products>\n".getBytes());
        // The content is written without an added newline, so it must end with one for the closing
        // tag to start a new line.
        out.write(content.getBytes());
        out.write("</licensed-products>\n".getBytes());
        out.write("<signature>\n".getBytes());
        out.write(signValue.getBytes());
        out.write("\n".getBytes());
        // The document ends right after the closing tag, without a trailing newline.
        out.write("</signature>".getBytes());
    }
}
