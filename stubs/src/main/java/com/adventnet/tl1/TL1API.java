// Stand-in for the TL1 API: the session list, ctag generation and the request timeout timer.
package com.adventnet.tl1;

import java.util.Vector;

public class TL1API
{
    private Vector sessions = new Vector();
    private int ctag = 0;
    private Thread timer = null;
    private volatile boolean running = false;

    /**
     * Starts the thread that reports timed-out requests of every session.
     */
    public synchronized void start()
    {
        if (running)
        {
            return;
        }
        running = true;
        timer = new Thread(new Runnable() {
            public void run()
            {
                while (running)
                {
                    Vector list = getSessionList();
                    for (int i = 0; i < list.size(); i++)
                    {
                        ((TL1Session) list.elementAt(i)).checkTimeouts();
                    }
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        }, "TL1API-timer");
        timer.setDaemon(true);
        timer.start();
    }

    /**
     * Stops the timer and closes every session.
     */
    public void close()
    {
        running = false;
        Vector list = getSessionList();
        for (int i = 0; i < list.size(); i++)
        {
            ((TL1Session) list.elementAt(i)).close();
        }
    }

    /**
     * Correlation tags 1..999999, then round again.
     */
    public synchronized int genCTag()
    {
        ctag = ctag % 999999 + 1;
        return ctag;
    }

    /**
     * A copy of the open sessions.
     */
    public Vector getSessionList()
    {
        return new Vector(sessions);
    }

    void addSession(TL1Session session)
    {
        sessions.addElement(session);
    }

    void removeSession(TL1Session session)
    {
        sessions.removeElement(session);
    }
}
