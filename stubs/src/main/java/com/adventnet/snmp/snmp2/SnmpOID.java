// Stand-in for the SNMP API: the OBJECT IDENTIFIER value type.
package com.adventnet.snmp.snmp2;

public class SnmpOID extends SnmpVar
{
    public SnmpOID(String oid)
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
