// Stand-in for the TL1 API: a response message (header, response id, text block, ";").
package com.adventnet.tl1.message;

import java.util.Vector;

public class TL1ResponseMessage extends TL1Message
{
    public static final String DENIED = "DENY";

    private TL1Header header;
    private TL1ResponseId responseId;
    private TL1TextBlock textBlock;

    public TL1ResponseMessage(TL1Header header, TL1ResponseId responseId, TL1TextBlock textBlock)
    {
        this.header = header;
        this.responseId = responseId;
        this.textBlock = textBlock;
    }

    public TL1Header getHeader()
    {
        return header;
    }

    public TL1ResponseId getResponseId()
    {
        return responseId;
    }

    public TL1TextBlock getTextBlock()
    {
        return textBlock;
    }

    public String toString()
    {
        return CRLF + "\n" + header + CRLF + responseId + CRLF + linesText(textBlock) + ";";
    }

    static String linesText(TL1TextBlock textBlock)
    {
        StringBuffer sb = new StringBuffer();
        if (textBlock != null)
        {
            Vector lines = textBlock.getTL1LineList();
            for (int i = 0; i < lines.size(); i++)
            {
                sb.append("   ").append(lines.elementAt(i)).append(CRLF);
            }
        }
        return sb.toString();
    }
}
