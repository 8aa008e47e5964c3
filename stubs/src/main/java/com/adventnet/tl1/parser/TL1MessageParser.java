// Stand-in for the TL1 API: parses any TL1 text (input, acknowledgement, response, autonomous).
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutonomousId;
import com.adventnet.tl1.message.TL1Header;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ResponseId;
import com.adventnet.tl1.message.TL1TextBlock;

import java.util.Vector;

/**
 * Parses GR-831 text: an input message "VERB-MOD:TID:AID:CTAG[:GENERAL[:PAYLOAD]];", an
 * acknowledgement "IP 12" + "<", or a response/autonomous message (header line, "M ctag code"
 * or "almcde atag verb mods" line, text block lines, ";" or ">"). Throws on bad syntax.
 */
public class TL1MessageParser
{
    private TL1Message message;

    public TL1MessageParser(String text) throws Exception
    {
        String[] lines = lines(text);
        if (lines.length == 0)
        {
            throw new Exception("Empty TL1 message");
        }
        String[] first = lines[0].split("\\s+");
        if (lines.length <= 2 && first.length == 2 && first[0].matches("IP|PF|OK|NA|NG|RL")
            && (lines.length == 1 ? lines[0].endsWith("<") : lines[1].equals("<")))
        {
            message = new TL1AckMessage(first[0], first[1].replace("<", ""));
        }
        else if (lines.length == 1)
        {
            message = new TL1InputMessageParser().parse(lines[0]);
        }
        else if (lines[1].startsWith("M ") || lines[1].equals("M"))
        {
            message = new TL1ResponseMessageParser(text).getObject();
        }
        else
        {
            message = new TL1AutonomousMessageParser(text).getObject();
        }
    }

    public TL1Message getObject()
    {
        return message;
    }

    /**
     * The non-blank lines of the text, trimmed.
     */
    static String[] lines(String text) throws Exception
    {
        if (text == null)
        {
            throw new Exception("No TL1 text");
        }
        Vector v = new Vector();
        String[] raw = text.split("\r\n|\r|\n");
        for (int i = 0; i < raw.length; i++)
        {
            if (raw[i].trim().length() > 0)
            {
                v.addElement(raw[i].trim());
            }
        }
        return (String[]) v.toArray(new String[v.size()]);
    }

    static TL1Header parseHeader(String line) throws Exception
    {
        String[] t = line.trim().split("\\s+");
        if (t.length != 3)
        {
            throw new Exception("Bad TL1 header line: " + line);
        }
        return new TL1Header(t[0], t[1], t[2]);
    }

    static TL1ResponseId parseResponseId(String line) throws Exception
    {
        String[] t = line.trim().split("\\s+");
        if (t.length != 3 || !t[0].equals("M"))
        {
            throw new Exception("Bad TL1 response id line: " + line);
        }
        return new TL1ResponseId(t[1], t[2]);
    }

    static TL1AutonomousId parseAutoId(String line) throws Exception
    {
        String[] t = line.trim().split("\\s+", 3);
        if (t.length != 3 || !t[0].matches("\\*C|\\*\\*|\\*|A"))
        {
            throw new Exception("Bad TL1 autonomous id line: " + line);
        }
        return new TL1AutonomousId(t[0], t[1], t[2].trim().replaceAll("\\s+", " "));
    }

    /**
     * Text block from lines[from] up to the terminator line; null when there are no lines.
     */
    static TL1TextBlock parseTextBlock(String[] lines, int from) throws Exception
    {
        int end = lines.length - 1;
        if (end < from - 1 || !(lines[end].equals(";") || lines[end].equals(">")))
        {
            throw new Exception("TL1 message does not end with ';' or '>'");
        }
        if (end == from)
        {
            return null;
        }
        TL1TextBlock block = new TL1TextBlock();
        for (int i = from; i < end; i++)
        {
            block.addTL1Line(parseLine(lines[i]));
        }
        return block;
    }

    static TL1Line parseLine(String line) throws Exception
    {
        if (line.startsWith("/*"))
        {
            return new TL1Line(TL1Line.COMMENT_LINE, new Vector(), line);
        }
        if (line.startsWith("\""))
        {
            int close = line.lastIndexOf('"');
            if (close == 0)
            {
                throw new Exception("Unterminated quoted line: " + line);
            }
            Vector groups = new Vector();
            Vector parts = split(line.substring(1, close), ':');
            for (int i = 0; i < parts.size(); i++)
            {
                groups.addElement(params(split((String) parts.elementAt(i), ',')));
            }
            return new TL1Line(TL1Line.QUOTED_LINE, groups, line);
        }
        String body = line;
        int comment = body.indexOf("/*");
        if (comment > 0)
        {
            body = body.substring(0, comment);
        }
        Vector items = new Vector();
        Vector parts = split(body, ':');
        for (int i = 0; i < parts.size(); i++)
        {
            items.addAll(split((String) parts.elementAt(i), ','));
        }
        return new TL1Line(TL1Line.UNQUOTED_LINE, params(items), line);
    }

    private static Vector params(Vector items)
    {
        Vector v = new Vector();
        for (int i = 0; i < items.size(); i++)
        {
            String item = ((String) items.elementAt(i)).trim();
            int eq = item.indexOf('=');
            if (eq > 0 && !item.startsWith("\\\""))
            {
                v.addElement(new TL1Param(item.substring(0, eq).trim(), unquote(item.substring(eq + 1).trim())));
            }
            else
            {
                v.addElement(new TL1Param(null, unquote(item)));
            }
        }
        return v;
    }

    private static String unquote(String s)
    {
        if (s.length() >= 4 && s.startsWith("\\\"") && s.endsWith("\\\""))
        {
            return s.substring(2, s.length() - 2);
        }
        return s;
    }

    /**
     * Splits on sep outside escaped quotes (\"...\").
     */
    static Vector split(String s, char sep)
    {
        Vector v = new Vector();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '"')
            {
                quoted = !quoted;
                i++;
            }
            else if (c == sep && !quoted)
            {
                v.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        v.addElement(s.substring(start));
        return v;
    }
}
