package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.time.Duration;
import org.junit.jupiter.api.Test;

// a multicast NOTIFY keeps the server alive; no word for over 60 s takes it offline
class SSDPUtilsTest {

    @Test
    void notifyRefreshesAndSilenceTimesOut() throws Exception {
        try (DatagramSocket taken = new DatagramSocket(1900)) { // no SSDP socket: the run ends, to be started again
            assertTimeoutPreemptively(Duration.ofSeconds(5), SSDPUtils::kds_ssdp);
        }
        assertFalse(SSDPUtils.ssdputils_thread_is_running);

        long start = System.currentTimeMillis();
        new Thread(() -> SSDPUtils.main(new String[0])).start();
        TestUdp.await(() -> SSDPUtils.ssdputils_thread_is_running, 10);

        TestUdp.send("NOTIFY * HTTP/1.1\r\nNT: PzKdsServer\r\nNTS: ssdp:alive\r\nLOCATION: http://localhost:83\r\n",
                "239.255.255.250", 1900);
        TestUdp.await(() -> SSDPUtils.kds_alive, 10);
        assertEquals("http://localhost:83", SSDPUtils.kdsServerIp);
        assertTrue(SSDPUtils.heart >= start);

        SSDPUtils.heart -= 61 * 1000; // as if the last word came over 60 s ago
        TestUdp.await(() -> !SSDPUtils.kds_alive, 70);
    }
}
