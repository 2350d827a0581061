package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.io.File;
import java.io.FileWriter;

/**
 * A SoftHSM token made for the tests: SoftHSM (Debian softhsm2/libsofthsm2) stands in for
 * the hardware module. The build points SOFTHSM2_CONF at a file under target/; this writes
 * that configuration with an empty token directory beside it and initializes one token.
 */
public class SoftHSMToken {

    public static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String LABEL = "lordara-test";
    public static final String PIN = "1234";

    private static boolean made;

    /**
     * Builds the token at most once per JVM. The made flag and the lock keep test classes from
     * wiping the token directory under each other. Throws if SOFTHSM2_CONF is unset.
     */
    public static synchronized void make() throws Exception {
        if (made) return;
        File conf = new File(System.getenv("SOFTHSM2_CONF"));
        File tokens = new File(conf.getParentFile(), "tokens");
        // Starts from an empty directory so exactly one token exists after softhsm2-util runs.
        delete(tokens);
        tokens.mkdirs();
        FileWriter w = new FileWriter(conf);
        w.write("directories.tokendir = " + tokens.getAbsolutePath() + "\n"
                + "objectstore.backend = file\nlog.level = ERROR\nslots.removable = false\n");
        w.close();
        Process p = new ProcessBuilder(new String[] { "softhsm2-util", "--init-token", "--free",
                "--label", LABEL, "--pin", PIN, "--so-pin", "5678" }).redirectErrorStream(true).start();
        // Drains the merged output before waitFor, so the child cannot stall on a full pipe.
        while (p.getInputStream().read() >= 0) { }
        if (p.waitFor() != 0) throw new IllegalStateException("softhsm2-util --init-token failed");
        // Set only after success, so a failed init is tried again on the next call.
        made = true;
    }

    /** A template attribute: Long for CKA_CLASS and sizes, Boolean for flags, byte[] for the rest. */
    public static CK_ATTRIBUTE attr(long type, Object value) {
        CK_ATTRIBUTE a = new CK_ATTRIBUTE();
        a.type = type;
        a.value = value;
        return a;
    }

    /** C_Initialize; the module answers CKR_CRYPTOKI_ALREADY_INITIALIZED once another test has run it. */
    public static void initialize(PKCS11 module) throws PKCS11Exception {
        try {
            module.C_Initialize(true);
        } catch (PKCS11Exception ex) {
            // Any error code other than already-initialized propagates.
            if (ex.getErrorCode() != 0x191L) throw ex;
        }
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] in = f.listFiles();
        for (int i = 0; in != null && i < in.length; i++) delete(in[i]);
        f.delete();
    }
}
