// Stand-in for the SNMP API: the shared API object (request ids, debug and v3 settings).
package com.adventnet.snmp.snmp2;

public class SnmpAPI
{
    public SnmpAPI()
    {
    }

    public void start()
    {
    }

    public void close()
    {
    }

    public int genReqID()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void setDebug(boolean debug)
    {
    }

    public void initJdbcParams(String driver, String url, String user, String password)
    {
    }

    public void setV3ConfigTable(String table)
    {
    }

    public void setV3DatabaseFlag(boolean flag)
    {
    }
}
