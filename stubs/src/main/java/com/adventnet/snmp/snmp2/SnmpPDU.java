// Stand-in for the SNMP API: a PDU with its addressing, security and variable bindings.
package com.adventnet.snmp.snmp2;

import java.io.Serializable;
import java.util.Vector;
import org.snmp4j.PDU;

public class SnmpPDU implements Serializable
{
    private byte command = (byte) PDU.GET;
    private int reqid;
    private int version;
    private int errstat;
    private int errindex;
    private int clientID;
    private int timeout;
    private int retries;
    private int maxRepetitions;
    private int nonRepeaters;
    private int securityModel;
    private String community = "public";
    private String writeCommunity;
    private String remoteHost;
    private int remotePort;
    private byte[] userName = new byte[0];
    private byte[] contextName = new byte[0];
    private byte[] contextID = new byte[0];
    private Snmp3Message msg = new Snmp3Message();
    private Vector varbinds = new Vector();

    public SnmpPDU()
    {
    }

    public void addNull(SnmpOID oid)
    {
        varbinds.addElement(new SnmpVarBind(oid, new SnmpNull()));
    }

    public void addVariableBinding(SnmpVarBind varbind)
    {
        varbinds.addElement(varbind);
    }

    /** A copy with its own list of (new) variable bindings. */
    public SnmpPDU copy()
    {
        SnmpPDU pdu = new SnmpPDU();
        pdu.copyHeader(this);
        pdu.command = command;
        pdu.reqid = reqid;
        pdu.errstat = errstat;
        pdu.errindex = errindex;
        pdu.maxRepetitions = maxRepetitions;
        pdu.nonRepeaters = nonRepeaters;
        for(int i = 0; i < varbinds.size(); i++)
            pdu.addVariableBinding(new SnmpVarBind(getObjectID(i), getVariable(i)));
        return pdu;
    }

    /** Takes over the addressing and security of a request (used for its response). */
    void copyHeader(SnmpPDU req)
    {
        version = req.version;
        clientID = req.clientID;
        timeout = req.timeout;
        retries = req.retries;
        securityModel = req.securityModel;
        community = req.community;
        writeCommunity = req.writeCommunity;
        remoteHost = req.remoteHost;
        remotePort = req.remotePort;
        userName = req.userName;
        contextName = req.contextName;
        contextID = req.contextID;
    }

    /**
     * Removes the variable binding named by the error index (1-based), as after an error reply.
     */
    public void fix()
    {
        if(errindex > 0 && errindex <= varbinds.size())
            varbinds.removeElementAt(errindex - 1);
    }

    /** The error status's RFC 1905 name and the index; "" when there is no error. */
    public String getError()
    {
        if(errstat == 0)
            return "";
        return SnmpException.exceptionString((byte) errstat) + " (error index " + errindex + ")";
    }

    public SnmpOID getObjectID(int i)
    {
        return (i < varbinds.size()) ? getVariableBinding(i).getObjectID() : null;
    }

    public SnmpVar getVariable(int i)
    {
        return (i < varbinds.size()) ? getVariableBinding(i).getVariable() : null;
    }

    public SnmpVarBind getVariableBinding(int i)
    {
        return (SnmpVarBind) varbinds.elementAt(i);
    }

    public Vector getVariableBindings()
    {
        return varbinds;
    }

    /** One "OID: value" line per variable binding. */
    public String printVarBinds()
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < varbinds.size(); i++)
            sb.append(getObjectID(i)).append(": ").append(getVariable(i)).append("\n");
        return sb.toString();
    }

    public byte getCommand() { return command; }
    public void setCommand(byte command) { this.command = command; }
    public int getReqid() { return reqid; }
    public void setReqid(int reqid) { this.reqid = reqid; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getErrstat() { return errstat; }
    public void setErrstat(int errstat) { this.errstat = errstat; }
    public int getErrindex() { return errindex; }
    public void setErrindex(int errindex) { this.errindex = errindex; }
    public int getClientID() { return clientID; }
    public void setClientID(int clientID) { this.clientID = clientID; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getRetries() { return retries; }
    public void setRetries(int retries) { this.retries = retries; }
    public int getMaxRepetitions() { return maxRepetitions; }
    public void setMaxRepetitions(int maxRepetitions) { this.maxRepetitions = maxRepetitions; }
    public int getNonRepeaters() { return nonRepeaters; }
    public void setNonRepeaters(int nonRepeaters) { this.nonRepeaters = nonRepeaters; }
    public int getSecurityModel() { return securityModel; }
    public void setSecurityModel(int securityModel) { this.securityModel = securityModel; }
    public String getCommunity() { return community; }
    public void setCommunity(String community) { this.community = community; }
    public String getWriteCommunity() { return writeCommunity; }
    public void setWriteCommunity(String writeCommunity) { this.writeCommunity = writeCommunity; }
    public String getRemoteHost() { return remoteHost; }
    public void setRemoteHost(String remoteHost) { this.remoteHost = remoteHost; }
    public int getRemotePort() { return remotePort; }
    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
    public byte[] getUserName() { return userName; }
    public void setUserName(byte[] userName) { this.userName = userName; }
    public byte[] getContextName() { return contextName; }
    public void setContextName(byte[] contextName) { this.contextName = contextName; }
    public byte[] getContextID() { return contextID; }
    public void setContextID(byte[] contextID) { this.contextID = contextID; }
    public Object getMsg() { return msg; }
}
