/*
 * Listens on UDP port 10081 for datagrams in which a KDS server announces itself. Each datagram is
 * routed to SSDPUtils or CxjSSDPUtils by the ticket it contains, refreshing that class's server
 * address, heartbeat time and alive flag. kds_udp runs forever on its caller's thread, and its
 * running flag lets SSDPListenerUtils avoid starting a second copy.
 */
package com.norsavan.ssdp.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpUtils {
    private static Logger _log = LoggerFactory.getLogger("kds");

    private static DatagramSocket udpSocket;
    /**
     * Shared receive buffer; datagrams longer than 256 bytes are cut to fit.
     */
    private static byte[] data = new byte[256];
    public static volatile boolean udputils_thread_is_running = false;

    //接收KDS传过来的KDS服务IP地址
    private static DatagramPacket udpPacket = new DatagramPacket(data, data.length);


    public static void main(String[] args) {
        kds_udp();
    }


    public static void kds_udp(){
        try {
            // If the bind fails, the method returns before the running flag is set, so the flag
            // stays false.
            udpSocket = new DatagramSocket(10081);
        } catch (SocketException e) {
            _log.info("UDP端口10081监听失败:" + e.getMessage());
            return;
        }

        for(;;){
            // Set on every pass and never cleared, so once the loop starts the flag stays true.
            udputils_thread_is_running = true;

            try {
                //恢复缓冲区长度，避免被上一次较短的数据截断
                udpPacket.setLength(data.length);
                udpSocket.receive(udpPacket);
            } catch (Exception e1) {
            }
            // The address is null only until the first datagram arrives, so receive errors before
            // then are skipped.
            if(null != udpPacket.getAddress()){
                // Decodes only the received length, using the platform default charset.
                String codeString = new String(data, 0, udpPacket.getLength());

              // The SSDPUtils ticket is tested first, so a datagram matching both tickets goes
              // only to SSDPUtils.
              if (codeString.contains(SSDPUtils.TS_TICKET)) {
                    _log.info("Alived!!,kds-server心跳正常，设备在线" + "[udp]");
                    SSDPUtils.findServerIp(codeString);
                    SSDPUtils.heart = System.currentTimeMillis();
                    SSDPUtils.kds_alive = true;
                }else if(codeString.contains(CxjSSDPUtils.TS_TICKET)){
                    _log.info("Cxj Alived!!,kds-server心跳正常，设备在线" + "[udp]");
                    CxjSSDPUtils.findServerIp(codeString);
                    CxjSSDPUtils.heart = System.currentTimeMillis();
                    CxjSSDPUtils.kds_alive = true;
                }
            }
        }
    }
}
