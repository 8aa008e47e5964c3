package com.adventnet.management.mstransport;

/**
 * Receives the SYNC and ASYNC data a client sends on a MainSocketSession.
 */
public interface MsServerListener {

    void msServerRecieve(SesssionRecvByteMap recvMap) throws Exception;
}
