// Stand-in for the SNMP MIB API: the loaded MIB modules and name/OID/value look-ups.
// With no module loaded it works on numeric OIDs only: names give null, values print plainly.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Enumeration;
import java.util.Vector;

public class MibOperations
{
    private Vector modules = new Vector();
    private boolean displayHint;

    public void enableDisplayHint(boolean enable)
    {
        displayHint = enable;
    }

    public SnmpOID getSnmpOID(String name)
    {
        SnmpOID oid = new SnmpOID(name);
        return (oid.toValue() == null) ? null : oid;
    }

    public String toString(SnmpVar var, SnmpOID oid)
    {
        return (var == null) ? null : var.toString();
    }

    public LeafSyntax getLeafSyntax(SnmpOID oid)
    {
        return null;
    }

    public MibNode getMibNode(SnmpOID oid)
    {
        return null;
    }

    public int getModuleSize()
    {
        return modules.size();
    }

    public Enumeration getMibModules()
    {
        return modules.elements();
    }

    public Enumeration getMibModuleNames()
    {
        return new Vector().elements();
    }

    public void unloadMibModule(String name)
    {
    }

    public String getInstanceString(SnmpOID oid)
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public String encodeInstanceString(Vector values, Vector indexNodes)
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }
}
