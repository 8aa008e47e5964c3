// Stand-in for the SNMP API: the TimeTicks value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.TimeTicks;

public class SnmpTimeticks extends SnmpVar
{
    public SnmpTimeticks(long value)
    {
        super(new TimeTicks(value));
    }
}
