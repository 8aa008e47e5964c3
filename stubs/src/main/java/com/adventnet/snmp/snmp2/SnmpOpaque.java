// Stand-in for the SNMP API: the Opaque value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Opaque;

public class SnmpOpaque extends SnmpString
{
    public SnmpOpaque(byte[] value)
    {
        super(new Opaque(value));
    }
}
