// Stand-in for the SNMP MIB API: one loaded MIB module and the objects it defines.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class MibModule
{
    String name;
    String fileName;
    File file;
    MibOperations ops;
    LinkedHashMap nodes = new LinkedHashMap();
    Hashtable types = new Hashtable();

    MibModule(String name, MibOperations ops)
    {
        this.name = name;
        this.ops = ops;
    }

    /** A node of this module by name, else any loaded node by name or numeric OID. */
    public MibNode getMibNode(String name)
    {
        MibNode node = (MibNode)nodes.get(name);
        if(node != null)
            return node;
        SnmpOID oid = ops.getSnmpOID(name);
        return oid == null ? null : ops.getMibNode(oid);
    }

    public String toString()
    {
        return name;
    }
}
