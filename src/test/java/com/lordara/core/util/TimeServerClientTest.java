/*
 * Tests the SNTP client and the core's time-server offset against a UDP responder on the loopback
 * address. startTimeServer binds the socket first and returns it, so a caller can read the port
 * before querying. A background thread answers exactly one request with a server-mode packet whose
 * transmit timestamp encodes the given milliseconds, then closes the socket. The tests read that
 * time directly, check the server-minus-system difference the core keeps, and check that a server
 * that never replies leaves the difference near zero.
 */
package com.lordara.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.core.INISAFECore;
import com.lordara.provider.crypto.LordaraProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class TimeServerClientTest {

    /** Answers one SNTP request on 127.0.0.1 with the given time (ms since 1970). */
    static DatagramSocket startTimeServer(final long millis) throws Exception {
        // Port 0 lets the system pick a free port. Binding happens here, before the thread starts,
        // so a request sent right after this method returns is not lost.
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    DatagramPacket req = new DatagramPacket(new byte[48], 48);
                    // Blocks until the single request arrives; the finally below closes the
                    // socket, so each call serves one query only.
                    server.receive(req);
                    byte[] b = new byte[48];
                    // The mask 0x38 keeps the request's version bits (3 to 5), and 4 sets the mode
                    // to server; the leap indicator stays zero.
                    b[0] = (byte) ((req.getData()[0] & 0x38) | 4); // same version, mode 4 (server)
                    // NTP counts seconds from 1900, and 2208988800 is the gap to the Unix epoch;
                    // for example, 1250 ms gives 1 + 2208988800 seconds.
                    long seconds = millis / 1000 + 2208988800L;
                    // Converts milliseconds to units of 2^-32 s, shifting before dividing to keep
                    // precision: 250 ms gives (250 << 32) / 1000 = 2^30.
                    long fraction = ((millis % 1000) << 32) / 1000;
                    for (int i = 0; i < 4; i++) {
                        // Writes the low 32 bits big-endian: seconds into bytes 40 to 43 and the
                        // fraction into bytes 44 to 47, the transmit-timestamp field.
                        b[40 + i] = (byte) (seconds >>> (24 - 8 * i));
                        b[44 + i] = (byte) (fraction >>> (24 - 8 * i));
                    }
                    // Replies to the sender's own address, so the client receives on the port it
                    // sent from.
                    server.send(new DatagramPacket(b, 48, req.getSocketAddress()));
                } catch (Exception ignore) {
                } finally {
                    server.close();
                }
            }
        }.start();
        return server;
    }

    @Test
    public void readsTheTransmitTimeOfTheTimeServer() throws Exception {
        long t = 1893456000250L; // 2030-01-01T00:00:00.250Z
        DatagramSocket server = startTimeServer(t);
        long got = new TimeServerClient("127.0.0.1", server.getLocalPort()).getTimefromTimeServer();
        // The 1 ms tolerance absorbs rounding when the 2^-32 fraction is turned back into
        // milliseconds.
        assertEquals(t, got, 1);
    }

    @Test
    public void coreKeepsTheTimeServerOffsetAndTellsItsState() throws Exception {
        long t = System.currentTimeMillis() + 3600000L; // the time server is an hour ahead
        DatagramSocket server = startTimeServer(t);
        INISAFECore.INISAFECoreNTPInit("127.0.0.1", server.getLocalPort());
        assertTrue(INISAFECore.NTPEnable());
        // The 2000 ms margin covers the time between computing t and the client's query.
        assertEquals(3600000L, INISAFECore.getNTPnSysTimeDiff(), 2000);

        new LordaraProvider(false, false);
        assertEquals("READY", INISAFECore.getCryptoStatus());
        assertEquals("2.1.32", INISAFECore.getVersion());
    }

    @Test
    public void aTimeServerThatDoesNotAnswerLeavesTheClockAsItIs() throws Exception {
        // Bound but never read, so the query gets no reply; the init call is expected to return
        // and leave the offset near zero.
        DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            INISAFECore.INISAFECoreNTPInit("127.0.0.1", silent.getLocalPort());
            assertEquals(0L, INISAFECore.getNTPnSysTimeDiff(), 1000);
        } finally {
            // Closing in finally releases the port even when the assertion fails.
            silent.close();
        }
    }
}
