/*
 * Helpers the tests share. send fires one UDP datagram from a throwaway socket. await polls a
 * condition every 100 ms until it holds or the timeout passes, then asserts it.
 */
package com.norsavan.ssdp.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

// sends what the KDS server would send, and waits for the box's code to take it
class TestUdp {

    static void send(String text, String host, int port) throws Exception {
        try (DatagramSocket sock = new DatagramSocket()) {
            byte[] b = text.getBytes();
            sock.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), port));
        }
    }

    static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // 1000L makes the product long, so large timeouts don't overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, so one that turns true right at the
        // deadline still passes.
        assertTrue(condition.getAsBoolean(), "not within " + seconds + " s");
    }
}
