package com.adventnet.management.client;

import com.adventnet.management.Event;

/**
 * The event a client receives for an event result that names this class.
 */
public class ClientEvent extends Event {

    public ClientEvent() {
    }
}
