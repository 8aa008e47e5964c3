// Stand-in for the TL1 API: parses an input message VERB-MOD:TID:AID:CTAG[:GENERAL[:PAYLOAD]];
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1InputMessage;

import java.util.Vector;

public class TL1InputMessageParser
{
    public TL1InputMessageParser()
    {
    }

    /**
     * The payload keeps any further ':' blocks as written.
     */
    public TL1InputMessage parse(String text) throws Exception
    {
        String s = text.trim();
        if (!s.endsWith(";"))
        {
            throw new Exception("TL1 input message does not end with ';': " + text);
        }
        s = s.substring(0, s.length() - 1);
        Vector parts = TL1MessageParser.split(s, ':');
        if (parts.size() < 4)
        {
            throw new Exception("TL1 input message needs VERB:TID:AID:CTAG: " + text);
        }
        String code = ((String) parts.elementAt(0)).trim();
        String ctag = ((String) parts.elementAt(3)).trim();
        if (!code.matches("[A-Za-z][A-Za-z0-9]*(-[A-Za-z0-9]+){0,2}") || !ctag.matches("[A-Za-z0-9.]{1,6}"))
        {
            throw new Exception("Bad command code or ctag in TL1 input message: " + text);
        }
        String general = parts.size() > 4 ? (String) parts.elementAt(4) : null;
        String payload = null;
        if (parts.size() > 5)
        {
            int at = 0;
            for (int i = 0; i < 5; i++)
            {
                at += ((String) parts.elementAt(i)).length() + 1;
            }
            payload = s.substring(at);
        }
        return new TL1InputMessage(code, ((String) parts.elementAt(1)).trim(), ((String) parts.elementAt(2)).trim(),
            ctag, general, payload);
    }
}
