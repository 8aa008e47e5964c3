// Stand-in for the SNMP MIB API: one loaded MIB module.
package com.adventnet.snmp.mibs;

public class MibModule
{
    public MibNode getMibNode(String name)
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }
}
