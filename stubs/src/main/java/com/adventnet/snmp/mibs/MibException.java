// Stand-in for the SNMP MIB API: error while loading or reading a MIB module.
package com.adventnet.snmp.mibs;

public class MibException extends Exception
{
    public MibException(String msg)
    {
        super(msg);
    }
}
