// Stand-in for the SNMP MIB API: the SYNTAX of a MIB leaf object.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Vector;

public class LeafSyntax
{
    private byte type;

    public LeafSyntax(byte type)
    {
        this.type = type;
    }

    public byte getType()
    {
        return type;
    }

    public boolean isEnumerated()
    {
        return false;
    }

    public SnmpVar createVariable(String value) throws SnmpException
    {
        return SnmpVar.createVariable(value, type);
    }

    public Vector decodeInstanceString(String instance, Vector indexNodes)
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }
}
