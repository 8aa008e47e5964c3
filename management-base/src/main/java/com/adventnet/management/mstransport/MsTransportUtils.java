package com.adventnet.management.mstransport;

/**
 * Settings shared by the two ends of the client/server transport.
 */
public class MsTransportUtils {

    /**
     * Interval, in milliseconds, at which a client sends keep-alive PDUs. The server drops a
     * session that has sent none for about twelve of these intervals.
     */
    public static int MS_KEEP_ALIVE_WINDOW_SIZE = 5000;
}
