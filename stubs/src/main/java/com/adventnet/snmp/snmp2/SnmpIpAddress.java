// Stand-in for the SNMP API: the IpAddress value type.
package com.adventnet.snmp.snmp2;

public class SnmpIpAddress extends SnmpString
{
    public SnmpIpAddress(byte[] address)
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
