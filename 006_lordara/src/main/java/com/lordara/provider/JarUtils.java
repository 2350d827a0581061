package com.lordara.provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Helpers for reading the files of a signed jar.
 */
public class JarUtils {

    /**
     * Reads a manifest (MANIFEST.MF or a signature file): the main section
     * goes to <code>main</code>, each named section to <code>entries</code>
     * (entry name to its <code>Attributes</code>).
     *
     * @param main receives the main attributes
     * @param entries receives the per-entry attributes
     * @param in the manifest bytes
     * @throws IOException if the manifest cannot be read
     */
    public static void readMFManifest(Attributes main, Map entries, InputStream in)
            throws IOException {
        Manifest mf = new Manifest(in);
        main.putAll(mf.getMainAttributes());
        entries.putAll(mf.getEntries());
    }
}
