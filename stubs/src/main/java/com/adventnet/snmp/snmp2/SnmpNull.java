// Stand-in for the SNMP API: the NULL value type (also the v2 exception values).
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Null;

public class SnmpNull extends SnmpVar
{
    public SnmpNull()
    {
        super(new Null());
    }
}
