// Stand-in for the SNMP beans: error in table data.
package com.adventnet.snmp.beans;

public class DataException extends Exception
{
    public DataException(String msg)
    {
        super(msg);
    }
}
