/*
 * Runs the watchdog with the SSDP start counter preset past its limit, then checks that neither
 * the counter nor the UDP listener moved.
 */
package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

// past 30 SSDP starts the watchdog starts nothing more
class SSDPListenerLimitTest {

    @Test
    void startsNothingPastTheLimit() throws Exception {
        // 31 is one more than the limit of 30.
        SSDPUtils.ssdp_thread_count = 31;
        new Thread(() -> SSDPListenerUtils.main(new String[0])).start();
        // Long enough for a further watchdog round.
        Thread.sleep(65 * 1000);
        assertEquals(31, SSDPUtils.ssdp_thread_count);
        assertFalse(UdpUtils.udputils_thread_is_running);
    }
}
