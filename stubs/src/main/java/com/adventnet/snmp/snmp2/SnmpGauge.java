// Stand-in for the SNMP API: the Gauge value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Gauge32;

public class SnmpGauge extends SnmpVar
{
    public SnmpGauge(long value)
    {
        super(new Gauge32(value));
    }
}
