// Stand-in for the SNMP API: SNMPv3 user (USM) registration.
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpSession;

public class USMUtils
{
    public static void init_v3_parameters(String userName, int authProtocol, String authPassword,
            String privPassword, String host, int port, SnmpSession session)
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
