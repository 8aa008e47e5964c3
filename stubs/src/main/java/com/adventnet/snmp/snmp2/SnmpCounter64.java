// Stand-in for the SNMP API: the Counter64 value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Counter64;

public class SnmpCounter64 extends SnmpVar
{
    public SnmpCounter64(long value)
    {
        super(new Counter64(value));
    }
}
