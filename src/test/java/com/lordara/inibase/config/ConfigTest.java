/*
 * Exercises the configuration classes through a properties file written into a JUnit temporary
 * folder. ConfigFactory picks the implementation from a type constant, and PropertyConfig parses
 * typed values from the file. SingleConfig is reached only through static calls, so the first file
 * it loads stays in effect for later calls in the same JVM. ConfigException turns an error code
 * into text through a message bundle.
 */
package com.lordara.inibase.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes six keys in Properties format to a new file in this test's folder. size is 2^33,
     * beyond int range, so it can only be read with getLong. issuers has spaces around its commas
     * to check that list items are trimmed. word is not numeric, so number parsing fails on it.
     * newFile fails if the name already exists in the folder.
     */
    File write(String name) throws Exception {
        Properties p = new Properties();
        p.setProperty("port", "4100");
        p.setProperty("size", "8589934592");
        p.setProperty("dbQuery", "true");
        p.setProperty("issuers", "yessign, signkorea ,crosscert");
        p.setProperty("greeting", "hello {0}, {1}");
        p.setProperty("word", "abc");
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        p.store(out, null);
        out.close();
        return f;
    }

    @Test
    public void propertyConfigReadsEachTypeAndRejectsMissingOrWrongKeys() throws Exception {
        Config c = ConfigFactory.getConfig(ConfigFactory.PROPERTIES, write("jenga.properties").getPath());
        assertTrue(c instanceof PropertyConfig);
        assertEquals(4100, c.getInt("port"));
        assertEquals(8589934592L, c.getLong("size"));
        assertTrue(c.getBoolean("dbQuery"));
        // A missing boolean key reads as false instead of throwing, unlike getInt.
        assertFalse(c.getBoolean("missing"));
        assertEquals(Arrays.asList(new String[] {"yessign", "signkorea", "crosscert"}), c.getList("issuers"));
        // The placeholders are filled from the array in order, and a null argument appears as the
        // word null.
        assertEquals("hello Kim, null", c.get("greeting", new Object[] {"Kim", null}));
        assertNull(c.get("missing"));
        assertNull(c.getList("missing"));
        try {
            c.getInt("missing");
            fail();
        } catch (ConfigException e) {
            assertEquals("Illegal Integer Key : missing", e.getMessage());
        }
        try {
            // A value that is not numeric is wrapped in a ConfigException, and the original
            // NumberFormatException stays reachable through causeException.
            c.getLong("word");
            fail();
        } catch (ConfigException e) {
            assertTrue(e.causeException() instanceof NumberFormatException);
        }
        // A path that does not exist still gives an XMLConfig without an exception, so this
        // factory call reads no file.
        assertTrue(ConfigFactory.getConfig(ConfigFactory.XML, "any.xml") instanceof XMLConfig);
    }

    @Test
    public void singleConfigKeepsTheFirstFile() throws Exception {
        try {
            // Before any file has loaded, a missing path is refused with a message starting "Can't
            // Read File!".
            SingleConfig.getInstance(new File(tmp.getRoot(), "none.properties").getPath());
            fail();
        } catch (ConfigException e) {
            assertTrue(e.getMessage().startsWith("Can't Read File!"));
        }
        SingleConfig.getInstance(write("single.properties").getPath());
        // Once a file has loaded, a later call with a missing path neither throws nor replaces it.
        SingleConfig.getInstance(new File(tmp.getRoot(), "none.properties").getPath());
        assertEquals(4100, SingleConfig.getInt("port"));
        assertEquals("x", SingleConfig.get("missing", "x"));
        try {
            // SingleConfig reports a non-numeric value as IllegalArgumentException, not
            // ConfigException, with the same "Illegal Integer Key" wording used for a missing key.
            SingleConfig.getInt("word");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Illegal Integer Key : word", e.getMessage());
        }
    }

    @Test
    public void jengaExceptionTakesItsMessageFromTheBundle() {
        ConfigException e = new ConfigException("Illegal Integer Key : port");
        e.setErrorCode("CONFIG_ILLEGAL_VALUE");
        assertEquals("Configuration value has the wrong type for its key", e.getErrorMessage());
        // A code missing from the bundle falls back to the code itself as the message.
        e.setErrorCode("NO_SUCH_CODE");
        assertEquals("NO_SUCH_CODE", e.getErrorMessage());
    }

    @Test
    public void jengaExceptionWithoutACodeGivesItsMessage() {
        assertEquals("Illegal Integer Key : port", new ConfigException("Illegal Integer Key : port").getErrorMessage());
    }
}
