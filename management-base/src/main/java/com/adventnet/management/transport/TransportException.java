package com.adventnet.management.transport;

/**
 * Thrown when a session transport cannot open, read, write or close.
 */
public class TransportException extends Exception {

    public TransportException(String message) {
        super(message);
    }
}
