// Stand-in for the SNMP API: a variable value (base of the value types).
package com.adventnet.snmp.snmp2;

import java.io.Serializable;

public class SnmpVar implements Serializable
{
    public static SnmpVar createVariable(String value, byte type) throws SnmpException
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public Object getVarObject()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public byte[] toBytes()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public Object toValue()
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
