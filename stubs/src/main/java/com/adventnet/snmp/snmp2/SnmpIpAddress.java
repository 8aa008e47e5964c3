// Stand-in for the SNMP API: the IpAddress value type.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.IpAddress;

public class SnmpIpAddress extends SnmpString
{
    public SnmpIpAddress(byte[] address)
    {
        super(new IpAddress(address));
    }

    /** A dotted IPv4 address; anything else gives IllegalArgumentException. */
    public SnmpIpAddress(String address)
    {
        super(new IpAddress());
        if(!((IpAddress) var).parseAddress(address))
            throw new IllegalArgumentException("not an IP address: " + address);
    }

    public byte[] toBytes()
    {
        return ((IpAddress) var).toByteArray();
    }
}
