/*
 * Discovers a KDS server over SSDP and tracks whether it is still alive. kds_ssdp sends one
 * M-SEARCH. It then loops, reading replies and announcements that carry the KDSSERVER ticket,
 * storing the sender as kdsServerIp and stamping heart. A separate thread running heartAlive
 * clears kds_alive once heart is over a minute old. UdpUtils also writes heart, kds_alive and,
 * through findServerIp, kdsServerIp, so these statics are shared across threads.
 */
package com.norsavan.ssdp.utils;

import com.norsavan.common.ConfUtil;
import com.norsavan.ssdp.constants.SSDPConstants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CxjSSDPUtils {
    private static Logger _log = LoggerFactory.getLogger(CxjSSDPUtils.class);

    public static boolean goon = false;
    public static volatile boolean kds_alive = false;
    public static volatile String kdsServerIp  = "";
    public static volatile long heart = 0; //最后一次心跳时间
    /**
     * Strict upper bound on the age of heart, in milliseconds; because heartAlive wakes every 60
     * s, a silent server is marked offline between 60 and 120 s after its last message.
     */
    private static long time_out_time = 1 * 60000; //心跳超时时间60s
    public static final String TS_TICKET = "KDSSERVER"; //KDS唯一票号


    public static void main(String[] args) {
        kds_ssdp();
    }


    public static void kds_ssdp(){
        SSDPSocket sock = null;
        // 广播消息
        try {
            // The configured address is the fallback until a server answers, and it is restored on
            // each pass while kds_alive is false.
            kdsServerIp = ConfUtil.PMS_URL;

            sock = new SSDPSocket();
            deviceSearch(sock);

            //心跳线程
            new Thread(() -> heartAlive()).start();

            for(;;) {
                // Each pass waits 10 seconds before the blocking receive, so at most one packet is
                // handled every 10 s.
                TimeUnit.SECONDS.sleep(10);

                if(!kds_alive){
                    kdsServerIp  = ConfUtil.PMS_URL;
                }

                InetAddress.getLocalHost();

                DatagramPacket dp = sock.receive();
                // The whole buffer is decoded; trim strips the zero bytes after the payload
                // because it removes every char at or below space.
                String c = new String(dp.getData()).trim();
                String ip = dp.getAddress().toString().trim();


                // Skipping anything containing M-SEARCH drops search requests seen on the group,
                // so only responses and announcements naming the ticket count.
                if(c.contains(TS_TICKET) && !c.contains("M-SEARCH")){
                    _log.info("Cxj 接收数据------------\n" + c +"\n数据来源IP："+ip);

                    // Both branches store the same state; only the log line differs between a
                    // search response and any other ticketed message.
                    if(c.startsWith("HTTP/1.1 200 OK")){
                        _log.info("Cxj findServer!!,kds-server设备已找到，设备正常上线");
                        kdsServerIp  = String.format("http:/%s:82", ip);
                        heart = System.currentTimeMillis();
                        kds_alive = true;
                    }else{
                        _log.info("Cxj Alived!!,kds-server心跳正常，设备在线");
                        kdsServerIp  = String.format("http:/%s:82", ip);
                        heart = System.currentTimeMillis();
                        kds_alive = true;
                    }
                }
            }
        }catch (Exception e){
            // Any failure, including a receive error, ends this discovery loop and closes the
            // socket, while the heartbeat thread keeps running.
            _log.info("Cxj M-SEARCH----失败:" + e.getMessage());
        }finally {
            if(sock != null){
                sock.close();
            }
        }
    }

    /**
     * 查找服务器IP
     * @param c
     */
    static void findServerIp(String c){
        String[] sts = c.split("\r\n");
        for (String st : sts) {
            if(st.contains("LOCATION")){

                kdsServerIp  =st.substring(st.indexOf(":") + 1).replace(" ", "");
            }
        }
    }

    /**
     * 组播发送M-SEARCH
     * @param sock
     * @throws IOException
     */
    private static void deviceSearch(SSDPSocket sock) throws IOException {
        // Sent once per kds_ssdp call; the ST header carries the ticket that replies must contain
        // for the receive loop to accept them.
        String data_str =  "M-SEARCH * HTTP/1.1\r\n" +
                "HOST: " + SSDPConstants.ADDRESS + ":" + SSDPConstants.PORT + "\r\n" +
                "MAN: " + SSDPConstants.MAN + "\r\n" +
                "ST: " + TS_TICKET;
        sock.send(data_str);
        _log.info("\rCxj Sending M-Search...：\n" + data_str);
    }

    /**
     * 心跳线程
     */
    static void heartAlive(){
        for(;;){
            try {
                TimeUnit.MILLISECONDS.sleep(60000);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop goes on, so this thread never ends.
                e.printStackTrace();
            }
            if(kds_alive) {
                long now = System.currentTimeMillis();
                long delta = now - heart;
                if (delta > time_out_time) {
                    _log.info("Cxj kds设备已离线超过cache-control时限，设置设备下线状态");
                    kds_alive = false;
                }
            }
        }
    }

}
