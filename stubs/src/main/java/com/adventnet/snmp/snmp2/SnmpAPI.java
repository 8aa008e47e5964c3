// Stand-in for the SNMP API: the shared API object (request ids, debug and v3 settings).
package com.adventnet.snmp.snmp2;

public class SnmpAPI
{
    /** Request ids are unique across every API object of the process. */
    private static int lastReqID = 0;

    boolean debug = false;
    private boolean v3DatabaseFlag = false;
    private String v3ConfigTable = null;
    private String[] jdbcParams = null;

    public SnmpAPI()
    {
    }

    /** Sessions do their own receiving, so there is nothing to start. */
    public void start()
    {
    }

    public void close()
    {
    }

    public int genReqID()
    {
        synchronized(SnmpAPI.class)
        {
            lastReqID = (lastReqID == Integer.MAX_VALUE) ? 1 : lastReqID + 1;
            return lastReqID;
        }
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /** Remembered only: v3 users are registered with USMUtils, not read from a database. */
    public void initJdbcParams(String driver, String url, String user, String password)
    {
        jdbcParams = new String[] { driver, url, user, password };
    }

    public void setV3ConfigTable(String table)
    {
        v3ConfigTable = table;
    }

    public void setV3DatabaseFlag(boolean flag)
    {
        v3DatabaseFlag = flag;
    }
}
