// Stand-in for the TL1 API: parses an autonomous message (header, "almcde atag output code",
// text block, ';').
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1Message;

public class TL1AutonomousMessageParser
{
    private TL1AutonomousMessage message;

    public TL1AutonomousMessageParser(String text) throws Exception
    {
        String[] lines = TL1MessageParser.lines(text);
        if (lines.length < 3)
        {
            throw new Exception("Incomplete TL1 autonomous message");
        }
        message = new TL1AutonomousMessage(TL1MessageParser.parseHeader(lines[0]),
            TL1MessageParser.parseAutoId(lines[1]), TL1MessageParser.parseTextBlock(lines, 2));
    }

    public TL1Message getObject()
    {
        return message;
    }
}
