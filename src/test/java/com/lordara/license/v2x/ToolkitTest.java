/*
 * Runs the Toolkit main class in a JVM of its own with the test's classpath, types menu choices on
 * its standard input and captures everything it prints. The tests then check the Korean menu texts
 * and the files left in a temporary working folder. run blocks until the process exits and keeps
 * the combined output in a field that each test reads afterwards. write places input files, such
 * as a product catalogue or a licence, in that folder before a run.
 */
package com.lordara.license.v2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.license.LicenseFileLoaderTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The licence Toolkit as a user runs it: a JVM of its own on typed input, in a working folder of the test's. */
public class ToolkitTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String output;

    private int run(String typed) throws Exception {
        // Uses the same java binary and classpath as the test JVM; file.encoding is UTF-8 so the
        // Korean output decodes with the UTF-8 used below.
        ProcessBuilder pb = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Toolkit.class.getName() });
        pb.directory(dir.getRoot());
        // Merging stderr into stdout lets one read loop drain everything, so the child cannot
        // block on a full error pipe.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        OutputStream in = p.getOutputStream();
        in.write(typed.getBytes("UTF-8"));
        // Closing stdin after the typed text gives the Toolkit end of input if it asks for more
        // than was typed.
        in.close();
        InputStream out = p.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reading to end of stream before waitFor keeps the child from stalling on a full output
        // pipe.
        for (int n; (n = out.read(b)) != -1;) {
            buf.write(b, 0, n);
        }
        output = buf.toString("UTF-8");
        return p.waitFor();
    }

    private void write(String name, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), name));
        out.write(text.getBytes("US-ASCII"));
        out.close();
    }

    @Test
    public void menusSystemInfoAndExit() throws Exception {
        // The typed input visits system info and licence-file management, steps back with P and
        // ends with 4, which the output lists as the exit item; exit status 0 is expected.
        assertEquals(0, run("3\n\n2\nP\n4\n"));
        assertTrue(output.indexOf("** IP Address") != -1);
        assertTrue(output.indexOf(" ->메인 ->라이센스 파일 관리\n") != -1);
        // Searching from the last (Q)Quit prompt looks only at the screen drawn after P, which
        // must be the main menu again.
        String afterPrevious = output.substring(output.lastIndexOf("(Q)Quit"));
        assertTrue(afterPrevious.indexOf(" ->메인\n") != -1);
        assertTrue(afterPrevious.indexOf("(4) 관리툴 종료") != -1);
    }

    @Test
    public void policyPreviewFromTheLocalCatalogueAndBuildRefusedWithoutSigningKey() throws Exception {
        write("products", "[LocalTemplate]\ncheck.ip.level = block\ncheck.period = once\n!\n");
        // The typed input fills in a domain and a host IP, asks for a preview, then answers the
        // signing-key prompt with a code that is not accepted, goes back with M and quits.
        assertEquals(0, run("2\n" + "2\n1\nTestCo\nP\nY\n\n" + "3\n1\n10\n192.0.2.10\n\nP\nY\n\n" + "6\n1\n\n"
                + "7\n123456\n\n" + "M\n4\n"));
        // Everything from the domain line on is the preview; it must include the product from the
        // local products file and its block IP level.
        String preview = output.substring(output.indexOf(" * 도메인 : TestCo"));
        assertTrue(preview.indexOf("-LocalTemplate") != -1);
        assertTrue(preview.indexOf("-IP 검증 수준 : 차단") != -1);
        assertTrue(preview.indexOf("-허용호스트IP : 192.0.2.10") != -1);
        assertTrue(output.indexOf("Challenge : ") != -1);
        assertTrue(output.indexOf("H.SECRET : Invalid code") != -1);
        // With the code refused, no licence file may be written.
        assertFalse(new File(dir.getRoot(), "lordara.lic").exists());
    }

    @Test
    public void printingALicenceWhoseSignatureCannotBeCheckedAsksFirst() throws Exception {
        // The licence text comes from another test class's helper; its signature does not verify
        // here, so the Toolkit asks before printing it.
        write("lordara.lic", LicenseFileLoaderTest.licenceFile(LicenseFileLoaderTest.PRODUCTS, "\n"));
        assertEquals(0, run("1\n\nN\n4\n"));
        assertTrue(output.indexOf("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?(Y/N):") != -1);
        // Answering N must stop the Toolkit before any licence content is printed.
        assertFalse(output.indexOf("grant.domain = TestCo") != -1);
    }
}
