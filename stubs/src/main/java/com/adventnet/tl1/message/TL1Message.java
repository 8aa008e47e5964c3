// Stand-in for the TL1 API: the common supertype of the TL1 message model.
package com.adventnet.tl1.message;

/**
 * A TL1 message; toString gives its GR-831 text, which the parsers read back.
 */
public abstract class TL1Message
{
    static final String CRLF = "\r\n";

    public abstract String toString();
}
