// Stand-in for the SNMP beans: a change of rows in a polled table (1 insert, 2 delete, 3 update).
package com.adventnet.snmp.beans;

import java.util.EventObject;

public class SnmpTableEvent extends EventObject
{
    private int type;
    private int firstRow;
    private int lastRow;
    private int column;

    public SnmpTableEvent(Object source, int type, int firstRow, int lastRow, int column)
    {
        super(source);
        this.type = type;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.column = column;
    }

    public int getType()
    {
        return type;
    }

    public int getFirstRow()
    {
        return firstRow;
    }

    public int getLastRow()
    {
        return lastRow;
    }

    public int getColumn()
    {
        return column;
    }
}
