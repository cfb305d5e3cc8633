/*
 * Builds a Spring context over com.norsavan.ssdp and runs ISSDPService.ssdpAlive on its own
 * thread. It then sends unicast 200 OK replies to port 1900. A reply naming another service must
 * leave the server offline with an empty address, while the PzKdsServer reply must set its
 * LOCATION as kdsServerIp. A second ssdpAlive call must not add another heartAlive thread.
 */
package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norsavan.ssdp.service.ISSDPService;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

// the Spring service finds the PzKdsServer by its 200 OK reply
class SSDPServiceTest {

    @Test
    void ssdpAliveTakesTheServersLocation() throws Exception {
        // The implementation is whichever bean component scanning finds for ISSDPService.
        ISSDPService service = new AnnotationConfigApplicationContext("com.norsavan.ssdp").getBean(ISSDPService.class);
        new Thread(service::ssdpAlive).start();
        TestUdp.await(() -> SSDPUtils.ssdputils_thread_is_running, 10);

        TestUdp.send("HTTP/1.1 200 OK\r\nST: OtherServer\r\nLOCATION: http://other:82\r\n", "127.0.0.1", 1900);
        // A rejected reply changes no state, so there is nothing to poll for; the test waits a
        // fixed second instead.
        Thread.sleep(1000);
        assertFalse(SSDPUtils.kds_alive);
        assertEquals("", SSDPUtils.kdsServerIp);

        TestUdp.send("HTTP/1.1 200 OK\r\nST: PzKdsServer\r\nLOCATION: http://localhost:82\r\n", "127.0.0.1", 1900);
        TestUdp.await(() -> SSDPUtils.kds_alive, 10);
        assertEquals("http://localhost:82", SSDPUtils.kdsServerIp);

        new Thread(service::ssdpAlive).start(); // a second call starts no second heartbeat thread
        Thread.sleep(1000);
        // Counts live threads whose stack has a heartAlive frame; exactly one may exist.
        assertEquals(1, Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.stream(s).anyMatch(f -> f.getMethodName().equals("heartAlive"))).count());
    }
}
