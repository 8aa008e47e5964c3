// Stand-in for the TL1 API: turns an outgoing message into the text written on the wire.
package com.adventnet.tl1;

import com.adventnet.tl1.message.TL1Message;

public interface MessageFormatter
{
    String format(TL1Message msg);
}
