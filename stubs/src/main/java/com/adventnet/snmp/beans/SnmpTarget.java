// Stand-in for the SNMP beans: an agent target holding the MIBs it reads values with.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;

import java.applet.Applet;
import java.io.IOException;

public class SnmpTarget
{
    private MibOperations mibOps = new MibOperations();
    private int maxNumRows;

    public SnmpTarget()
    {
    }

    public SnmpTarget(Applet applet)
    {
    }

    public MibOperations getMibOperations()
    {
        return mibOps;
    }

    public void loadMibs(String mibs) throws MibException, IOException
    {
        throw new UnsupportedOperationException("SNMP MIBs");
    }

    public void setMibModules(String mibs)
    {
    }

    public void releaseResources()
    {
    }

    public void setMaxNumRows(int rows)
    {
        maxNumRows = rows;
    }
}
