package com.adventnet.management.tl1;

import com.adventnet.tl1.TL1Session;

/**
 * A TL1 session opened for an applet, kept with the host and port it was opened for.
 */
public class TASessionStore
{
    private TL1Session session;
    private String host;
    private String port;

    public TASessionStore(TL1Session session, String host, String port)
    {
        this.session = session;
        this.host = host;
        this.port = port;
    }

    public TL1Session getSession()
    {
        return session;
    }

    public String getHost()
    {
        return host;
    }

    public String getPort()
    {
        return port;
    }
}
