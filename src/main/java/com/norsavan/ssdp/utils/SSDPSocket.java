/*
 * Wraps one multicast socket bound to the SSDP port and joined to the SSDP group. send multicasts
 * a string to that group, receive blocks for the next datagram from any sender, and close releases
 * the port.
 */
package com.norsavan.ssdp.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import com.norsavan.ssdp.constants.SSDPConstants;

/*
 * 收发SSDP数据的Socket：绑定1900端口并加入SSDP组播组
 */
public class SSDPSocket {

    /**
     * Static and shared by every instance: this address is both the joined group and the
     * destination of every send.
     */
    private static InetSocketAddress group = new InetSocketAddress(SSDPConstants.ADDRESS, SSDPConstants.PORT);

    private MulticastSocket sock;

    public SSDPSocket() throws IOException {
        sock = new MulticastSocket(SSDPConstants.PORT);
        // With a null interface, the socket's default interface joins the group.
        sock.joinGroup(group, null);
    }

    public void send(String data) throws IOException {
        // Encoded with the platform default charset.
        byte[] bytes = data.getBytes();
        sock.send(new DatagramPacket(bytes, bytes.length, group));
    }

    // 每次用新的缓冲区，避免留下上一条较长数据的尾部
    public DatagramPacket receive() throws IOException {
        byte[] buf = new byte[4096];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        sock.receive(dp);
        return dp;
    }

    public void close() {
        sock.close();
    }
}
