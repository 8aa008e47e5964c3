// Stand-in for the TL1 API: an autonomous message (header, autonomous id, text block, ";").
package com.adventnet.tl1.message;

public class TL1AutonomousMessage extends TL1Message
{
    public static final String CRITICAL_ALARM = "*C";
    public static final String MAJOR_ALARM = "**";
    public static final String MINOR_ALARM = "*";

    private TL1Header header;
    private TL1AutonomousId autoId;
    private TL1TextBlock textBlock;

    public TL1AutonomousMessage(TL1Header header, TL1AutonomousId autoId, TL1TextBlock textBlock)
    {
        this.header = header;
        this.autoId = autoId;
        this.textBlock = textBlock;
    }

    public TL1Header getHeader()
    {
        return header;
    }

    public TL1AutonomousId getAutoId()
    {
        return autoId;
    }

    public TL1TextBlock getTextBlock()
    {
        return textBlock;
    }

    public String toString()
    {
        return CRLF + "\n" + header + CRLF + autoId + CRLF + TL1ResponseMessage.linesText(textBlock) + ";";
    }
}
