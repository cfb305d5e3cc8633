/*
 * Checks that after a 200 OK reply naming KDSSERVER, CxjSSDPUtils keeps the configured port but
 * swaps in the replier's host.
 */
package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// CxjSSDPUtils starts at conf.properties' PMS_URL and takes the KDSSERVER's address
class CxjSSDPUtilsTest {

    @Test
    void replyNamingKdsServerGivesItsAddress() throws Exception {
        new Thread(() -> CxjSSDPUtils.main(new String[0])).start();
        // The initial value must equal PMS_URL in the test's conf.properties.
        TestUdp.await(() -> "http://localhost:82".equals(CxjSSDPUtils.kdsServerIp), 10);

        TestUdp.send("HTTP/1.1 200 OK\r\nST: KDSSERVER\r\n", "127.0.0.1", 1900);
        TestUdp.await(() -> CxjSSDPUtils.kds_alive, 40);
        assertEquals("http://127.0.0.1:82", CxjSSDPUtils.kdsServerIp);
    }
}
