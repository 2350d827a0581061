/*
 * Loads the product list into one static cache, either in the background from an online URL or
 * synchronously from a local file or jar resource. cache starts a low-priority thread that first
 * looks in the jar resource "predefine" for a URL override between <products-url> markers, then
 * downloads and parses the list. getProducts fills the cache from a file named "products" in the
 * working directory, or the jar resource of that name, only while the cache is still null. Both
 * paths turn the raw bytes into Product objects with LicenseDataParser_v20.parseProductList, and
 * the background thread assigns its result even if getProducts already filled the cache.
 */
package com.lordara.license.v2x;

import com.lordara.license.LocalSystem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

class INIProductsInfo {
    private static String onlineProductsURL =
            "http://license-demo.example/license/products";
    /**
     * Holds the most recent loader thread so a second download is not started while one is still
     * running.
     */
    private static Thread thread = null;

    private static ArrayList cachedPrds = null;

    static void cache() throws IOException {
        if (cachedPrds == null) {
            startCache();
        }
    }

    private static void startCache() throws IOException {
        if (cachedPrds != null) {
            return;
        }
        // A finished thread that left the cache null lets a new attempt start; only a live one
        // blocks it.
        if ((thread != null) && thread.isAlive()) {
            return;
        }
        thread = new Thread() {
            // Skips lines until one equals greeting exactly, then collects lines until farewell,
            // joining them with newline. Lines "<products-url>", "a", "b", "</products-url>" give
            // "a\nb". It returns null if either marker is missing.
            private StringBuffer getData(BufferedReader br, String greeting,
                                         String farewell, String newline) throws
                    IOException {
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
                // Drops the newline after the last collected line; a block holding only one empty
                // line keeps its lone newline.
                if (buffer.length() > newline.length()) {
                    buffer.delete(buffer.length() - newline.length(),
                                  buffer.length());
                }
                return buffer;
            }

            public void run() {
                try {
                    InputStream in = LocalSystem.getLocalJarInputStream(
                            "predefine");
                    if (in != null) {
                        BufferedReader br = new BufferedReader(new
                                InputStreamReader(in));
                        try {
                            StringBuffer buffer = getData(br,
                                    "<products-url>",
                                    "</products-url>",
                                    "\n");
                            if (buffer != null) {
                                // The built-in URL is replaced only when the marker block was
                                // found.
                                onlineProductsURL = buffer.toString();
                            }
                        } catch (Exception e) {} finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (Exception e) {}
                        }
                    }
                    URL u = new URL(onlineProductsURL);
                    // Any failure, such as a bad URL, a network error or a parse error, is
                    // swallowed, and the cache stays or becomes null.
                    cachedPrds = parseInfo(u.openStream());
                } catch (Exception e) {}
            }
        };
        thread.setName("INIProductsInfo.cache");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    static ArrayList getProducts() {
        if (cachedPrds == null) {
            File localProducts = new File("products");
            // A local "products" file takes precedence; if opening it fails, the copy inside the
            // jar is parsed instead.
            if (localProducts.exists()) {
                try {
                    cachedPrds = parseInfo(new FileInputStream(localProducts));
                } catch (Exception e) {
                    cachedPrds = parseInfo(LocalSystem.getLocalJarInputStream(
                            "products"));
                }
            } else {
                cachedPrds = parseInfo(LocalSystem.getLocalJarInputStream(
                        "products"));
            }
        }
        // May return null when parsing failed, in which case the next call tries to load again.
        return cachedPrds;
    }

    private static final int BUFSIZE = 2048;

    /**
     * Reads the whole stream into memory in 2048-byte chunks and decodes it with the platform
     * default charset before parsing. Any exception, including a parser LicenseException, prints
     * its trace and returns null, and the stream is closed in every case.
     */
    private static ArrayList parseInfo(InputStream in) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFSIZE];
            int len;
            while (true) {
                len = in.read(buf);
                if (len == -1) {
                    break;
                }
                bout.write(buf, 0, len);
                bout.flush();
            }
            String contents = new String(bout.toByteArray());
            LicenseDataParser_v20 parser = new LicenseDataParser_v20();
            return parser.parseProductList(contents);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {}
        }
    }
}
