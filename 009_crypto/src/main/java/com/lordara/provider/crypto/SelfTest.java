/*
 * Runs a power-up self-test for the crypto provider and tracks one module-wide state that decides
 * whether the provider's features may run. A single static instance holds the state (OFF, ON,
 * SELFTEST, READY, ERROR) and the last failure. powerUp runs doTest only while the state is ON,
 * and test moves the state through SELFTEST to READY, or to ERROR on any exception. The test
 * builds the core algorithm objects and runs each known-answer test case. It then checks the
 * provider jar: each non-directory entry outside META-INF must be signed by one of two embedded
 * certificates, and a KCDSA signature over the jar's class bytes must verify. Callers use
 * checkKSXRunnable before doing work; it lets calls made inside doTest through, and otherwise
 * waits about three seconds before throwing.
 */
package com.lordara.provider.crypto;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.JarUtils;
import com.lordara.provider.crypto.cipher.Aria;
import com.lordara.provider.crypto.cipher.CipherSelfTestCase;
import com.lordara.provider.crypto.cipher.RSA;
import com.lordara.provider.crypto.cipher.Seed;
import com.lordara.provider.crypto.kcdsa.KCDSAPublicKeyImpl;
import com.lordara.provider.crypto.kcdsa.KCDSASelfTestCase;
import com.lordara.provider.crypto.kcdsa.SHA256withKCDSA;
import com.lordara.provider.crypto.mac.MACSelfTestCase;
import com.lordara.provider.crypto.md.MDSelfTestCase;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.random.HashDRBG;
import com.lordara.provider.crypto.random.RandomSelfTestCase;
import com.lordara.provider.crypto.rsa.RSAPSSSignature;
import com.lordara.provider.crypto.rsa.RSASignSelfTestCase;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * KSXModule 무결성 검증 클래스
 * <BR>
 * KSXModule 무결성 검증의 실패는 KSXRuntimeException 발생하여 Provider가 어떤 기능도 작동하지 않도록
 * 나머지 다른 기능들을 막는다.
 * 
 */
public final class SelfTest {

    /**
     * The numeric state values double as indexes into STATE_STRINGS, so the order of these
     * constants and of that array must stay aligned.
     */
    public final static int OFF_STATE = 0;

    public final static int ON_STATE = 1;

    public final static int SELFTEST_STATE = 2;

    public final static int READY_STATE = 3;

    public final static int ERROR_STATE = 4;

    /**
     * getStateString indexes this array by state. A state outside 0..4, which setState can store,
     * would make that lookup throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATE_STRINGS = { "OFF", "ON", "SELFTEST", "READY", "ERROR" };

    /**
     * Instance field of the singleton. Every static accessor reads and writes it through me.
     */
    private int state = OFF_STATE;

    /**
     * Created eagerly when the class loads. Its constructor sets the state to ON, so the module
     * starts out ON rather than OFF.
     */
    private static SelfTest me = new SelfTest();

    /**
     * Set only when test catches an exception. It keeps the cause available through getFailure
     * after the state turns to ERROR.
     */
    private Throwable failure;

    /**
     * Static flag set only after a jar check passes, so later test runs skip the jar verification
     * for as long as this class stays loaded.
     */
    private static boolean verifiedSelfIntegrity = false;

    private static boolean verifiedSelfLibraryIntegrity = false;

    /**
     * Holds the certificate parsed in the latest iteration of integrityChecking's loop, so it is
     * overwritten for each candidate tried.
     */
    private static X509Certificate providerCert = null;
    /**
     * PEM text of the first candidate signer certificate. setupProviderCert turns it into an
     * X509Certificate, and verify compares it with the leaf certificate of each jar entry's signer
     * chains.
     */
    private static final byte[] bytesOfProviderCert = ("-----BEGIN CERTIFICATE-----\n" +
            "MIIDsTCCA2+gAwIBAgICAR8wCwYHKoZIzjgEAwUAMIGQMQswCQYDVQQGEwJVUzEL\n" +
            "MAkGA1UECBMCQ0ExEjAQBgNVBAcTCVBhbG8gQWx0bzEdMBsGA1UEChMUU3VuIE1p\n" +
            "Y3Jvc3lzdGVtcyBJbmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWdu\n" +
            "aW5nMRwwGgYDVQQDExNKQ0UgQ29kZSBTaWduaW5nIENBMB4XDTAyMDMwOTAwMzU0\n" +
            "NVoXDTA3MDMxMzAwMzU0NVowXzEdMBsGA1UEChMUU3VuIE1pY3Jvc3lzdGVtcyBJ\n" +
            "bmMxIzAhBgNVBAsTGkphdmEgU29mdHdhcmUgQ29kZSBTaWduaW5nMRkwFwYDVQQD\n" +
            "ExBJTklURUNIIENvLiBMdGQuMIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4Ed\n" +
            "dRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs\n" +
            "14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208Ue\n" +
            "wwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BY\n" +
            "HPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+Zx\n" +
            "BxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx\n" +
            "+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGATQOn\n" +
            "r2VJO/xpM2ZmvK6KzQTKbmRNLQVl0xltZIP0XN8YaD0yV/fSmONl11DUcW22OCBO\n" +
            "5mWv+/WfjebyA91GP1m9tazpGpno2j3biTfIRejE3PIRf1sVdlSrogoZ43U/T7b6\n" +
            "CSg3Zu2wSVnByy+wO+0mJqovQk/hbPcW2MmyNwajgYcwgYQwEQYJYIZIAYb4QgEB\n" +
            "BAQDAgQQMA4GA1UdDwEB/wQEAwIF4DAdBgNVHQ4EFgQUWT8rmvp+i5mVy2vf+2N/\n" +
            "5q/8sWwwHwYDVR0jBBgwFoAUZeL0hsnTTvCRTliiavXYeFqawaYwHwYDVR0RBBgw\n" +
            "FoEUZ29kc2xvcmRAaW5pdGVjaC5jb20wCwYHKoZIzjgEAwUAAy8AMCwCFB9Y/4sE\n" +
            "xweLy5H0fTlc0r37sPgkAhQkBsM6XtlTeLyiR33+2yZXNwXfug==\n" +
            "-----END CERTIFICATE-----").getBytes();
    
