package com.adventnet.management;

/**
 * A notification from a protocol provider: the received object and the id of the registration
 * (request id) it answers.
 */
public class MSNotification {
    public Object notifResult = null;
    public String requestId = null;

    public MSNotification() {
    }
}
