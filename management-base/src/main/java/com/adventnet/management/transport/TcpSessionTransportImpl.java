package com.adventnet.management.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Session transport over a TCP socket. Each message travels as a 4 byte length followed by
 * the message bytes, so one write on one side gives one read on the other.
 */
public class TcpSessionTransportImpl implements SessionTransportProvider {

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    /** A transport that opens its own connection: open(new String[]{host, port}). */
    public TcpSessionTransportImpl() {
    }

    /** A transport over a socket already connected, e.g. one a server socket accepted. */
    public TcpSessionTransportImpl(Socket aSocket) {
        socket = aSocket;
    }

    public void open(String[] args) throws TransportException {
        try {
            if(socket == null) {
                if(args == null || args.length < 2)
                    throw new TransportException("host and port needed to open the transport");
                socket = new Socket(args[0], Integer.parseInt(args[1]));
            }
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch(IOException | NumberFormatException e) {
            throw new TransportException("Cannot open transport: "+e);
        }
    }

    public byte[] read() throws TransportException {
        if(in == null)
            throw new TransportException("Transport not open");
        try {
            int length = in.readInt();
            if(length < 0)
                throw new TransportException("Invalid message length "+length);
            byte[] data = new byte[length];
            in.readFully(data);
            return data;
        } catch(IOException e) {
            throw new TransportException("Read failed: "+e);
        }
    }

    public synchronized void write(byte[] data, int length) throws TransportException {
        if(out == null)
            throw new TransportException("Transport not open");
        try {
            out.writeInt(length);
            out.write(data, 0, length);
            out.flush();
        } catch(IOException e) {
            throw new TransportException("Write failed: "+e);
        }
    }

    public void close() throws TransportException {
        if(socket == null)
            return;
        try {
            socket.close();
        } catch(IOException e) {
            throw new TransportException("Close failed: "+e);
        }
    }

    public String getAddress() {
        return socket == null ? null : socket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return socket == null ? -1 : socket.getPort();
    }
}
