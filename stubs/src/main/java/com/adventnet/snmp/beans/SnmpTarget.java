// Stand-in for the SNMP beans: an agent target (address, version, communities or v3 user,
// timeout) with the MIBs it names objects and formats values with (shared by all targets).
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.usm.USMUtils;

import java.applet.Applet;
import java.io.IOException;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModel;

public class SnmpTarget extends SnmpServer
{
    /** The MIBs loaded in this JVM: every target (and the table models) names objects with them. */
    private static MibOperations mibOps = new MibOperations();
    protected int maxNumRows = 10000;
    protected String targetHost = "localhost";
    protected int targetPort = SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT;
    protected String community = "public";
    protected String writeCommunity;
    protected int version;
    protected int timeout = 5000;
    protected int retries;
    protected String principal = "";
    protected int authProtocol = 20;
    protected String authPassword;
    protected String privPassword;
    protected String contextName = "";
    protected String contextID = "";
    protected boolean debug;
    private boolean v3Registered;

    public SnmpTarget()
    {
    }

    /**
     * The applet argument is ignored here, unlike in the SNMP beans, where this constructor sets
     * the target up for use inside an applet.
     */
    public SnmpTarget(Applet applet)
    {
    }

    public MibOperations getMibOperations()
    {
        return mibOps;
    }

    /** Loads MIB modules: names or file paths separated by spaces, a path with spaces in quotes. */
    public void loadMibs(String mibs) throws MibException, IOException
    {
        mibOps.loadMibModules(mibs);
    }

    public void setMibModules(String mibs)
    {
        try
        {
            loadMibs(mibs);
        }
        catch(Exception e)
        {
            if(debug)
                System.err.println("Load Mib: " + e.getMessage());
        }
    }

    public void setMaxNumRows(int rows)
    {
        maxNumRows = rows;
    }

    public void setTargetHost(String host)
    {
        targetHost = host;
        v3Registered = false;
    }

    public void setTargetPort(int port)
    {
        targetPort = port;
        v3Registered = false;
    }

    public void setCommunity(String community)
    {
        this.community = community;
    }

    public void setWriteCommunity(String community)
    {
        writeCommunity = community;
    }

    /** 0 v1, 1 v2c, 3 v3. */
    public void setSnmpVersion(int version)
    {
        this.version = version;
    }

    public void setTimeout(int seconds)
    {
        timeout = seconds * 1000;
    }

    public void setTimeoutInMilliSec(int millis)
    {
        timeout = millis;
    }

    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    public void setPrincipal(String principal)
    {
        this.principal = principal;
        v3Registered = false;
    }

    /** 20 none, 21 MD5, 22 SHA. */
    public void setAuthProtocol(int protocol)
    {
        authProtocol = protocol;
        v3Registered = false;
    }

    public void setAuthPassword(String password)
    {
        authPassword = password;
        v3Registered = false;
    }

    public void setPrivPassword(String password)
    {
        privPassword = password;
        v3Registered = false;
    }

    public void setContextName(String name)
    {
        contextName = name == null ? "" : name;
    }

    public void setContextID(String id)
    {
        contextID = id == null ? "" : id;
    }

    /** The v3 user-based model goes with version 3, the community model with 0 and 1. */
    public void setSecurityModel(int model)
    {
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /** A request PDU addressed to this target; SET requests carry the write community. */
    protected SnmpPDU newPDU(byte command) throws SnmpException
    {
        SnmpPDU pdu = new SnmpPDU();
        pdu.setCommand(command);
        pdu.setRemoteHost(targetHost);
        pdu.setRemotePort(targetPort);
        pdu.setTimeout(timeout);
        pdu.setRetries(retries);
        pdu.setVersion(version);
        pdu.setCommunity(command == (byte)PDU.SET && writeCommunity != null ? writeCommunity : community);
        pdu.setWriteCommunity(writeCommunity != null ? writeCommunity : community);
        if(version == SnmpConstants.version3)
        {
            pdu.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
            pdu.setUserName(principal.getBytes());
            pdu.setContextName(contextName.getBytes());
            pdu.setContextID(contextID.getBytes());
            if(!v3Registered)
            {
                try
                {
                    USMUtils.init_v3_parameters(principal, authProtocol, authPassword, privPassword,
                            targetHost, targetPort, getSession());
                }
                catch(Exception e)
                {
                    throw new SnmpException("SNMPv3 user: " + e.getMessage());
                }
                v3Registered = true;
            }
        }
        return pdu;
    }
}
