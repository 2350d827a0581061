package com.lordara;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the machine's openssl command, the peer that the interoperability tests check against.
 */
public class OpenSSL {

    /** runs openssl with the arguments, writing input (if any) to its stdin; returns stdout, or fails on a bad exit */
    public static byte[] run(byte[] input, String[] args) throws Exception {
        // stderr is not merged here, so the returned bytes are exactly what openssl wrote to
        // stdout.
        return exec(input, args, false);
    }

    /** as run, with stdout and stderr together as text (openssl reports a verify result on stderr) */
    public static String text(byte[] input, String[] args) throws Exception {
        return new String(exec(input, args, true), "UTF-8");
    }

    private static byte[] exec(byte[] input, String[] args, boolean withErrors) throws Exception {
        List command = new ArrayList();
        command.add("openssl");
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(withErrors);
        if (!withErrors) {
            // Without the merge, stderr goes to the test's own console instead of mixing into
            // binary output.
            builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        }
        Process p = builder.start();
        OutputStream stdin = p.getOutputStream();
        if (input != null) {
            stdin.write(input);
        }
        // Closed even when input is null, so openssl reaches end of input instead of waiting for
        // more.
        stdin.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stdout = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stdout.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        // The exit status is checked only after stdout is fully drained.
        if (p.waitFor() != 0) {
            // Output read so far goes into the message, which helps when openssl reports a
            // failure.
            throw new IllegalStateException("openssl " + command + " failed: " + out);
        }
        return out.toByteArray();
    }
}
