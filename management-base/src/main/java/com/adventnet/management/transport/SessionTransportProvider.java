package com.adventnet.management.transport;

/**
 * A message transport between the management server and one client: each write sends one
 * message and each read returns one whole message.
 */
public interface SessionTransportProvider {

    void open(String[] args) throws TransportException;

    byte[] read() throws TransportException;

    void write(byte[] data, int length) throws TransportException;

    void close() throws TransportException;
}
