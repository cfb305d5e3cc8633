package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// with no server, the watchdog starts the SSDP search and the UDP listener once each
class SSDPListenerUtilsTest {

    @Test
    void startsSearchAndListenerOnce() throws Exception {
        new Thread(() -> SSDPListenerUtils.main(new String[0])).start();
        TestUdp.await(() -> SSDPUtils.ssdputils_thread_is_running && UdpUtils.udputils_thread_is_running, 70);
        assertEquals(1, SSDPUtils.ssdp_thread_count);

        Thread.sleep(65 * 1000); // the next round: the search still runs, so none is started again
        assertEquals(1, SSDPUtils.ssdp_thread_count);
    }
}
