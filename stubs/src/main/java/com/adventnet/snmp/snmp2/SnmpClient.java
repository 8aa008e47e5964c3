// Stand-in for the SNMP API: the client interface a session hands responses, timeouts and traps to.
package com.adventnet.snmp.snmp2;

public interface SnmpClient
{
    /**
     * Called with a response (pdu null on timeout) or a received trap/inform. Returning true
     * means the client has consumed the PDU.
     */
    boolean callback(SnmpSession session, SnmpPDU pdu, int reqId);

    boolean authenticate(SnmpPDU pdu, String community);

    void debugPrint(String msg);
}
