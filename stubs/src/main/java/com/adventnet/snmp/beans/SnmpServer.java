// Stand-in for the SNMP beans: base of the beans, holding the SNMP session (snmp2 layer) they
// send their requests through.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

public class SnmpServer
{
    private SnmpAPI api;
    protected SnmpSession session;

    /** Opens the session on first use. */
    protected synchronized SnmpSession getSession() throws SnmpException
    {
        if(session == null)
        {
            api = new SnmpAPI();
            api.start();
            SnmpSession s = new SnmpSession(api);
            s.open();
            session = s;
        }
        return session;
    }

    /** Sends a request and waits for its response; null on timeout. */
    protected SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException
    {
        return getSession().syncSend(pdu);
    }

    public synchronized void releaseResources()
    {
        if(session != null)
            session.close();
        if(api != null)
            api.close();
        session = null;
        api = null;
    }
}
