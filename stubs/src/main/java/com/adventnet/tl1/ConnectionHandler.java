// Stand-in for the TL1 API: a hook run once a session's connection is up (e.g. to log in).
package com.adventnet.tl1;

public interface ConnectionHandler
{
    /**
     * Called by TL1Session.open after the connection is made; the session can already send.
     */
    void connectionEstablished(TL1Session session) throws Exception;
}