    //NEW SELF CERT
    private static final byte[] bytesOfProviderCert2 = ("-----BEGIN CERTIFICATE-----\n" +
                    "MIIDnTCCAoWgAwIBAgIIb71v0k1ijsEwDQYJKoZIhvcNAQELBQAwYDEbMBkGA1UE\n" +
                    "CgwST3JhY2xlIENvcnBvcmF0aW9uMSMwIQYDVQQLDBpKYXZhIFNvZnR3YXJlIENv\n" +
                    "ZGUgU2lnbmluZzEcMBoGA1UEAwwTSkNFIENvZGUgU2lnbmluZyBDQTAeFw0yMDAx\n" +
                    "MTAwMTM2MTNaFw0yNTAxMDkwMTM2MTNaMFQxGzAZBgNVBAoMEk9yYWNsZSBDb3Jw\n" +
                    "b3JhdGlvbjEjMCEGA1UECwwaSmF2YSBTb2Z0d2FyZSBDb2RlIFNpZ25pbmcxEDAO\n" +
                    "BgNVBAMMB0lOSVRFQ0gwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCC\n" +
                    "QBaDB9gSSBUinpnYixDuMkmCTM+iYyP/ZRSeZ7ESmSt7zR9MBg+qFz21vG+dqRx4\n" +
                    "diZGglnc2ibFOyKpMKwKKoxIq7eARsFOuFhr4PbEGs9ToZSz3+p6IantaU/OsGZp\n" +
                    "1rgH1y18wb6mPG8gnSJyQmwQmUqWHhB/uAgkrIj3t12O7rBLCNQnnRDm9pLnQ7Lw\n" +
                    "BgLxvI8tB/j0XbZjy8DfDUWhWPAwonibVDmbenFSADaUapHh2CdY4vf8Lo5r0fn/\n" +
                    "W8C3FNDk4oABP9BIcHS4p5zONYkpYKfvk6htuD/DLf3FjkqEiPKPQEFDPC9A2XMA\n" +
                    "spD3+vJI8XsxZW8FHOETAgMBAAGjZzBlMB0GA1UdDgQWBBTc1LUNuWhTnX7wd9I/\n" +
                    "0qkEDT4i4DAfBgNVHSMEGDAWgBRZ1QGE0wI7jUGXRpfnpVEHvGwgKzAOBgNVHQ8B\n" +
                    "Af8EBAMCB4AwEwYDVR0lBAwwCgYIKwYBBQUHAwMwDQYJKoZIhvcNAQELBQADggEB\n" +
                    "AHSoupOzV42G/KDOZpUIVTtNTXE+9tIRITC2KX5RpkNT+AoGOtkXbfXrOCsAfg7N\n" +
                    "IDjrSCMwUCJaxO9/sHFymOq0nkDAkqrchtP+yYqVfmt8V1G3UCWNI9tej7zoOOoO\n" +
                    "N0nW20a6DQBA/RTMLGee0FjuoggVbjwQk5vqrwOKspXF5xDOx8bUuxCG6UUDs9jz\n" +
                    "YBWM4RPu8Y8tqgtAkNxeT2GHCYNHoVOJ4AYamAeJ7RlVzBgH+LTnxqvt2AJEO48Q\n" +
                    "zfepOTuXh+/TCJTSoVOzdmSCMdkx8rXg6JWPIEuTxSk0In5+Oj1EYWOs0n0S2c+q\n" +
                    "6Ib5bDctL96UUwTS4XTNVfc=\n" +
                    "-----END CERTIFICATE-----").getBytes();

    /**
     * Holds the candidate certificate bytes, tried in list order. integrityChecking adds both
     * embedded certificates before looping over the list.
     */
    private static ArrayList<byte[]> certList = new ArrayList<byte[]>();

    /**
     * Runs once, for the instance held in me.
     */
    private SelfTest() {
        state = ON_STATE;
    }

