// Stand-in for the SNMP API: the SNMPv3 message header of a PDU.
package com.adventnet.snmp.snmp2;

import java.io.Serializable;

public class Snmp3Message implements Serializable
{
    private int msgID;

    public void setMsgID(int msgID)
    {
        this.msgID = msgID;
    }

    public int getMsgID()
    {
        return msgID;
    }
}
