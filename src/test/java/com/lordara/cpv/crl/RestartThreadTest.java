package com.lordara.cpv.crl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.lordara.cpv.util.SafeThreadManager;

import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestartThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Thread running(String name) {
        for (Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();) {
            Thread t = (Thread) it.next();
            if (t.getName().equals(name) && t.isAlive()) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void restartingEndsThePreviousThread() throws Exception {
        CRLAutoClear.startClear(tmp.getRoot().getPath());
        Thread first = running("CRL Auto Clear");
        assertNotNull(first);
        CRLAutoClear.startClear(tmp.getRoot().getPath());
        first.join(1000);
        assertFalse(first.isAlive());
        CRLAutoClear.stopClear();

        SafeThreadManager.startManager();
        Thread manager = running("Safe Thread Manager");
        assertNotNull(manager);
        SafeThreadManager.startManager();
        manager.join(1000);
        assertFalse(manager.isAlive());
        SafeThreadManager.stopManager();
    }
}
