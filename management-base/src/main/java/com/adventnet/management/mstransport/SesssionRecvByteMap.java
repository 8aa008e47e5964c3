package com.adventnet.management.mstransport;

/**
 * The data of one PDU received on a session, with the session's id and the PDU's message type.
 */
public class SesssionRecvByteMap {

    public String sessionIdStr;
    public byte[] recvBytes;
    public int respType;

    public SesssionRecvByteMap() {
    }
}
