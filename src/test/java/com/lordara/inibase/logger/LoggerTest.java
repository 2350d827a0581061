/*
 * Checks two logging paths. SMLogger writes a file named after the logger into a given directory,
 * filtered by level. The log4j-style Logger is configured from a properties file in which only
 * keys with the "inilog4j." prefix take effect. The second test relies on configFileCompare having
 * configured Logger before Logger.getLogger is called.
 */
package com.lordara.inibase.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.core.e2e.SMLogger;
import com.lordara.inibase.misc.PropertiesConfiguration;

public class LoggerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void smLoggerWritesAtAndAboveItsLevelOnly() throws Exception {
        SMLogger log = new SMLogger("levels");
        // Under NOTICE, levels 1 to 4 (FATAL to NOTICE) are written and levels 5 and 6 are
        // dropped. The output goes to levels.log in the given directory.
        log.configure("NOTICE", tmp.getRoot().getPath());
        for (int level = 1; level <= 6; level++) {
            log.log(level, "c", "s", "k", "message " + level);
        }
        String out = read(new File(tmp.getRoot(), "levels.log"));
        assertTrue(out, out.contains("[FATAL  ") && out.contains("message 1"));
        assertTrue(out, out.contains("[ERROR  ") && out.contains("message 2"));
        assertTrue(out, out.contains("[WARN   ") && out.contains("message 3"));
        // The three middle arguments of log appear in brackets, in order, before the message.
        assertTrue(out, out.contains("[NOTICE ") && out.contains("[c][s][k] message 4"));
        assertFalse(out, out.contains("message 5"));
        assertFalse(out, out.contains("message 6"));

        // Changing the level after configure applies to later calls without configuring again.
        log.setLevel("DEBUG");
        log.debug("now debug");
        assertTrue(read(new File(tmp.getRoot(), "levels.log")).contains("now debug"));
    }

    @Test
    public void propertiesFileConfiguresLoggerFromPrefixedKeysOnly() throws Exception {
        File logFile = new File(tmp.getRoot(), "app.log");
        Properties p = new Properties();
        p.setProperty("inilog4j.logger.app", "WARN, A");
        p.setProperty("inilog4j.appender.A", "com.lordara.inibase.logger.FileAppender");
        p.setProperty("inilog4j.appender.A.File", logFile.getPath());
        p.setProperty("inilog4j.appender.A.layout", "com.lordara.inibase.logger.PatternLayout");
        p.setProperty("inilog4j.appender.A.layout.ConversionPattern", "%p %c %m%n");
        // This unprefixed key would allow DEBUG. The absence of the info text below shows that it
        // is ignored.
        p.setProperty("log4j.logger.app", "DEBUG, A");
        // Keys that are not about logging still come back in the loaded Properties.
        p.setProperty("OPPRA_SERVER", "127.0.0.1");
        File cfg = tmp.newFile("app.properties");
        FileOutputStream out = new FileOutputStream(cfg);
        p.store(out, null);
        out.close();

        Properties loaded = new PropertiesConfiguration().configFileCompare(cfg.getPath());
        assertEquals("127.0.0.1", loaded.getProperty("OPPRA_SERVER"));

        // "app.sub" has no entry of its own, so it takes WARN and appender A from "app" through
        // the dotted name.
        Logger logger = Logger.getLogger("app.sub");
        logger.error("bad", new IllegalStateException("why"));
        logger.notice("seen by NOTICE only");
        logger.info("quiet");
        String text = read(logFile);
        // The pattern "%p %c %m%n" gives level, logger name and message; the exception's class and
        // text follow.
        assertTrue(text, text.startsWith("ERROR app.sub bad"));
        assertTrue(text, text.contains("IllegalStateException: why"));
        // NOTICE ranks below WARN here, so the notice line is dropped along with the info line.
        assertFalse(text, text.contains("NOTICE") || text.contains("quiet"));
    }
}
