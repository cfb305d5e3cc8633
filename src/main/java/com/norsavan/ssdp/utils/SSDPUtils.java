/*
 * Finds a server over SSDP multicast and tracks whether it is still online, using shared static
 * state. kds_ssdp opens a socket, sends one M-SEARCH and starts a heartbeat thread once per
 * process. It then loops on received packets, and each packet carrying the ticket string refreshes
 * heart, kds_alive and kdsServerIp. heartAlive runs alongside it and clears kds_alive when no such
 * packet has arrived within time_out_time. Other code reads the volatile fields to learn the
 * server's state.
 */
package com.norsavan.ssdp.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.concurrent.TimeUnit;

import com.norsavan.ssdp.constants.SSDPConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSDPUtils {

    private static Logger _log = LoggerFactory.getLogger("kds");

    public static boolean goon = false;

    /**
     * Set by each matching packet and cleared by the heartbeat thread after a timeout.
     */
    public static volatile boolean kds_alive = false;

    /**
     * Holds the last LOCATION header value with spaces removed, and stays empty until one arrives.
     */
    public static volatile String kdsServerIp = "";

    public static volatile long heart = 0;

    public static volatile int ssdp_thread_count = 0;

    public static volatile boolean ssdputils_thread_is_running = false;

    /**
     * Stops a second heartbeat thread from starting when kds_ssdp is called again.
     */
    private static volatile boolean heart_thread_is_running = false;

    private static long time_out_time = 60 * 1000; // ms

    public static final String TS_TICKET = "PzKdsServer";

    public static void main(String[] args) {

        kds_ssdp();
    }

    public static void kds_ssdp() {
        SSDPSocket sock = null; // SSDPSocket用于收发SSDP数据的Socket实例
        ssdp_thread_count++;

        try {
            sock = new SSDPSocket(); // 创建SSDPSocket实例

            // 发送常规M-SEARCH
            deviceSearch(sock);
        } catch (IOException e) {
            e.printStackTrace();
            // If the search fails after the socket exists, the receive loop still runs so it can
            // catch announcements.
            if (sock == null) {
                return;
            }
        }

        //心跳检测
        if (!heart_thread_is_running) {
            heart_thread_is_running = true;
            new Thread(() -> heartAlive()).start();
        }


        // 循环读取响应
        try {
            ssdputils_thread_is_running = true;
            while (true) {
                // 从SSDP网络套接字接收一个包
                DatagramPacket dp = sock.receive();

                // 解析数据包
                String c = new String(dp.getData()).trim();
                String ip = dp.getAddress().toString().trim();
                // Skips M-SEARCH requests, because they also carry the ticket in their ST line.
                if (c.contains(TS_TICKET) && !c.contains("M-SEARCH")) {  // 如果包头是我们需要的
                    _log.info("接收数据------------\n" + c + "\n数据来源IP：" + ip);
                    // A 200 response answers the search, and any other matching packet counts as a
                    // heartbeat. Both refresh the same state.
                    if (c.startsWith("HTTP/1.1 200 OK")) {
                        _log.info("findServer!!,kds-server设备已找到，设备正常上线");
                        findServerIp(c);
                        heart = System.currentTimeMillis();
                        kds_alive = true;
                    } else {
                        _log.info("Alived!!,kds-server心跳正常，设备在线");
                        findServerIp(c);
                        heart = System.currentTimeMillis();
                        kds_alive = true;
                    }
                }
            }
        } catch (IOException e) {
            _log.info("M-SEARCH----失败:" + e.getMessage());
            ssdputils_thread_is_running = false;
            sock.close();
            return;
        }
    }

    static void findServerIp(String c) {
        String[] sts = c.split("\r\n");
        for (String st : sts) {
            if (st.contains("LOCATION")) {
                kdsServerIp = st.substring(st.indexOf(":") + 1).replace(" ", "");
            }
        }
    }

    /*
     * 通常的M-Search
     */
    private static void deviceSearch(SSDPSocket sock) throws IOException {
        // 构造搜索信息
        String data_str = "M-SEARCH * HTTP/1.1\r\n" +
                "HOST: " + SSDPConstants.ADDRESS + ":" + SSDPConstants.PORT + "\r\n" +
                "MAN: " + SSDPConstants.MAN + "\r\n" +
                "ST: " + TS_TICKET;

        // 提交请求
        sock.send(data_str);

        _log.info("\rSending M-Search...：\n" + data_str);
    }

    static void heartAlive() {
        //心跳
        while (true) {
            try {
                TimeUnit.MILLISECONDS.sleep(60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With a 60 s sleep and a 60 s timeout, the offline mark can lag. A last packet at 1 s
            // passes the check at 60 s (59 ms short of stale) and is only marked offline at 120 s.
            if (kds_alive && (System.currentTimeMillis() - heart) > time_out_time) {
                _log.info("kds设备已离线超过cache-control时限，设置设备下线状态");
                kds_alive = false;
            }
        }
    }
}
