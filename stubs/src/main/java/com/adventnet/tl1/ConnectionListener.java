// Stand-in for the TL1 API: told when a session's connection is lost.
package com.adventnet.tl1;

public interface ConnectionListener
{
    void processConnectionDown(TL1Session session);
}