    /**
     * KSXProvider 작동 가능 상태인지 조사한다.
     * 
     */
    public static boolean isKSXRunnable() {
        // Only SELFTEST and ERROR block. OFF, ON and READY all count as runnable, so the provider
        // answers as runnable even before powerUp has run.
        if (me.state != ERROR_STATE && me.state != SELFTEST_STATE)
            return true;
        return false;
    }

    /**
     * KSXModule 테스트 상태에 대한 String
     * 
     */
    public static String getStateString() {
        // Maps the numeric state to its name, for example state 3 gives "READY".
        return STATE_STRINGS[me.state];
    }

    /**
     * 기능이 작동가능할때까지 3초동안 기다린다
     * 
     */
    public synchronized static boolean completeKSX() {
        // Checks isKSXRunnable, then sleeps 10 ms, for at most 300 rounds, which is roughly three
        // seconds before it gives up with false. It prints progress every tenth round. This method
        // and powerUp are both static synchronized, so they share the class lock. A thread
        // entering here first waits for any running powerUp to return.
        try {
            int loop = 0;
            do {
                if (isKSXRunnable()) {
                    return true;
                }
                loop++;
                if (loop % 10 == 0)
                    System.out.println("SelfTest waiting......" + loop);
                // If the sleep is interrupted, the empty catch swallows the InterruptedException
                // and the method falls through to return false.
                Thread.sleep(10);
            } while (loop < 300);
        }
        catch (final Exception e) {
        }
        return false;
    }

