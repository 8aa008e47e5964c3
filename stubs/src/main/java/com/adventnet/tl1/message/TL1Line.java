// Stand-in for the TL1 API: one line of a text block.
package com.adventnet.tl1.message;

import java.util.Vector;

/**
 * A text block line. The block of a quoted line is a Vector of ':'-groups, each a Vector of
 * TL1Param; the block of an unquoted line is a Vector of TL1Param; a comment line has none.
 */
public class TL1Line
{
    public static final int QUOTED_LINE = 1;
    public static final int UNQUOTED_LINE = 2;
    public static final int COMMENT_LINE = 3;

    private int type;
    private Vector block;
    private String text;

    public TL1Line(int type, Vector block, String text)
    {
        this.type = type;
        this.block = block;
        this.text = text;
    }

    public int getTL1LineType()
    {
        return type;
    }

    public Vector getBlock()
    {
        return block;
    }

    /**
     * The line as written, without its indentation.
     */
    public String toString()
    {
        return text;
    }
}
