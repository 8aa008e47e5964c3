package com.adventnet.management.client.xml;

/**
 * One chunk of a table result: rows firstRowCntVal to lastRowCntVal and whether it is the last.
 */
public class MCTableResult {

    /** isEndOfTable value of the last chunk. */
    public static final int EOT_REACHED = 1;

    public int isEndOfTable;
    public int firstRowCntVal;
    public int lastRowCntVal;
    public Object[][] rowArray = new Object[0][];

    public MCTableResult() {
    }
}
