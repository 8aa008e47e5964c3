// Stand-in for the SNMP MIB API: a MIB module that cannot be read.
package com.adventnet.snmp.mibs;

public class MibException extends Exception
{
    public MibException(String message)
    {
        super(message);
    }
}
