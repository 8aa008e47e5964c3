// Stand-in for the TL1 API: the text block (lines) of a response or autonomous message.
package com.adventnet.tl1.message;

import java.util.Vector;

public class TL1TextBlock
{
    private Vector lines = new Vector();

    public Vector getTL1LineList()
    {
        return lines;
    }

    public void addTL1Line(TL1Line line)
    {
        lines.addElement(line);
    }

    /**
     * The lines as written, one per row.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
        {
            if (i > 0)
            {
                sb.append(TL1Message.CRLF);
            }
            sb.append(lines.elementAt(i));
        }
        return sb.toString();
    }
}
