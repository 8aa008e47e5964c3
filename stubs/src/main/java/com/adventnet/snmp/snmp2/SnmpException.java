// Stand-in for the SNMP API: its checked exception and the RFC 1905 error names.
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception
{
    public SnmpException(String msg)
    {
        super(msg);
    }

    public static String exceptionString(byte code)
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
