// Stand-in for the SNMP API: a UDP session that sends PDUs and receives responses and traps,
// handing on to SNMP4J (v1, v2c, and v3 with USM).
package com.adventnet.snmp.snmp2;

import java.applet.Applet;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.snmp4j.AbstractTarget;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.PduHandle;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpSession implements CommandResponder, ResponseListener
{
    private SnmpAPI api;
    private Snmp snmp = null;
    private USM usm = null;
    private int localPort = 0;
    private int remotePort = SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT;
    private int timeToWait = 0;
    private ExecutorService callbackThread = null;
    private Vector clients = new Vector();
    /** v3 user name -> SNMP4J security level, filled by USMUtils. */
    private Hashtable userLevels = new Hashtable();
    private static final OID USM_STATS = new OID("1.3.6.1.6.3.15.1.1");
    /** Requests on the wire: reqid -> { SNMP4J request, user object }. */
    private Hashtable sent = new Hashtable();
    /** Async requests still waiting: reqid -> request. */
    private Hashtable pending = new Hashtable();
    /** Async responses kept for receive(reqid); the oldest go when more than 200 are held. */
    private Map responses = new LinkedHashMap()
    {
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            return size() > 200;
        }
    };

    public SnmpSession(SnmpAPI api)
    {
        this.api = api;
    }

    /**
     * Opens the UDP socket, on the local port if one is set (then traps and informs sent to that
     * port go to the clients), otherwise on any free port.
     */
    public void open() throws SnmpException
    {
        try
        {
            DefaultUdpTransportMapping transport = (localPort > 0)
                ? new DefaultUdpTransportMapping(new UdpAddress(localPort)) : new DefaultUdpTransportMapping();
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
            // MD5 and DES are not among SNMP4J's defaults any more.
            protocols.addAuthenticationProtocol(new AuthMD5());
            protocols.addPrivacyProtocol(new PrivDES());
            usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv2c());
            dispatcher.addMessageProcessingModel(new MPv3(usm));
            snmp = new Snmp(dispatcher, transport);
            snmp.addCommandResponder(this);
            Snmp.ReportHandler standard = snmp.getReportHandler();
            snmp.setReportHandler(new Snmp.ReportHandler()
            {
                public <A extends Address> void processReport(PduHandle handle, CommandResponderEvent<A> event)
                {
                    report(standard, handle, event);
                }
            });
            snmp.listen();
        }
        catch(IOException e)
        {
            snmp = null;
            throw new SnmpException("Cannot open session on port " + localPort + ": " + e.getMessage());
        }
    }

    public void open(Applet applet) throws SnmpException
    {
        open();
    }

    public void close()
    {
        try
        {
            if(snmp != null)
                snmp.close();
        }
        catch(IOException e)
        {
            debug("close: " + e);
        }
        snmp = null;
        if(callbackThread != null)
            callbackThread.shutdown();
    }

    public boolean isAlive()
    {
        return snmp != null;
    }

    public void addSnmpClient(SnmpClient client)
    {
        if(!clients.contains(client))
            clients.addElement(client);
    }

    /** The id is the client's place in this session's list, from 1 on. */
    public int addSnmpClientWithID(SnmpClient client)
    {
        addSnmpClient(client);
        return clients.indexOf(client) + 1;
    }

    /** With true, clients are called on a thread of the session's own. */
    public void setCallbackthread(boolean thread)
    {
        if(thread && callbackThread == null)
            callbackThread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "snmp-callback");
                t.setDaemon(true);
                return t;
            });
        else if(!thread && callbackThread != null)
        {
            callbackThread.shutdown();
            callbackThread = null;
        }
    }

    public SASClient getSASClient()
    {
        return null;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    /** Port used for PDUs that name none. */
    public void setRemotePort(int port)
    {
        remotePort = port;
    }

    /** Takes effect at open(). */
    public void setLocalPort(int port)
    {
        localPort = port;
    }

    /** Milliseconds to wait before each request sent. */
    public void setTimeToWait(int millis)
    {
        timeToWait = millis;
    }

    /** Returns the response, or null when the agent did not answer in time. */
    public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException
    {
        CompletableFuture answer = new CompletableFuture();
        sendPDU(pdu, answer);
        ResponseEvent event;
        try
        {
            event = (ResponseEvent) answer.get((long) timeout(pdu) * (pdu.getRetries() + 1) + 5000, TimeUnit.MILLISECONDS);
        }
        catch(Exception e)
        {
            return null;
        }
        if(event.getError() != null)
            throw new SnmpException("Send failed: " + event.getError().getMessage());
        return (event.getResponse() == null) ? null : fromPDU(event.getResponse(), pdu, event.getPeerAddress());
    }

    /**
     * Sends without waiting and returns the request id. The response (or, on timeout, null) goes
     * to the clients' callback, and is also kept for receive(reqid).
     */
    public int send(SnmpPDU pdu) throws SnmpException
    {
        pending.put(Integer.valueOf(sendPDU(pdu, pdu)), pdu);
        return pdu.getReqid();
    }

    /** Hands the request to SNMP4J; its answer comes to onResponse with the given user object. */
    private int sendPDU(SnmpPDU pdu, Object userObject) throws SnmpException
    {
        PDU request = toPDU(pdu);
        AbstractTarget target = target(pdu);
        Integer reqid = Integer.valueOf(pdu.getReqid());
        sent.put(reqid, new Object[] { request, userObject });
        try
        {
            if(timeToWait > 0)
                Thread.sleep(timeToWait);
            snmp.send(request, target, userObject, this);
        }
        catch(IOException | InterruptedException e)
        {
            sent.remove(reqid);
            throw new SnmpException("Send failed: " + e);
        }
        return pdu.getReqid();
    }

    /**
     * A v3 error report (unsupported security level, unknown user, wrong digest, decryption
     * error) answers its request; SNMP4J itself drops these unauthenticated reports (RFC 3412
     * 7.2.11) and handles engine discovery and time-window reports.
     */
    private void report(Snmp.ReportHandler standard, PduHandle handle, CommandResponderEvent event)
    {
        PDU report = event.getPDU();
        Object[] request = (Object[]) sent.get(Integer.valueOf(handle.getTransactionID()));
        OID oid = (report.size() > 0) ? report.get(0).getOid() : null;
        if(request != null && oid != null && oid.startsWith(USM_STATS) && oid.size() > USM_STATS.size()
                && oid.get(USM_STATS.size()) != 2 && oid.get(USM_STATS.size()) != 4)
            onResponse(new ResponseEvent(snmp, event.getPeerAddress(), (PDU) request[0], report, request[1]));
        else
            standard.processReport(handle, event);
    }

    /** SNMP4J's answer to an async request. */
    public void onResponse(ResponseEvent event)
    {
        ((Snmp) event.getSource()).cancel(event.getRequest(), this);
        sent.remove(Integer.valueOf(event.getRequest().getRequestID().getValue()));
        if(event.getUserObject() instanceof CompletableFuture)
        {
            ((CompletableFuture) event.getUserObject()).complete(event);
            return;
        }
        SnmpPDU req = (SnmpPDU) event.getUserObject();
        SnmpPDU pdu = (event.getResponse() == null) ? null : fromPDU(event.getResponse(), req, event.getPeerAddress());
        Integer reqid = Integer.valueOf(req.getReqid());
        synchronized(responses)
        {
            if(pdu != null)
                responses.put(reqid, pdu);
            pending.remove(reqid);
            responses.notifyAll();
        }
        dispatch(pdu, req.getReqid(), req.getClientID());
    }

    /**
     * The response of an async request: waits while the request is still pending, and gives null
     * when it timed out or is unknown.
     */
    public SnmpPDU receive(int reqid)
    {
        Integer key = Integer.valueOf(reqid);
        synchronized(responses)
        {
            SnmpPDU req = (SnmpPDU) pending.get(key);
            long end = System.currentTimeMillis() + 1000
                + (req == null ? 0 : (long) timeout(req) * (req.getRetries() + 1));
            long left;
            while(!responses.containsKey(key) && pending.containsKey(key)
                    && (left = end - System.currentTimeMillis()) > 0)
            {
                try
                {
                    responses.wait(left);
                }
                catch(InterruptedException e)
                {
                    break;
                }
            }
            return (SnmpPDU) responses.remove(key);
        }
    }

    /** The request ids whose responses are held for receive(reqid). */
    public int[] checkResponses()
    {
        synchronized(responses)
        {
            int[] ids = new int[responses.size()];
            int i = 0;
            for(Object key : responses.keySet())
                ids[i++] = ((Integer) key).intValue();
            return ids;
        }
    }

    /**
     * Sets as many of the PDU's values as the agent takes: each variable binding the agent rejects
     * is dropped and the rest sent again. Returns index (0-based, in the PDU) -> error status of
     * the rejected ones, empty when all were set, null when the agent did not answer.
     */
    public Hashtable partialSet(SnmpPDU pdu) throws SnmpException
    {
        Hashtable errors = new Hashtable();
        SnmpPDU req = pdu.copy();
        Vector positions = new Vector();
        for(int i = 0; i < req.getVariableBindings().size(); i++)
            positions.addElement(Integer.valueOf(i));
        while(req.getVariableBindings().size() > 0)
        {
            SnmpPDU resp = syncSend(req);
            if(resp == null)
                return null;
            int index = resp.getErrindex();
            if(resp.getErrstat() == 0)
                break;
            if(index < 1 || index > positions.size())
            {
                for(int i = 0; i < positions.size(); i++)
                    errors.put(positions.elementAt(i), Integer.valueOf(resp.getErrstat()));
                break;
            }
            errors.put(positions.remove(index - 1), Integer.valueOf(resp.getErrstat()));
            req.setErrindex(index);
            req.fix();
            req.setReqid(0);
        }
        return errors;
    }

    /** Registers a v3 user (USMUtils): auth 21 MD5, 22 SHA, else none; privacy (DES) with a priv password. */
    public void addV3User(String userName, int auth, String authPassword, String privPassword) throws SnmpException
    {
        if(usm == null)
            throw new SnmpException("Session not open");
        OID authID = (auth == 21) ? AuthMD5.ID : (auth == 22) ? AuthSHA.ID : null;
        OID privID = (authID != null && privPassword != null && privPassword.length() > 0) ? PrivDES.ID : null;
        OctetString name = new OctetString(userName);
        usm.removeAllUsers(name);
        usm.addUser(name, new UsmUser(name, authID, (authID == null) ? null : new OctetString(authPassword),
            privID, (privID == null) ? null : new OctetString(privPassword)));
        userLevels.put(userName, Integer.valueOf((authID == null) ? SecurityLevel.NOAUTH_NOPRIV
            : (privID == null) ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV));
    }

    /** SNMP4J's hand-over of incoming traps and informs (an inform is answered). */
    public <A extends Address> void processPdu(CommandResponderEvent<A> event)
    {
        PDU in = event.getPDU();
        if(in == null || (in.getType() != PDU.V1TRAP && in.getType() != PDU.TRAP && in.getType() != PDU.INFORM))
            return;
        event.setProcessed(true);
        if(in.getType() == PDU.INFORM)
        {
            PDU reply = (PDU) in.clone();
            reply.setType(PDU.RESPONSE);
            try
            {
                event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), reply,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            }
            catch(Exception e)
            {
                debug("inform reply: " + e);
            }
        }
        SnmpPDU pdu = fromPDU(in, null, event.getPeerAddress());
        pdu.setVersion(event.getMessageProcessingModel());
        if(pdu.getVersion() == SnmpConstants.version3)
            pdu.setUserName(event.getSecurityName());
        else
            pdu.setCommunity(new String(event.getSecurityName()));
        dispatch(pdu, pdu.getReqid(), 0);
    }

    /**
     * Hands a PDU (null: timeout) to the client with the request's id, or, without an id, to each
     * client until one takes it.
     */
    private void dispatch(SnmpPDU pdu, int reqid, int clientID)
    {
        Runnable call = () -> {
            for(int i = 0; i < clients.size(); i++)
            {
                SnmpClient client = (SnmpClient) clients.elementAt(i);
                if(clientID > 0 && clientID != i + 1)
                    continue;
                if(pdu != null && clientID == 0 && !client.authenticate(pdu, pdu.getCommunity()))
                    continue;
                if(client.callback(this, pdu, reqid))
                    break;
            }
        };
        if(callbackThread != null)
            callbackThread.execute(call);
        else
            call.run();
    }

    private static int timeout(SnmpPDU pdu)
    {
        return (pdu.getTimeout() > 0) ? pdu.getTimeout() : 5000;
    }

    private AbstractTarget target(SnmpPDU pdu) throws SnmpException
    {
        if(snmp == null)
            throw new SnmpException("Session not open");
        UdpAddress address;
        try
        {
            String host = (pdu.getRemoteHost() == null) ? "localhost" : pdu.getRemoteHost();
            address = new UdpAddress(InetAddress.getByName(host),
                (pdu.getRemotePort() > 0) ? pdu.getRemotePort() : remotePort);
        }
        catch(IOException e)
        {
            throw new SnmpException("Unknown host: " + pdu.getRemoteHost());
        }
        AbstractTarget target;
        if(pdu.getVersion() == SnmpConstants.version3)
        {
            String user = new String(pdu.getUserName());
            Integer level = (Integer) userLevels.get(user);
            target = new UserTarget(address, new OctetString(user), new byte[0],
                (level == null) ? SecurityLevel.NOAUTH_NOPRIV : level.intValue());
        }
        else
        {
            String community = pdu.getCommunity();
            if(pdu.getCommand() == (byte) PDU.SET && pdu.getWriteCommunity() != null)
                community = pdu.getWriteCommunity();
            target = new CommunityTarget(address, new OctetString(community));
            target.setVersion((pdu.getVersion() == SnmpConstants.version1) ? SnmpConstants.version1 : SnmpConstants.version2c);
        }
        target.setTimeout(timeout(pdu));
        target.setRetries(pdu.getRetries());
        return target;
    }

    /** The SNMP4J PDU of a request; a request without an id gets one. */
    private PDU toPDU(SnmpPDU pdu) throws SnmpException
    {
        PDU out;
        if(pdu.getVersion() == SnmpConstants.version3)
        {
            ScopedPDU scoped = new ScopedPDU();
            scoped.setContextName(new OctetString(pdu.getContextName()));
            if(pdu.getContextID() != null && pdu.getContextID().length > 0)
                scoped.setContextEngineID(new OctetString(pdu.getContextID()));
            out = scoped;
        }
        else
            out = (pdu.getVersion() == SnmpConstants.version1) ? new PDUv1() : new PDU();
        int type = pdu.getCommand(); // SNMP4J's PDU types are the same signed tag bytes
        if(type == PDU.GETBULK && pdu.getVersion() == SnmpConstants.version1)
        {
            // SNMPv1 has no GETBULK: the nearest v1 request is a GETNEXT.
            type = PDU.GETNEXT;
        }
        else if(type == PDU.GETBULK)
        {
            out.setMaxRepetitions(pdu.getMaxRepetitions());
            out.setNonRepeaters(pdu.getNonRepeaters());
        }
        out.setType(type);
        if(pdu.getReqid() == 0)
            pdu.setReqid(api.genReqID());
        out.setRequestID(new Integer32(pdu.getReqid()));
        for(int i = 0; i < pdu.getVariableBindings().size(); i++)
        {
            SnmpVarBind vb = pdu.getVariableBinding(i);
            if(vb.getObjectID().toValue() == null)
                throw new SnmpException("Invalid OID: " + vb.getObjectID());
            out.add(new VariableBinding((OID) vb.getObjectID().var, vb.getVariable().var));
        }
        return out;
    }

    /** Our PDU for an SNMP4J one, with the request's addressing (when there is a request). */
    private SnmpPDU fromPDU(PDU in, SnmpPDU req, Address peer)
    {
        SnmpPDU pdu = new SnmpPDU();
        if(req != null)
            pdu.copyHeader(req);
        if(peer instanceof UdpAddress)
        {
            pdu.setRemoteHost(((UdpAddress) peer).getInetAddress().getHostAddress());
            pdu.setRemotePort(((UdpAddress) peer).getPort());
        }
        pdu.setCommand((byte) in.getType());
        pdu.setReqid(in.getRequestID().getValue());
        pdu.setErrstat(in.getErrorStatus());
        pdu.setErrindex(in.getErrorIndex());
        for(VariableBinding vb : in.getVariableBindings())
        {
            SnmpVarBind varbind = new SnmpVarBind(new SnmpOID(vb.getOid().toDottedString()),
                SnmpVar.fromVariable(vb.getVariable()));
            if(vb.isException())
                varbind.errindex = vb.getSyntax();
            pdu.addVariableBinding(varbind);
        }
        return pdu;
    }

    private void debug(String msg)
    {
        if(api.debug)
            System.out.println("SnmpSession: " + msg);
    }
}
