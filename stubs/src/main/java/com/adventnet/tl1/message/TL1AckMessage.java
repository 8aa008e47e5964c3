// Stand-in for the TL1 API: an acknowledgement message ("IP 12" then "<").
package com.adventnet.tl1.message;

public class TL1AckMessage extends TL1Message
{
    public static final String ALL_RIGHT = "OK";
    public static final String IN_PROGRESS = "IP";
    public static final String PRINTOUT_FOLLOWS = "PF";

    private String ackCode;
    private String correlationTag;

    public TL1AckMessage(String ackCode, String correlationTag)
    {
        this.ackCode = ackCode;
        this.correlationTag = correlationTag;
    }

    public String getAckCode()
    {
        return ackCode;
    }

    public String getCorrelationTag()
    {
        return correlationTag;
    }

    public String toString()
    {
        return ackCode + " " + correlationTag + CRLF + "<";
    }
}
