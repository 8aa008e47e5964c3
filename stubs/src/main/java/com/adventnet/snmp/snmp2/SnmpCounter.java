// Stand-in for the SNMP API: the Counter value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Counter32;

public class SnmpCounter extends SnmpVar
{
    public SnmpCounter(long value)
    {
        super(new Counter32(value));
    }
}
