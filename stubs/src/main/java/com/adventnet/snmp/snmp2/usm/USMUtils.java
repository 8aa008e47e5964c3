// Stand-in for the SNMP API: SNMPv3 user (USM) registration.
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;

public class USMUtils
{
    /**
     * Registers the user in the session's USM (auth 20 none, 21 MD5, 22 SHA); the agent's engine
     * id is discovered on the first request. Host and port name the agent the user is for; the
     * session's USM serves every agent.
     */
    public static void init_v3_parameters(String userName, int authProtocol, String authPassword,
            String privPassword, String host, int port, SnmpSession session) throws SnmpException
    {
        session.addV3User(userName, authProtocol, authPassword, privPassword);
    }
}
