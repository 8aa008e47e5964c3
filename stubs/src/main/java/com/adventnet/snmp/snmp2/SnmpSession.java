// Stand-in for the SNMP API: a UDP session that sends PDUs and receives responses and traps.
package com.adventnet.snmp.snmp2;

import java.applet.Applet;
import java.util.Hashtable;

public class SnmpSession
{
    public SnmpSession(SnmpAPI api)
    {
    }

    public void open() throws SnmpException
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void open(Applet applet) throws SnmpException
    {
        open();
    }

    public void close()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public boolean isAlive()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void addSnmpClient(SnmpClient client)
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public int addSnmpClientWithID(SnmpClient client)
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public int send(SnmpPDU pdu) throws SnmpException
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public SnmpPDU receive(int reqid)
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public int[] checkResponses()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public Hashtable partialSet(SnmpPDU pdu) throws SnmpException
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public SASClient getSASClient()
    {
        return null;
    }

    public int getRemotePort()
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void setRemotePort(int port)
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void setLocalPort(int port)
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void setTimeToWait(int millis)
    {
        throw new UnsupportedOperationException("SNMP");
    }

    public void setCallbackthread(boolean thread)
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
