package com.lordara.provider.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;
import java.security.Security;

import org.junit.Test;

public class PowerUpSelfTestTest {

    /**
     * After the default constructor's power-up self-test has failed (on the integrity check, see
     * LordaraProviderTest) and left SelfTest in its error state, changeMode() registers the provider without the
     * power-up test and the module is usable again.
     */
    @Test
    public void changeModeRegistersAfterAFailedPowerUp() throws Exception {
        Security.removeProvider(LordaraProvider.NAME);
        new LordaraProvider();
        assertNull(Security.getProvider(LordaraProvider.NAME));

        LordaraProvider.changeMode();
        assertNotNull(Security.getProvider(LordaraProvider.NAME));
        assertEquals("READY", SelfTest.getStateString());
        MessageDigest.getInstance("SHA-256", LordaraProvider.NAME).digest(new byte[1]);
    }
}
