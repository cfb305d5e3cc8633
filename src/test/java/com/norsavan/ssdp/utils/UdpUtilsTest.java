/*
 * Makes UdpUtils.kds_udp fail on a taken port and checks that it clears its running flag. The test
 * then starts UdpUtils for real and sends NOTIFY texts to 10081. An unknown NT changes nothing,
 * KDSSERVER sets CxjSSDPUtils' address and heartbeat, and PzKdsServer sets only SSDPUtils'.
 */
package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.time.Duration;
import org.junit.jupiter.api.Test;

// the server's announcements on port 10081 reach the utils that they name, and only those
class UdpUtilsTest {

    @Test
    void announcementsGoToTheNamedUtils() throws Exception {
        // The 5 s preemptive limit turns a listener that blocks instead of ending into a failure
        // rather than a hang.
        try (DatagramSocket taken = new DatagramSocket(10081)) { // port in use: the listener ends, to be started again
            assertTimeoutPreemptively(Duration.ofSeconds(5), UdpUtils::kds_udp);
        }
        assertFalse(UdpUtils.udputils_thread_is_running);

        // Heartbeats at or after this moment show that the NOTIFYs refreshed them.
        long start = System.currentTimeMillis();
        new Thread(() -> UdpUtils.main(new String[0])).start();
        TestUdp.await(() -> UdpUtils.udputils_thread_is_running, 10);

        TestUdp.send("NOTIFY * HTTP/1.1\r\nNT: OtherServer\r\nLOCATION: http://other:82\r\n", "127.0.0.1", 10081);
        TestUdp.send("NOTIFY * HTTP/1.1\r\nNT: KDSSERVER\r\nLOCATION: http://localhost:84\r\n", "127.0.0.1", 10081);
        TestUdp.await(() -> CxjSSDPUtils.kds_alive, 10);
        assertEquals("http://localhost:84", CxjSSDPUtils.kdsServerIp);
        assertTrue(CxjSSDPUtils.heart >= start);
        // SSDPUtils must still be empty, since neither the OtherServer nor the KDSSERVER notice
        // names PzKdsServer.
        assertFalse(SSDPUtils.kds_alive);
        assertEquals("", SSDPUtils.kdsServerIp);

        TestUdp.send("NOTIFY * HTTP/1.1\r\nNT: PzKdsServer\r\nLOCATION: http://localhost:85\r\n", "127.0.0.1", 10081);
        TestUdp.await(() -> SSDPUtils.kds_alive, 10);
        assertEquals("http://localhost:85", SSDPUtils.kdsServerIp);
        assertTrue(SSDPUtils.heart >= start);
        // CxjSSDPUtils keeps the :84 address, so the PzKdsServer notice reached only SSDPUtils.
        assertEquals("http://localhost:84", CxjSSDPUtils.kdsServerIp);
    }
}
