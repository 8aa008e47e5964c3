// Stand-in for the TL1 API: receiver of a session's replies, timeouts and autonomous messages.
package com.adventnet.tl1;

import com.adventnet.tl1.message.TL1Message;

public interface TL1Client
{
    /**
     * An acknowledgement or response to a request sent with TL1Session.send (ctag is its tag), an
     * autonomous message (ctag null), or a timeout (msg null, ctag the request's tag).
     */
    boolean callback(TL1Session session, TL1Message msg, String ctag);

    /**
     * A session notice with a category and severity; the stand-in session sends none.
     */
    void callback(TL1Session session, String message, String category, byte severity);

    /**
     * Text from the element that does not parse as a TL1 message.
     */
    void processErrorMessage(TL1Session session, String error);
}
