package com.adventnet.management;

/**
 * Receives notifications (traps, autonomous messages, unsolicited output) from a protocol provider.
 */
public interface MSNotifyListener {
    void msNotify(MSNotification notification);
}
