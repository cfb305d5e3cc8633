package com.norsavan.ssdp.constants;

public class SSDPConstants {
    // The destination address for all SSDP messages
    public static final String ADDRESS = "239.255.255.250";

    // The destination port for all SSDP messages
    public static final int PORT = 1900;

    // The MAN header value of SSDP search messages
    public static final String MAN = "ssdp:discover";

    // The MX header value for searching
    public static final int MX = 10;

    // The search target
    public String ST = "";

    public String getST() {
        return ST;
    }

    public void setST(String ST) {
        this.ST = ST;
    }
}
