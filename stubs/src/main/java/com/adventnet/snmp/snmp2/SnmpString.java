// Stand-in for the SNMP API: the OCTET STRING value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpString extends SnmpVar
{
    public SnmpString(String value)
    {
        super(new OctetString(value));
    }

    public SnmpString(byte[] value)
    {
        super(new OctetString(value));
    }

    SnmpString(Variable var)
    {
        super(var);
    }
}
