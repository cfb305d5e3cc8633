/*
 * Stand-in for the KDS server, a LAN device that can't be had here; not part of the box's code.
 * java stubs/KdsServer.java TICKET LOCATION [BOX_HOST]
 * Answers an M-SEARCH whose ST is TICKET with a unicast HTTP/1.1 200 OK, and every 30 s multicasts an
 * ssdp:alive NOTIFY to the SSDP group and sends the same text to BOX_HOST (default localhost) port 10081.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

public class KdsServer {

    static DatagramSocket out;

    public static void main(String[] args) throws Exception {
        String ticket = args[0], location = args[1];
        InetSocketAddress group = new InetSocketAddress("239.255.255.250", 1900);
        InetSocketAddress box = new InetSocketAddress(args.length > 2 ? args[2] : "localhost", 10081);
        // bound to the group address: a unicast reply to the box's port 1900 reaches the box, not this;
        // it can't send, so a second socket does: on loopback bound to 127.0.0.1, else the multicast leaves from 0.0.0.0
        MulticastSocket sock = new MulticastSocket(group);
        out = new DatagramSocket(0, box.getAddress().isLoopbackAddress() ? box.getAddress() : null);
        sock.joinGroup(group, null);

        String notify = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + ticket
                + "\r\nNTS: ssdp:alive\r\nLOCATION: " + location + "\r\n";
        new Thread(() -> {
            try {
                for (;;) {
                    send(notify, group);
                    send(notify, box);
                    Thread.sleep(30000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        for (;;) {
            DatagramPacket dp = new DatagramPacket(new byte[4096], 4096);
            sock.receive(dp);
            String c = new String(dp.getData(), 0, dp.getLength());
            if (c.startsWith("M-SEARCH") && c.lines().anyMatch(l -> l.equals("ST: " + ticket))) {
                send("HTTP/1.1 200 OK\r\nST: " + ticket + "\r\nLOCATION: " + location + "\r\n", dp.getSocketAddress());
            }
        }
    }

    static void send(String text, SocketAddress to) throws Exception {
        byte[] b = text.getBytes();
        out.send(new DatagramPacket(b, b.length, to));
        System.out.println("sent to " + to + ": " + text.lines().findFirst().get());
    }
}
