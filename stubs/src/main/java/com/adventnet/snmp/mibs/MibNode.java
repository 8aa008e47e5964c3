// Stand-in for the SNMP MIB API: one node of a loaded MIB module.
package com.adventnet.snmp.mibs;

import java.util.Vector;

public class MibNode
{
    public int getAccess()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public Vector getExternalIndices()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public Vector getIndexes(MibOperations mibOps)
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public Vector getIndexNames()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public String getLabel()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public LeafSyntax getSyntax()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public Vector getTableItems()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public boolean isImportedNode()
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }
}