    /**
     * KSXProvider 의 기능이 작동 가능한지 확인 후 수행하게 한다. self-test 상태에서 SelfTest.doTest()
     * 내부에서는 그냥 통과시킨다.
     * 
     */
    public static void checkKSXRunnable() {
        // Fast path: in a runnable state the method returns at once and nothing is built.
        if (!isKSXRunnable()) {
            // The exception is built before the decision so its stack trace can be searched for a
            // doTest frame on the current thread.
            final KSXRuntimeException e = new KSXRuntimeException("KSX Module State:" + getStateString());
            final StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                final StackTraceElement element = elements[i];
                // Only during SELFTEST, a call whose stack contains SelfTest.doTest is part of the
                // self-test's own algorithm runs on this thread, so it is let through. Other
                // threads do not match and fall through to the wait.
                if ((me.state == SELFTEST_STATE)
                        && element.getClassName().equals(SelfTest.class.getName())
                        && element.getMethodName().equals("doTest")) {
                    return;
                }
            }
            // Otherwise the method waits for the state to change. In ERROR it still waits the full
            // interval before throwing.
            if (completeKSX())
                return;
            // The message carries the state seen when the exception was built, for example "KSX
            // Module State:ERROR".
            throw e;
        }
    }

    public static Throwable getFailure() {
        return me.failure;
    }

    public static int getState() {
        return me.state;
    }

    /**
     * Stores the value without a range check. Values outside 0..4 would later break
     * getStateString.
     */
    protected static void setState(final int state) {
        me.state = state;
    }

    /**
     * KSXModule 이 기능을 수행하기 전에 자체적으로 무결성 검증을 하여필요하다면 KSXModule의 기능을 상실시킨다.
     * 
     */
    synchronized public static void powerUp() {
        // Only ON triggers a test. READY, ERROR and SELFTEST make this return without testing, so
        // calling it again after a success does nothing.
        if (me.state == SelfTest.ON_STATE)
            SelfTest.doTest();
    }

    /**
     * KSXModule 무결성 검증을 한다. 검증이 실패하면 KSXRuntimeException 이 발생한다.
     * 
     */
    public static boolean doTest() {
        // Only role 0 may run the test. Other roles get an exception before any state changes.
        if (LordaraProvider.getRole() != 0)
            throw new KSXRuntimeException("priviliged error");
        // Returns true on success. On failure it never returns false, because test throws instead.
        return me.test();
    }

    /**
     * KSX로직을 실패하게 만드는 메소드이다.
     * 
     */
    protected static void corruptify() {
        // Forces ERROR. After this, isKSXRunnable is false, and powerUp no longer retests because
        // the state is no longer ON.
        me.state = ERROR_STATE;
    }

    /**
     * KSXProvider 무결성 검증 및 각 Cipher 에 대한 알고리즘 테스트 및 각각의 키 무결성 테스트를 수행한다.
     * 
     */
    private boolean test() {
        // SELFTEST is set first so that, while the test runs, other threads calling
        // checkKSXRunnable wait or fail. The testing thread itself passes through
        // checkKSXRunnable's doTest stack check.
        state = SELFTEST_STATE;
        try {
            // Any failure while the core objects are built stops the test before the known-answer
            // cases run.
            CoreFunctionTest();

            // The cases run in this fixed order, and the first one that throws stops the rest.
            final SelfTestCase[] cases = { new CipherSelfTestCase(), new MDSelfTestCase(),
                    new MACSelfTestCase(), new RSASignSelfTestCase(), new KCDSASelfTestCase(),
                    new RandomSelfTestCase() };
            for (int i = 0; i < cases.length; i++) {
                cases[i].selfTest();
            }
            // Self Integrity checking
            selfIntegrityChecking();
            // READY is reached only after the core check, all cases and the jar check have passed.
            state = READY_STATE;
            return true;
        }
        catch (final Exception e) {
            // Only Exception subclasses are caught here, so an Error thrown during the test leaves
            // the state at SELFTEST and failure unset.
            failure = e;
            state = ERROR_STATE;
            throw new KSXRuntimeException(e.getMessage(), e);
        }
    }

    private final static void selfIntegrityChecking() {
        // Once the check has passed, later calls return at once without reopening the jar.
        if (verifiedSelfIntegrity)
            return;
        integrityChecking(LordaraProvider.class);
        verifiedSelfIntegrity = true;
    }

    private final static void libraryIntegrityChecking() {
        if (verifiedSelfLibraryIntegrity)
            return;
        integrityChecking(LordaraProvider.class);
        verifiedSelfLibraryIntegrity = true;
    }

    private final static void integrityChecking(final Class target) {
        // The code location is read inside a privileged block, so a security manager sees this
        // class's permissions rather than the caller's.
        final URL providerURL = (URL) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                final CodeSource cs = target.getProtectionDomain().getCodeSource();
                return cs.getLocation();
            }
        });
        // A missing code location means there is no jar to check, which counts as a failure.
        if (providerURL == null) {
            throw new KSXRuntimeException("selfIntegrityCheck Failed.");
        }
        // jarFileLoad takes the jar from JarVerifier's own code source, not from the URL given
        // here.
        final JarVerifier jv = new JarVerifier(providerURL);
        try
        {
            Boolean isVerifySuccess = false;
            certList.add(bytesOfProviderCert);
            certList.add(bytesOfProviderCert2);   
            
            // Certificates are tried in list order. A verify failure moves on to the next one, but
            // a verifyKCDSA failure is not caught and ends the loop. For example, if the first
            // certificate fails verify and the second passes, the KCDSA check runs once, with the
            // jar opened by the second verify.
            for (int i = 0; i < certList.size(); i++) {
            	final byte[] cert = certList.get(i);
                // Exceptions from parsing a certificate lie outside the inner try, so a
                // certificate that fails to parse aborts the whole check instead of being skipped.
                providerCert = setupProviderCert(cert);
                try{
                	jv.verify(providerCert);
                }catch(Exception e){
                    // verifyFail, should try another cert in case of we used multiple code signing
                    continue;
                }
                jv.verifyKCDSA();
                isVerifySuccess = true;
                // verifySuccess
                break;
            }
            
            // Reached only when every candidate certificate failed verify.
            if(!isVerifySuccess){
                throw new KSXRuntimeException("selfIntegrityCheck Failed");
            }
        }catch (final Exception e1) {
            // Wraps every failure under the same message, including the KSXRuntimeException thrown
            // just above.
            throw new KSXRuntimeException("selfIntegrityCheck Failed", e1);
        }finally{
            try {
                // Close errors are ignored so they cannot replace the result or exception of the
                // check.
                jv.close();
            }catch (IOException e1) {
            }
        }
    }

    private static X509Certificate setupProviderCert(final byte[] certificate)
            throws IOException, CertificateException, NoSuchProviderException {
        // Parsing uses this provider's own X.509 CertificateFactory, so the provider must be
        // registered under LordaraProvider.NAME, or NoSuchProviderException is thrown.
        final CertificateFactory cf = CertificateFactory.getInstance("X.509", LordaraProvider.NAME);
        final ByteArrayInputStream inStream = new ByteArrayInputStream(certificate);
        final X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);
        inStream.close();

        return cert;
    }

    /**
     * Opens the provider jar, checks its JAR signatures against a given certificate and checks a
     * KCDSA signature over its class entries. verify must run first, because verifyKCDSA and the
     * entry readers all use the jarFile that verify opens.
     */
    static class JarVerifier {
        /**
         * Replaced by retrieveJarFileFromURL with the jar: URL it actually opens.
         */
        private URL jarURL = null;

        /**
         * Set by verify and null until then. While it is null, verifyKCDSA returns without
         * checking anything.
         */
        private JarFile jarFile = null;

        JarVerifier(final URL jarURL) {
            this.jarURL = jarURL;
        }

        /**
         * Chooses how to open the jar from the protocol of JarVerifier's code source location. jar
         * and vfs locations go through a JarURLConnection, and file locations are opened by path.
         * Any other protocol leaves the result null.
         */
        private JarFile jarFileLoad() throws Exception {
            JarFile jar_file = null;
            
			try {
			    URL module_url = this.getClass().getProtectionDomain().getCodeSource().getLocation();
			    String jar_file_path = null;

			    if (module_url.getProtocol().equals("jar")) {
			        jar_file = retrieveJarFileFromURL(module_url);
			    }
			    else if (module_url.getProtocol().equals("file")) {
			        // toURI().getPath() decodes percent escapes, for example %20 to a space, so
			        // JarFile gets a usable file system path.
			        jar_file_path = module_url.toURI().getPath();
			    }
			    else if (module_url.getProtocol().equalsIgnoreCase("vfs")) {
			        // Rewrites a vfs location into a jar URL over the same file, for example
			        // vfs:/a/b.jar becomes jar:file:/a/b.jar!/.
			        module_url = new URL("jar:" + module_url.toString().replaceAll("vfs:", "file:")
			                + "!/");

			        jar_file = retrieveJarFileFromURL(module_url);
			    }
			    // Jar file open
			    if (jar_file_path != null) {
			        jar_file = new JarFile(jar_file_path);
			    }

			    return jar_file;
			} catch (Exception e) {
				// Rethrows unchanged. verify wraps the error in a SecurityException.
				throw e;
			}
	    }

        /**
         * Normalises the URL to jar: form, stores it in jarURL for the privileged action to read,
         * and opens it.
         */
        private JarFile retrieveJarFileFromURL(final URL url) throws PrivilegedActionException,
                MalformedURLException {

			JarFile jf = null;

			if (url.getProtocol().equalsIgnoreCase("jar")) {
			    jarURL = url;
			}
			else if (url.getProtocol().equalsIgnoreCase("vfs")) {
			    jarURL = new URL("jar:" + url.toString().replaceAll("vfs:", "file:") + "!/");
			}
			else {
			    // Any other protocol is wrapped as is, for example file:/a/b.jar becomes
			    // jar:file:/a/b.jar!/.
			    jarURL = new URL("jar:" + url.toString() + "!/");
			}

			// The jar is opened inside a privileged block, so a security manager checks this
			// class's permissions for the read.
			jf = (JarFile) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
			        final JarURLConnection conn = (JarURLConnection) jarURL.openConnection();
			        // With caching off, the connection returns its own JarFile instead of a shared
			        // cached one, so this verifier owns it and close may shut it.
			        conn.setUseCaches(false);
			        return conn.getJarFile();
			    }
			});

			return jf;
        }

        /**
         * Signals failure by throwing SecurityException. It returns normally only when each
         * non-directory entry outside META-INF has a signer chain whose first certificate equals
         * targetCert.
         */
        public void verify(X509Certificate targetCert) throws IOException {

            // A null certificate is rejected before any jar is opened.
            if (targetCert == null) {
                throw new SecurityException("Provider certificate is invalid");
            }

            try
            {
                // Opens the jar again on each call and overwrites the jarFile field.
                jarFile = jarFileLoad();
            }catch (Exception ex) {
                SecurityException se = new SecurityException();
                se.initCause(ex);
                throw se;
            }

            final Vector entriesVec = new Vector();
            Manifest man = jarFile.getManifest();
            // A jar without a manifest cannot carry JAR signatures, so it is rejected.
            if (man == null) {
                throw new SecurityException("The provider is not signed");
            }
            final byte[] buffer = new byte[8192];
            final Enumeration entries = jarFile.entries();

            // Each entry must be read to its end, because JarFile checks digests and signatures
            // while reading and only fills in getCertificates after a full read.
            while (entries.hasMoreElements()) {
                final JarEntry je = (JarEntry) entries.nextElement();
                if (je.isDirectory())
                    continue;
                entriesVec.addElement(je);
                final InputStream is = jarFile.getInputStream(je);
                int n;
                while ((n = is.read(buffer, 0, buffer.length)) != -1) {
                    // we just read. this will throw a SecurityException
                    // if a signature/digest check fails.
                    // ignore.
                }
                is.close();
            }

            final Enumeration e = entriesVec.elements();

            // check signer in manifest entries
            while (e.hasMoreElements()) {
                final JarEntry je = (JarEntry) e.nextElement();

                final Certificate[] certs = je.getCertificates();

                // An entry with no signer is allowed only when its name begins with META-INF,
                // where the manifest, the signature files and the KCDSA signature live.
                if ((certs == null) || (certs.length == 0)) {
                    if (!je.getName().startsWith("META-INF")) {
                        throw new SecurityException("The provider has unsigned class files.");
                    }
                }
                else {
                    boolean signedAsExpected = false;
                    X509Certificate[] certChain;
                    // is certificate in the trusted certificate?
                    int startIndex = 0;
                    // Walks the consecutive chains packed into certs and compares only the leaf of
                    // each. For example, with certs [A, CA1, B, CA2] where CA1 issued A, the first
                    // chain is [A, CA1], startIndex becomes 2, and the next chain is [B, CA2].
                    while ((certChain = getAChain(certs, startIndex)) != null) {
                        if (certChain[0].equals(targetCert)) {
                            signedAsExpected = true;
                            break;
                        }
                        startIndex += certChain.length;
                    }

                    if (!signedAsExpected) {
                        throw new SecurityException(
                                "The provider is not signed by a trusted signer");
                    }
                }
            }
        }

        /**
         * Returns the longest run starting at startIndex in which each certificate's subject
         * equals the issuer of the one before it. It returns null once startIndex is past the end,
         * and otherwise returns at least one certificate.
         */
        private static X509Certificate[] getAChain(final Certificate[] certs, final int startIndex) {
            if (startIndex > certs.length - 1)
                return null;
            int i;
            // Ensure that the certs are in the correct order.
            for (i = startIndex; i < certs.length - 1; i++) {
                if (!((X509Certificate) certs[i + 1]).getSubjectDN()
                        .equals(((X509Certificate) certs[i]).getIssuerDN())) {
                    break;
                }
            }
            // i stops at the first subject/issuer mismatch or at the last index. For example, from
            // start 0, if certs[1] does not match certs[0], the size is 1.
            final int certChainSize = (i - startIndex) + 1;
            final X509Certificate[] ret = new X509Certificate[certChainSize];
            for (int j = 0; j < certChainSize; j++) {
                ret[j] = (X509Certificate) certs[startIndex + j];
            }
            return ret;
        }

        /**
         * Appends the bytes of each entry whose name ends in "class", in jar entry order, into one
         * buffer. It then checks that buffer with SHA256withKCDSA under a fixed public key against
         * META-INF/LORDARA.KCDSA, and throws if the signature does not verify.
         */
        void verifyKCDSA() throws KSXRuntimeException {
            try
            {
                if (jarFile == null)
                    return;

                byte[] buf = new byte[4096];
                // Fixed capacity of 20 MiB. More class bytes than that make put throw
                // BufferOverflowException, which is reported as selfIntegrityCheck[KCDSA] Failed.
                ByteBuffer classBuffer = ByteBuffer.allocate(20 * 1024 * 1024);
                // Fixed KCDSA public key values, passed to KCDSAPublicKeyImpl in the order (Y, P,
                // Q, G). The same values appear again in verifySignature.
                BigInteger P = new BigInteger("00A507E5D03D2561A6C046E28F5CBFDDEE1E128400012C35CA24E2CDB9F0636C85777C0F1AC78DD44B5778468210FDDB5247FFCAAFAFBC04AB3C98E3BDCE71124AE13642E16A90506C1711CA0AEFE78A4285C42005157D8B992C0183CA97F22AAC33F96C3955369F73931CB07B3E19CA37E908C11356C7AD0918F9675A24BE4D3926C3F20BBBEAB1C9702FFB32FC637A4C57C1C083F4E5B45AEDD152F8BE7057AFF831BA3A2302CB16B22D6D8FA74AF2ABE79FC86AA8089F7BC29FD09F9A22DF83A4DA0EB00F5BDD847B7504215CCC58EB62B0E585C1475417E07BB098D158820F073A1EC47B879D3C3BBE995E5861D7A933FAD32DBCE69976157D19121A6BC347", 16);
                BigInteger Q = new BigInteger("009CC3FE5F93224CC5045E7841FA52812F609F98452E2105E5D7660503", 16);
                BigInteger G = new BigInteger("00954186EBDEE4D20610CBD12E034A487660705ADB2895F3CC9997F06AE045F86901712708E145CFD0633E5861C064E667D27661ABDB961DD998D2837A12BAA62561B58BE2FBDF64603CBE5AF5D4F9A7FB559C6D97624F21E93A1EA907264B9F55FAA00C0CF6874858571CA9E6B1D6B2C58F8700B31DEC69801E695C40433DF1AAD001253A7996A0C3B46E31104BCF23E4C03856276EBDAA66F93DB5DD40FE51E84F127863F76D8AEACDDF735D077AC2E99C1E21CBED039C2B57165F48DA18DB30BE2E6352D3DB88305544C844A2A7B634A5719354656B746550E53A7074CE0293003100D2A7BF5BFA7E16DB1E75FB97CEDDE1221CA7B40A0892150D0D3D89906E", 16);
                BigInteger Y = new BigInteger("001F19AFA9AEF53BB0DE77CFB95217C9B7F097F0A9562645CC5D1A0AAFCF66133DC663BA3FD953B3A31E1D8E045347F15B8CA9B69FCE036F28337172197843EF326CB947E1258009E037884B63F07EB1AE515A22DC82AEB2D35CC19BD226BB56B591152F7D1CDA0B709ACFE2523A1D6B387F3AED10B1BE860130AD18573C5E53BD1E4D897009D895B4B73A348E3E2FBF418450B98C4512801C40ED5B7E2DF6B40ADF36765AA8739111269E0046C78C4BFD161B767339692A3DB150A8D7982D75A44557B8B7F8C06D467089521E75C67FFA894FEE19CFE5396286CE40EC349CC709888912E18417B33E50381BFCE59972B67AF08E3EAD4AB247F13E46B3280306ED", 16);
                KCDSAPublicKeyImpl pubKey = new KCDSAPublicKeyImpl(Y, P, Q, G);   
                SHA256withKCDSA kcdsa = new SHA256withKCDSA();
                kcdsa.initVerify(pubKey);           
                
                // Collect the bytes of every class entry in the jar.
                final Enumeration enu = jarFile.entries();
                
                while (enu.hasMoreElements()) {                    
                    JarEntry je = (JarEntry) enu.nextElement();
        
                    String resourceName = je.getName();                    
                    // Names of six characters or fewer are skipped. For longer names the last five
                    // characters are compared with "class", so "a/B.class" matches.
                    if (resourceName.length() > 6) {
						String className = resourceName.substring(
								resourceName.length() - 5,
								resourceName.length());						
						if (className.compareTo("class") == 0) {
							InputStream in = jarFile.getInputStream(je);
							
							int len;
							// Copies the entry in chunks of up to 4096 bytes until read reports no
							// more data.
							while ((len = in.read(buf)) > 0) {					
								classBuffer.put(buf, 0, len);
							}
							in.close();
						}
                    }
                }
                classBuffer.flip();
                try {
                    // Writes the buffer's backing array to a file named selftest_verify in the
                    // working directory. Write failures are only printed, so they do not change
                    // the verification result.
                    File file = new File("selftest_verify");
                    FileOutputStream fOutStream = new FileOutputStream(file);
                    fOutStream.write(classBuffer.array());
                    fOutStream.close();
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
                // The whole backing array is signed, including the unused tail.
                kcdsa.update(classBuffer.array(), 0, classBuffer.array().length);
                // The signature is the raw content of META-INF/LORDARA.KCDSA, used without
                // decoding.
                boolean b = kcdsa.verify(readKcdsaSignature());
                if (!b) {
                    throw new KSXRuntimeException("verify[KCDSA] Failed");
                }
            }
            catch (final KSXRuntimeException e) {
                // A KSXRuntimeException passes through unchanged, while other exceptions are
                // printed and wrapped with a KCDSA-specific message.
                throw e;
            }
            catch (final Exception e) {
                e.printStackTrace();
                throw new KSXRuntimeException("selfIntegrityCheck[KCDSA] Failed", e);
            }            
        }

        private boolean verifySignature(final String sigFileName) throws KSXRuntimeException {

            try
            {
                byte[] msg = "001F19AFA9AEF53BB0DE77CFB95217C9B7F097F0A9562645CC5D1A0AAFCF66133DC663BA3FD953B3A31E1D8E045347F15B8CA9B69FCE036F28337172197843EF326CB947E1258009E037884B63F07EB1AE515A22DC82AEB2D35CC19BD226BB56B591152F7D1CDA0B709ACFE2523A1D6B387F3AED10B1BE860130AD18573C5E53BD1E4D897009D895B4B73A348E3E2FBF418450B98C4512801C40ED5B7E2DF6B40ADF36765AA8739111269E0046C78C4BFD161B767339692A3DB150A8D7982D75A44557B8B7F8C06D467089521E75C67FFA894FEE19CFE5396286CE40EC349CC709888912E18417B33E50381BFCE59972B67AF08E3EAD4AB247F13E46B3280306ED".getBytes();
                MessageDigest md = null;

                md = MessageDigest.getInstance("SHA256", LordaraProvider.NAME);
                md.update(bytesOfProviderCert);
                byte[] kek = md.digest();

                // IV
                md.update(kek);
                byte[] iv = md.digest();

                SecretKeyFactory secretFactory;

                secretFactory = SecretKeyFactory.getInstance("ARIA", "Lordara");

                SecretKeySpec scretSpec = new SecretKeySpec(kek, "ARIA");
                SecretKey sk = secretFactory.generateSecret(scretSpec);

                Cipher cipher;

                cipher = (Cipher) Cipher.getInstance("ARIA/ECB/PKCS5Padding", "Lordara");
                cipher.init(1, sk, new IvParameterSpec(iv));
                byte[] cipherData = cipher.doFinal(msg);

                cipher.init(2, sk, new IvParameterSpec(iv));
                byte[] byteY = cipher.doFinal(cipherData);

                String hexStringY = Hex.byteArrayToHex(byteY);
                BigInteger Y = new BigInteger(hexStringY, 16);

                BigInteger P = new BigInteger("00A507E5D03D2561A6C046E28F5CBFDDEE1E128400012C35CA24E2CDB9F0636C85777C0F1AC78DD44B5778468210FDDB5247FFCAAFAFBC04AB3C98E3BDCE71124AE13642E16A90506C1711CA0AEFE78A4285C42005157D8B992C0183CA97F22AAC33F96C3955369F73931CB07B3E19CA37E908C11356C7AD0918F9675A24BE4D3926C3F20BBBEAB1C9702FFB32FC637A4C57C1C083F4E5B45AEDD152F8BE7057AFF831BA3A2302CB16B22D6D8FA74AF2ABE79FC86AA8089F7BC29FD09F9A22DF83A4DA0EB00F5BDD847B7504215CCC58EB62B0E585C1475417E07BB098D158820F073A1EC47B879D3C3BBE995E5861D7A933FAD32DBCE69976157D19121A6BC347", 16);
                BigInteger Q = new BigInteger("009CC3FE5F93224CC5045E7841FA52812F609F98452E2105E5D7660503", 16);
                BigInteger G = new BigInteger("00954186EBDEE4D20610CBD12E034A487660705ADB2895F3CC9997F06AE045F86901712708E145CFD0633E5861C064E667D27661ABDB961DD998D2837A12BAA62561B58BE2FBDF64603CBE5AF5D4F9A7FB559C6D97624F21E93A1EA907264B9F55FAA00C0CF6874858571CA9E6B1D6B2C58F8700B31DEC69801E695C40433DF1AAD001253A7996A0C3B46E31104BCF23E4C03856276EBDAA66F93DB5DD40FE51E84F127863F76D8AEACDDF735D077AC2E99C1E21CBED039C2B57165F48DA18DB30BE2E6352D3DB88305544C844A2A7B634A5719354656B746550E53A7074CE0293003100D2A7BF5BFA7E16DB1E75FB97CEDDE1221CA7B40A0892150D0D3D89906E", 16);
                KCDSAPublicKeyImpl pubKey = new KCDSAPublicKeyImpl(Y, P, Q, G);
                SHA256withKCDSA sha256kcdsa = new SHA256withKCDSA();
                
                sha256kcdsa.initVerify(pubKey);
                JarEntry jarEntry = jarFile.getJarEntry(sigFileName);
                InputStream in = jarFile.getInputStream(jarEntry);

                final byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    sha256kcdsa.update(buf, 0, len);
                }
                in.close();

                final byte[] signature = readKcdsaSignature();
                return sha256kcdsa.verify(signature);
            }
            catch (final Exception e) {
                e.printStackTrace();
                throw new KSXRuntimeException("selfIntegrityCheck KCDSA Signature Error", e);
            }

        }

        // KCDSA 서명 파일을 읽는다
        private byte[] readKcdsaSignature() throws IOException {
            // Reads the whole KCDSA signature entry into memory and returns its bytes.
            final JarEntry jarEntry = jarFile.getJarEntry("META-INF/LORDARA.KCDSA");
            final InputStream in = jarFile.getInputStream(jarEntry);
            final byte[] buf = new byte[4096];
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return out.toByteArray();
        }

        private byte[] jarMANIFEST() throws IOException {
            final JarEntry jarEntry = jarFile.getJarEntry("META-INF/MANIFEST.MF");
            final InputStream in = jarFile.getInputStream(jarEntry);
            final byte[] buf = new byte[4096];
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return out.toByteArray();
        }

        private boolean verifyEntries(final String entryName) throws IOException,
                NoSuchAlgorithmException, NoSuchProviderException {
            boolean result = false;

            final JarEntry jarEntry = jarFile.getJarEntry(entryName);
            final InputStream in = jarFile.getInputStream(jarEntry);
            Attributes attr = new Attributes();
            Map entries = new HashMap();
            JarUtils.readMFManifest(attr, entries, in);

            Set entrySet = entries.entrySet();
            final Iterator it = entrySet.iterator();

            while (it.hasNext()) {
                final Map.Entry me = (Map.Entry) it.next();
                String name = (String) me.getKey();
                attr = (Attributes) me.getValue();

                String hash = attr.getValue("SHA1-Digest");
                result = verifyEntry(name, hash);
                if (result == false) {
                    break;
                }
            }
            in.close();

            return result;
        }

        private boolean verifyEntry(final String name, final String hash) throws IOException,
                NoSuchAlgorithmException, NoSuchProviderException {
            // retrieve manifest entry expected value.
            final String expectedValue = getEntryHash(name);
            final boolean result = expectedValue.equals(hash);

            return result;
        }

        private String getEntryHash(final String entryName) throws IOException,
                NoSuchAlgorithmException, NoSuchProviderException {
            final JarEntry manifest = jarFile.getJarEntry(entryName);
            final InputStream in = jarFile.getInputStream(manifest);
            return hashStream(in);
        }

        private String hashStream(final InputStream stream) throws NoSuchAlgorithmException,
                NoSuchProviderException, IOException {
            final MessageDigest sha = new SHA1();

            // digest bytes.
            final BufferedInputStream bis = new BufferedInputStream(stream, 4096);
            final byte[] buffer = new byte[4096];
            int count = 0;
            int n;
            while ((n = bis.read(buffer)) != -1) {
                if (n > 0) {
                    sha.update(buffer, 0, n);
                    count += n;
                }
            }
            final byte[] hash = sha.digest();

            // convert hash bytes to base64 value and return it.
            final String result = base64encode(hash);
            bis.close();
            return result;
        }

        private String base64encode(final byte[] buf) {
            try {
                return new String(Base64Util.encode(buf)).trim();
            }
            catch (final IOException e) {
            }

            return null;
        }

        protected void close() throws IOException {
            // Closes only the jar opened by the latest verify call. Before any verify, close does
            // nothing.
            if (jarFile != null)
                jarFile.close();
        }
    }

    
	/**
	 * Core Function Test
	 * 
	 * @throws Exception
	 */
	public static void CoreFunctionTest() throws Exception {
		// Only builds each core algorithm object and discards it, so it passes as long as no
		// constructor throws. A KSXRuntimeException is rethrown as is, and any other exception is
		// wrapped as "Core Function Test Error".
		try {
			BigInteger x = new BigInteger("1", 16);
			RSA rsa = new RSA();
			Seed seed = new Seed();
			Aria aria = new Aria();
			SHA256 sha256 = new SHA256();
			SHA256withKCDSA sha256kcdsa = new SHA256withKCDSA();
			// The DRBG is built with the digest name "SHA256", and the PSS signature with its own
			// SHA256 instance.
			HashDRBG hdrbg = new HashDRBG("SHA256");
			RSAPSSSignature rsapss = new RSAPSSSignature(new SHA256());		
		} catch (KSXRuntimeException ke) {
			throw ke;
		} catch (final Exception e) {
			throw new KSXRuntimeException("Core Function Test Error", e);
		}
	} 
    
}
