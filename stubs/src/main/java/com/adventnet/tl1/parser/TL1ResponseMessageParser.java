// Stand-in for the TL1 API: parses a response message (header, "M ctag code", text block, ';').
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;

public class TL1ResponseMessageParser
{
    private TL1ResponseMessage message;

    public TL1ResponseMessageParser(String text) throws Exception
    {
        String[] lines = TL1MessageParser.lines(text);
        if (lines.length < 3)
        {
            throw new Exception("Incomplete TL1 response message");
        }
        message = new TL1ResponseMessage(TL1MessageParser.parseHeader(lines[0]),
            TL1MessageParser.parseResponseId(lines[1]), TL1MessageParser.parseTextBlock(lines, 2));
    }

    public TL1Message getObject()
    {
        return message;
    }
}
