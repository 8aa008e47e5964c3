// Stand-in for a TL1 transport provider: wraps a plain TCP socket; options "host" and "port".
package com.adventnet.tl1.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Control actions (key "Action"): "DISCONNECT" drops the connection.
 */
public class TL1SocketTransportProvider implements TL1TransportProvider
{
    private Socket socket;

    public void open(Hashtable options) throws Exception
    {
        Object host = options.get("host");
        Object port = options.get("port");
        if (host == null || port == null)
        {
            throw new IllegalArgumentException("options host and port are needed");
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host.toString(), Integer.parseInt(port.toString().trim())), 5000);
    }

    public InputStream getInputStream() throws Exception
    {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws Exception
    {
        return socket.getOutputStream();
    }

    public void close() throws Exception
    {
        if (socket != null)
        {
            socket.close();
        }
    }

    public void processControlAction(Properties action) throws Exception
    {
        String name = action.getProperty("Action");
        if ("DISCONNECT".equalsIgnoreCase(name))
        {
            close();
        }
        else
        {
            throw new IllegalArgumentException("Unknown control action " + name);
        }
    }
}
