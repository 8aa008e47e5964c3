/*
 * Turns management Property requests into SNMP PDUs, sends them over SnmpSession objects, and
 * converts the replies into ManagementServerResultEvent objects. In the asynchronous path, send
 * builds a PDU with setProperties and files the Property in propTable under the request id; the
 * reply is picked up later by callback, which hands it to the one registered MSCallbackListener,
 * or by a blocking receive. syncSend handles blocking requests: table retrieval through
 * MsSnmpTableModel or a get-next walk, chunked partial sets, and plain requests, which may be
 * split by getCompletePDU and retried without failing bindings by handlePartialGet. Static tables
 * shared by every instance hold the extra sessions opened by establishSession and the trap
 * sessions opened by registerForNotification, so those outlive any one provider. A provider's main
 * session is opened in its constructor, must exist before any send, and is released by close.
 */
package com.adventnet.management.snmp;

import com.adventnet.management.MSCallbackListener;
import com.adventnet.management.MSConnectionListener;
import com.adventnet.management.MSNotification;
import com.adventnet.management.MSNotifyListener;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.ProtocolProvider;
import com.adventnet.management.snmp.table.MsSnmpTableModel;
import com.adventnet.management.util.MiniVector;
import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SASClient;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpIpAddress;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.usm.USMUtils;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Support SNMP. This class handles the protocol specific details.
 */

public class SnmpProtocolProvider implements ProtocolProvider,SnmpClient
{

    /**
     * Maps each trap session to the request id string it was registered under. genTrapEvent only
     * forwards traps from sessions found here, and uses the mapped string as the notification's
     * request id. The table is static, so every provider instance shares it.
     */
    private static Hashtable sessionToSessionIdTable = new Hashtable();
    /**
     * Maps a registering Property's request id, as a decimal string, to its trap session, so
     * unregisterForNotification can find and close that session. It is filled by
     * registerForNotification and shared by every instance.
     */
    private static Hashtable sessionTable = new Hashtable();
    /**
     * Maps the same request id string to the SnmpAPI started for that trap session;
     * unregisterForNotification removes the entry and closes the API.
     */
    private static Hashtable trapApiTable = new Hashtable();
    /**
     * Maps a session key returned by establishSession to its extra SnmpSession. Any Property whose
     * session id is non-empty is routed through the session stored under that key in send,
     * receive, syncSend, getCompletePDU and the group send. The key must still be present when the
     * request runs.
     */
    private static Hashtable establishSessionTable = new Hashtable();
    /**
     * Maps the same session key to the client id this provider received when it registered with
     * that session. send stamps this id on outgoing PDUs, and the session's replies then come back
     * through callback.
     */
    private static Hashtable establishClientIDs = new Hashtable();
    /**
     * Counts successful JDBC setups for the v3 user database. Because it is static, the first
     * success in any instance stops every later v3 PDU, in this or another provider, from
     * initialising the database parameters again.
     */
    private static int database = 0;
    private static int establishSessionID = 1;

    /**
     * API instance.
     */
    private SnmpAPI api = null;

    /**
     * Session instance.
     */
    private SnmpSession session = null;

    /**
     * Request Identifier.
     */
    private int reqID = -1;

    private static int prevId = 0;

    /**
     * Error, if any.
     */
    private String error = "No Error.";

    /**
     * MSCallBackListener instance.
     */
    private MiniVector mscallbacklistener = null;

    /**
     * Async call back client ID.
     */
    int asyncClientId = -1;

    /**
     * For Managed Browsers.
     */
    private Applet applet = null;

    /**
     * Resolves OID names, looks up MIB nodes and formats values as MIB-aware strings. It comes
     * from dummyTarget, so it sees every MIB loaded through that target. Where it is null, OIDs
     * are parsed as dotted strings and values are returned without MIB formatting.
     */
    private MibOperations mibOps = null;

    /**
     * Names of the MIBs that loadMibModule loaded successfully, used to skip duplicate loads.
     * unLoadMib removes a name so that it can be loaded again later.
     */
    private MiniVector mibVector = null;

    /**
     * Controls debugPrint output and is passed on to each table model that syncSend creates.
     */
    private boolean DEBUG = false;

    /**
     * Maps a request id (Integer) to the Property that produced the PDU. send fills it before the
     * PDU leaves, so that a fast reply still finds its Property. receive or callback removes the
     * entry, which decides the session to read from and how values are converted. send also
     * removes it when sending fails.
     */
    private Hashtable propTable = null;

    /**
     * SnmpTarget used here only to load or set MIB modules and to supply mibOps; it is created
     * lazily again after close clears it.
     */
    private SnmpTarget dummyTarget = null;

    /**
     * Constructor.
     */
    public SnmpProtocolProvider() throws Exception
    {
        // Opens the main session with no applet, so the plain session open is used and the MIB
        // target has no applet.
        initProvider(null);
    }

    /**
     * Constructor.
     */
    public SnmpProtocolProvider(Applet applet) throws Exception
    {
        // Applet-based variant: the applet is used to open the main session and to build the MIB
        // target, and registerForNotification and establishSession later check it to choose their
        // open calls.
        initProvider(applet);
    }

    /**
     * Create the Snmp Session.
     */
    private void initProvider(Applet applet) throws Exception
    {
        // The API thread is created and started before the session, because the session is built
        // on it. Any open failure, SNMP-specific or not, is rethrown as a plain Exception whose
        // message starts with "Error opening session : ", and the MIB target, collections and
        // client id are then never set up.
        this.applet = applet;
        api = new SnmpAPI();
        api.start();
        session = new SnmpSession(api);
        try
        {
            if(applet == null)
                session.open();
            else
                session.open(applet);
        }
        catch(SnmpException e)
        {
            throw new Exception("Error opening session : " + e.getMessage());
        }
        catch(Exception ee)
        {
            throw new Exception("Error opening session : " + ee.getMessage());
        }
        // On a new instance dummyTarget and mibOps are still null, so both are always created
        // here. The checks matter only for code paths that may have cleared them.
        if(dummyTarget == null)
        {
            if(applet == null)
            {
                dummyTarget = new SnmpTarget();
            }
            else
            {
                dummyTarget = new SnmpTarget(applet);
            }
        }
        if(mibOps == null)
        {
            mibOps = dummyTarget.getMibOperations();
        }
        // Per-instance collections: at most one callback listener, the names of the loaded MIBs,
        // and pending request Properties.
        mscallbacklistener = new MiniVector();
        mibVector = new MiniVector();
        propTable = new Hashtable();
        // Registers this provider as a client of the main session. The returned id is stamped on
        // every PDU sent through the main session and is compared in callback to recognise this
        // provider's replies.
        asyncClientId = session.addSnmpClientWithID(this);
        // Turns on callback delivery for the main session; trap sessions and established sessions
        // are configured the same way, so all their replies reach callback.
        session.setCallbackthread(true);
    }

    /**
     * Set the debugging flag.
     */
    public void setDebug(boolean debug)
    {
        // Sets both the provider's own flag and the SnmpAPI debug flag, so library and provider
        // output are toggled together.
        DEBUG = debug;
        api.setDebug(debug);
    }

    /**
     * A null name is ignored. The name is removed from mibVector so a later load of the same name
     * is not skipped, and unloadMibModule is called even if the name was never recorded here.
     */
    public void unLoadMib(String mib)
    {
        if(mib == null)
            return;
        if(mibVector.contains(mib))
        {
            mibVector.removeElement(mib);
        }
        mibOps.unloadMibModule(mib);
    }

    /**
     * Splits the string on whitespace and loads each name. A run of tokens that opens with a token
     * beginning with a double quote and closes with a token ending with one is joined into a
     * single name, and the quotes are kept. For the input a.mib "My Mib.txt", the first token is
     * loaded as a.mib; the token "My is held; the token Mib.txt" closes the run, and the single
     * name "My Mib.txt" (quotes included) is loaded. An empty string loads nothing.
     */
    public void loadMibs( String mibs ) throws Exception
    {
        StringTokenizer st = new StringTokenizer(mibs);
        String mib = "";

        boolean started = false;
        boolean end = false;
        while ( st.hasMoreTokens() )
        {
        String token = st.nextToken();
         

        // An opening quote starts a new name and discards any text held from earlier tokens.
        if ( token.startsWith("\"") )
        {
            started = true;
            mib = "";
        }
        if( token.endsWith("\"") )
            end = true;
        if ( !started && !end )
            mib = token;
        // Open and close in the same run: a single quoted token such as "x" becomes the name "x"
        // with its quotes. For a closing token, the text held so far is joined to it with one
        // space and trimmed.
        if ( started && end )
        {
            mib = (mib + " " + token).trim();
            started = false;
            end = false;
        }
        // Still inside a quoted run: each middle token is appended after a space. The opening
        // token itself is appended with no space, because the held text was just reset to empty.
        if ( started )
            mib = mib + (token.startsWith("\"") ? "" : " ") + token;
        // Reached only for a closing-quote token seen with no open run, because the joined case
        // above has already cleared both flags. That token is appended to whatever name was held
        // from the previous token.
        if ( end )
        {
            mib = mib + ( " " + token );
            started = false;
            end = false;
        }
        // Tokens inside an open quoted run are only collected. A load happens after every unquoted
        // token or closed run, so a run that never closes is never loaded.
        if ( started && !end ) 
            continue;
        else 
            loadMibModule(mib);
        }
    }

    /**
     * Loads one MIB through dummyTarget and records its name only after loadMibs returns, so a
     * name whose load failed can be tried again. Null names and names already in mibVector return
     * at once. Every failure is printed under debug and rethrown as a plain Exception prefixed
     * "Load Mib: ".
     */
    private void loadMibModule( String mib )throws Exception
    {
        if(mib == null)
            return;
        if(mibVector.contains(mib))
            return;
        try
        {
            // dummyTarget is null only after close has released it; it is rebuilt here with the
            // stored applet, and mibOps is fetched only if it is still missing.
            if(dummyTarget == null)
            {
                dummyTarget = new SnmpTarget(applet);
            }
            if(mib != null)
            {
                if(mibOps == null)
                {
                    mibOps = dummyTarget.getMibOperations();
                }
                dummyTarget.loadMibs(mib);
                mibVector.addElement(mib);
            }
            return;
        }
        catch(FileNotFoundException fne)
        {
            debugPrint("Load Mib: " + fne.getMessage());
            throw new Exception("Load Mib: " + fne.getMessage());
        }
        catch(IOException ioe)
        {
            debugPrint("Load Mib: " + ioe.getMessage());
            throw new Exception("Load Mib: " + ioe.getMessage());
        }
        catch(MibException mibe)
        {
            debugPrint("Load Mib: " + mibe.getMessage());
            throw new Exception("Load Mib: " + mibe.getMessage());
        }
        catch(Exception e)
        {
            debugPrint("Load Mib: " + e.getMessage());
            throw new Exception("Load Mib: " + e.getMessage());
        }
    }

    /**
     * Receives the response pdu, converts it to a
     * ManagementServerResultEvent object and returns it.
     */
    public ManagementServerResultEvent receive(int reqid)
    {
        // Removing the Property both consumes the pending entry and decides where the reply is
        // read from. A Property with a non-empty session id is read from its established session.
        // With no Property (an unknown id, or one already taken by callback), the main session is
        // read. The same Property's result type then drives value conversion below.
        Property obj = ((Property)propTable.remove(new Integer(reqid)));
        SnmpPDU pdu = null;
        if ((obj != null) && (obj.getSessionId() != null) && !(obj.getSessionId().equals("")))
        {
            SnmpSession esession = (SnmpSession)establishSessionTable.get(obj.getSessionId());
            pdu = esession.receive(reqid);
        }
        else
           pdu = session.receive(reqid);
        // A null PDU from receive is reported as a timeout event with no values. A non-zero error
        // status gives an event carrying the library's error text and the status, again with no
        // values.
        if(pdu == null)
        {
            ManagementServerResultEvent msrevent = new ManagementServerResultEvent(reqid,null);
                msrevent.setErrString("Failed. Request Timed out.");
                return msrevent;
        }
        else if(pdu.getErrstat() != 0)
        {
            ManagementServerResultEvent msrevent = new ManagementServerResultEvent(reqid,null);
            msrevent.setErrString(pdu.getError());
            msrevent.setErrStat((byte)pdu.getErrstat());
            return msrevent;
        }
        else
        {
        String temperr = null;      
        // One result slot for each variable binding, filled in the order the bindings appear in
        // the PDU.
        Object vars[] = new Object[pdu.getVariableBindings().size()]; 

        // For version 0 replies, per-binding error indexes are not examined; only the other
        // versions collect the per-binding error text below.
        if (pdu.getVersion() == 0)
        {
            int j = 0;
            Enumeration e = pdu.getVariableBindings().elements();          
            while (e.hasMoreElements())
            {
            SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
            SnmpVar var = varbind.getVariable();
            // Conversion rule, repeated in syncSend and callback. RESULT_STRING with mibOps gives
            // the MIB-formatted string. RESULT_USERTYPE gives the raw value object when no MIB
            // module is loaded or the leaf syntax is enumerated, and otherwise the MIB string.
            // RESULT_STRING without mibOps gives SnmpVar.toString. Every other case gives the raw
            // value object, including when no Property was found.
            if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(mibOps != null && obj != null && obj.getResultType() == SnmpProperty.RESULT_USERTYPE)
            {
                LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                {
                    vars[j++] = var.getVarObject();
                }
                else 
                    vars[j++]= mibOps.toString(var,varbind.getObjectID());
            } 
            else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]=var.toString();
            }
            else
            {
                vars[j++]=var.getVarObject();
            }
            }
        }
        else
        {
            int j = 0;
            Enumeration e = pdu.getVariableBindings().elements();
            while (e.hasMoreElements())
            {
            int err = 0;
            SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
            // A non-zero per-binding error index produces an error line naming the binding. Each
            // such binding overwrites temperr, so only the last one's text reaches the event,
            // while all values are still returned.
            if( (err = varbind.getErrindex()) != 0)
            {
            temperr = "Error: " +
            SnmpException.exceptionString((byte)err).toString() +
            "\n" + varbind.toTagString();
            }
            SnmpVar var = varbind.getVariable();
            if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(mibOps != null && obj != null && obj.getResultType() == SnmpProperty.RESULT_USERTYPE)
            {
                LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                {
                    vars[j++] = var.getVarObject();
                }
                else 
                    vars[j++]= mibOps.toString(var,varbind.getObjectID());
            } 
            else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]=var.toString();
            }
            else
            {
                vars[j++]=var.getVarObject();
            }
            }
        }

        // Every binding's value is returned even when a per-binding error was seen; the error text
        // is attached alongside, so callers must check both.
        ManagementServerResultEvent msrevent = new ManagementServerResultEvent(reqid, vars);
        if(temperr != null)
        {
        msrevent.setErrString(temperr);
        if (pdu.getErrstat() != 0 ) 
            msrevent.setErrStat((byte)pdu.getErrstat());

        }
        return msrevent;
        }     
    }

    /**
     * Combines all the properties to form a SNMP pdu and sends the request.
     * Returns the request identifier.
     */
    public int send(Property obj) throws Exception 
    {
        // A Property that already carries a protocol PDU (for example one built with
        // getProtocolPDU) is reused, and only its request id is refreshed; otherwise a new PDU is
        // built. The Property's request id therefore becomes the key under which the reply is
        // matched.
        SnmpPDU pdu = null;
        if(obj.getProtocolPDU() == null)
        {
            pdu = setProperties(obj);
        }
        else
        {
            pdu = (SnmpPDU)obj.getProtocolPDU();
            pdu.setReqid(obj.getRequestID());
        }
        if(pdu == null)
        {
            debugPrint("Property returns a null PDU");
            throw new Exception("Unable to construct request PDU");
        }

        // The table is keyed by the PDU's own request id, which is the id receive and callback get
        // back for the reply.
        Integer reqID = new Integer(pdu.getReqid());
        int reqid = -1;
        try
        {
            if ((obj.getSessionId() != null) && !(obj.getSessionId().equals("")))
            {
                // The session id must be a key returned by establishSession and not yet
                // terminated. That session's client id is stamped on the PDU so the reply comes
                // back to this provider through that session.
                int aid = ((Integer)establishClientIDs.get(obj.getSessionId())).intValue();
                pdu.setClientID(aid);
                SnmpSession esession = (SnmpSession)establishSessionTable.get(obj.getSessionId());
                // The Property is stored before the PDU is sent, so a reply delivered on the
                // callback thread right away still finds it.
                propTable.put(reqID, obj);
                reqid = esession.send(pdu);
            }
            else
            {
                pdu.setClientID(asyncClientId);

                propTable.put(reqID, obj);
                reqid = session.send(pdu);
            }
            // A return value of -1 means nothing was queued, so the pending entry is dropped and
            // -1 is passed back to the caller.
            if(reqid == -1)
                propTable.remove(reqID);
        }
        catch(SnmpException e)
        {
            propTable.remove(reqID);
            // The pending entry is always removed on an SnmpException. The exception is rethrown
            // as "Send Request Failed" unless its text contains java.io.IOException after the
            // first character; in that case it is only logged and -1 is returned.
            if(e.toString().indexOf("java.io.IOException") <= 0)
            {
                throw new Exception("Send Request Failed : " + e.getMessage());
            }
            else
            {
                System.err.println(" Caught IO Exce ="+e);
                debugPrint("Send Request Failed : " + e.getMessage());
            }
        }
        return(reqid);
    }

    /**
     * Sets the properties to the model instance.
     */
    private void setProperties(Property obj,MsSnmpTableModel model) throws Exception
    {
        // Copies a Property onto a table model before a table request. Timeout and retries are
        // copied always; max repetitions, varbind count, attempt-complete, maximum rows and
        // retrieval mode are copied only when set. Number parse failures become Exceptions with a
        // descriptive prefix, except the varbind count, whose NumberFormatException propagates
        // unchanged. syncSend turns any of these into a NOSUCCESS event.
        SnmpProperty p = (SnmpProperty)obj;

        model.setTimeoutInMilliSec(obj.getTimeout());

        model.setRetries(obj.getRetries());

        String maxRep = null;
        if((maxRep = p.getUserProperty("MAXREPETITIONS")) != null )
        {
            try
            {
                model.setMaxRepetitions(Integer.parseInt(maxRep));
            }
            catch(NumberFormatException exp)
            {
                throw new Exception("Error setting MaxRepetitions : " + exp.getMessage());
            }
        }
        String varcount = p.getVarBindCount();
        if((varcount != null) && (!varcount.equals("")))
        {
            model.setVarBindCount(Integer.parseInt(varcount));
        }
        // The attempt-complete string is parsed with Boolean, so only "true" in any letter case
        // enables it, and the model flag is never set to false here.
        boolean attemptComplete = new Boolean(p.getAttemptComplete()).booleanValue();
        if(attemptComplete)
        {
            model.setAttemptComplete(attemptComplete);
        }
        String maxNumRows = null;
        if((maxNumRows = p.getUserProperty("MAXNUMROWS")) != null)
        {
            try
            {
                model.setMaxNumRows(Integer.parseInt(maxNumRows));
            }
            catch(NumberFormatException nf)
            {
                throw new Exception("Error setting MaxNumRows : " + nf.getMessage());
            }

        }

        String retrievalMode = null;
        if((retrievalMode = p.getUserProperty("RETRIEVALMODE")) != null)
        {
            model.setRetrievalMode(new Boolean(retrievalMode).booleanValue());
        }

        // MIBs named by the Property are loaded only the first time that Property is used with a
        // model. A load failure is only printed under debug, and the Property is still marked
        // initialised, so it is not retried on later calls.
        if(p.isInitialized() == false)
        {
            String mib = ((SnmpProperty)obj).getMibsToBeLoaded();
            if((mib != null) && (!mib.equals("")))
            {
                try
                {
                    loadMibs(mib);
                }
                catch(Exception e)
                {
                    debugPrint("Mib Loading Failed : " + e.getMessage());
                }
            }
            p.setInitialized(true);
        }
        model.setTargetHost(p.getTargetHost());
        model.setCommunity(p.getCommunity());
        model.setWriteCommunity(p.getWriteCommunity());
        // Version strings map "v1" to 0, "v2c" to 1 and "v3" to 3 with USM settings. Any other
        // string leaves the model's default version.
        String v = p.getVersion();
        if(v.equals("v1"))
                model.setSnmpVersion(0);
        else if(v.equals("v2c"))
                model.setSnmpVersion(1);
        else if(v.equals("v3"))
        {
            // In the v3 case the main session's remote port is also changed, even for Properties
            // that name an established session, and the change stays for later requests on the
            // main session.
            model.setSecurityModel(3);
            model.setSnmpVersion(3);
            model.setUserName(p.getUserName());
            model.setContextName(p.getContextName());
            model.setContextID(p.getContextID());
            try
            {
                if(!p.getTargetPort().equals(""))
                {
                    session.setRemotePort(Integer.parseInt(p.getTargetPort()));
                }
            }
            catch(Exception session_ex)
            {
                throw new Exception(session_ex.getMessage());
            }
            // Any protocol other than the exact strings MD5 or SHA leaves code 20 (per the note
            // below), so "md5" in lower case means no authentication.
            String authpro = p.getAuthProtocol();
            // 20: no authentication, 21: MD5, 22: SHA
            int auth = 20;

            if(authpro.equals("MD5"))
                auth = 21;
            else if(authpro.equals("SHA"))
                auth = 22;

            model.setPrincipal(p.getUserName());
            model.setAuthProtocol(auth);
            model.setAuthPassword(p.getAuthPassword());
            model.setPrivPassword(p.getPrivPassword());
            
        }
        try
        {
            if(!p.getTargetPort().equals(""))
                model.setTargetPort(Integer.parseInt(p.getTargetPort()));
        }
        catch(NumberFormatException nfe)
        {
            throw new Exception("Error setting port : " + nfe.getMessage());
        }
        // The display hint setting is applied to the shared mibOps, so it stays in force for every
        // later conversion on this provider until another Property changes it.
        if(mibOps != null)
        {
            String displayHint = null;

            if((displayHint = p.getUserProperty("DISPLAYHINT")) != null)
            {
                mibOps.enableDisplayHint(new Boolean(displayHint).booleanValue());
            }
        }
    }

    /**
     * Sets the properties to the PDU instance.
     */
    private SnmpPDU setProperties(Property objArg) throws Exception 
    {
        // Builds a request PDU from a Property. It sets session timing, target, version and
        // security, chooses the command from the operation type, loads the named MIBs, expands
        // OIDs with any index, and adds one binding per OID: a typed value for writes, a null
        // value otherwise. Table walks that have a table OID, group sends and combineSend get the
        // PDU without bindings, because their callers add the bindings themselves.
        SnmpProperty p = (SnmpProperty) objArg;
        SnmpPDU pdu = new SnmpPDU();

        // The inter-packet delay is a setting on the session itself, so it is applied to whichever
        // session will carry this request and stays in force for later requests on that session.
        // It is skipped for applets, and a non-numeric delay becomes an Exception.
        if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
        {
            SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId());
            try
            {
                if((p.getInterPacketDelay() != null) && (!p.getInterPacketDelay().equals("")) && (applet == null))
                {
                    esession.setTimeToWait(Integer.parseInt(p.getInterPacketDelay()));
                }
            }
            catch(NumberFormatException nx)
            {
                throw new Exception("Error setting InterPacket Delay: " + nx.getMessage());
            }                  
        }
        else
        {
            try
            {
                if((p.getInterPacketDelay() != null) && (!p.getInterPacketDelay().equals("")) && (applet == null))
                {
                    session.setTimeToWait(Integer.parseInt(p.getInterPacketDelay()));
                }
            }
            catch(NumberFormatException nx)
            {
                throw new Exception("Error setting InterPacket Delay: " + nx.getMessage());
            }
        }

        // An empty port string leaves the PDU's default remote port; any other value must parse as
        // an integer.
        pdu.setRemoteHost(p.getTargetHost());
        try
        {
            if(!p.getTargetPort().equals(""))
                pdu.setRemotePort(Integer.parseInt(p.getTargetPort()));
        }
        catch(NumberFormatException nfe)
        {
            throw new Exception("Error setting port : " + nfe.getMessage());
        }
        pdu.setTimeout(p.getTimeout());

        pdu.setRetries(p.getRetries());

        // v2c and v3 require max repetitions and non-repeaters strings that parse as integers; a
        // parse failure propagates as a NumberFormatException out of this method.
        String v = p.getVersion();
        if(v.equals("v1"))
        {
                pdu.setVersion(0);
        }
        else if(v.equals("v2c"))
        {
            pdu.setVersion(1);
            pdu.setMaxRepetitions(Integer.parseInt(p.getMaxRepetitions()));
            pdu.setNonRepeaters(Integer.parseInt(p.getNonRepeaters()));

        }
        else if(v.equals("v3"))
        {
            pdu.setSecurityModel(3);
            pdu.setVersion(3);
            pdu.setMaxRepetitions(Integer.parseInt(p.getMaxRepetitions()));
            pdu.setNonRepeaters(Integer.parseInt(p.getNonRepeaters()));
            ((Snmp3Message)pdu.getMsg()).setMsgID(p.getRequestID());
            pdu.setUserName(p.getUserName().getBytes());
            pdu.setContextName(p.getContextName().getBytes());
            pdu.setContextID(p.getContextID().getBytes());
            // The v3 remote port is also written to the session that will carry the request,
            // because USM setup below reads the port back from that session.
            if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
            {
                SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId());
                try
                {
                    if(!p.getTargetPort().equals(""))
                    {
                        esession.setRemotePort(Integer.parseInt(p.getTargetPort()));
                    }
                }
                catch(Exception session_ex)
                {
                    throw new Exception("Error setting port : " + session_ex.getMessage());
                }
            }
            else        
            {
                try
                {
                    if(!p.getTargetPort().equals(""))
                    {
                        session.setRemotePort(Integer.parseInt(p.getTargetPort()));
                    }
                }
                catch(Exception session_ex)
                {
                    throw new Exception("Error setting port : " + session_ex.getMessage());
                }
            }
            String authpro = p.getAuthProtocol();
            // 20: no authentication, 21: MD5, 22: SHA
            int auth = 20;

            if(authpro.equals("MD5"))
                auth = 21;
            else if(authpro.equals("SHA"))
                auth = 22;
            // When an auth password is given, the protocol must be SHA or MD5; otherwise building
            // fails. Code 20 can therefore only be used when the password is null.
            if((p.getAuthPassword() != null) && 
                        !(p.getAuthProtocol().equals("SHA")) && !(p.getAuthProtocol().equals("MD5")))
            {
                throw new Exception("Error in AuthProtocol : " + p.getAuthProtocol());
            }
            // JDBC parameters for the v3 database are set on this provider's API only while the
            // static counter is zero. On failure the flag is switched off and the error is only
            // printed; the counter stays zero, so the next v3 request tries again.
            if(new Boolean(p.getV3DatabaseFlag()).booleanValue() && (database == 0))
            {
                try
                {
                    this.api.setV3DatabaseFlag(true);
                    this.api.initJdbcParams(p.DriverName,p.URL,p.DBUserName,p.DBPassword);
                    database++;
                }
                catch(Exception exce)
                {
                    this.api.setV3DatabaseFlag(false);
                    System.err.println("Error in Setting JDBC Params :"+exce);
                }
            }
            // A configured v3 table takes precedence. Otherwise USM parameters are initialised for
            // the target on the session that will carry the request, using the port just written
            // to it.
            if(p.getV3ConfigTable() !=null && p.getV3ConfigTable().length()>0)
            {
                this.api.setV3ConfigTable(p.getV3ConfigTable());
            }
            else if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
            {
                SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId()); 
                USMUtils.init_v3_parameters( p.getUserName(), auth, p.getAuthPassword(),
                        p.getPrivPassword(),p.getTargetHost(),esession.getRemotePort(),esession);   
            }
            else
            {
                USMUtils.init_v3_parameters( p.getUserName(), auth, p.getAuthPassword(),
                        p.getPrivPassword(),p.getTargetHost(),session.getRemotePort(),session);
            }
        }

        // A blank or missing write community falls back to the read community.
        pdu.setCommunity(p.getCommunity());
        if(p.getWriteCommunity()==null || p.getWriteCommunity().trim().equals(""))
            pdu.setWriteCommunity(p.getCommunity());
        else 
            pdu.setWriteCommunity(p.getWriteCommunity());        
        // Operation types OP_READ, 5, 6 and OP_WRITE each pick a command byte. Any other type,
        // such as the table types 7, 8 and 9, leaves the PDU's default command, which syncSend
        // overwrites for type 9.
        int op_type = p.getOperationType();

        if (op_type == Property.OP_READ)
        {
            pdu.setCommand((byte) -96);
        }
        else if(op_type == 5)
        {
            pdu.setCommand((byte) -95);
        }
        else if(op_type == 6)
        {
            pdu.setCommand((byte) -91);
        }
        else if( op_type == Property.OP_WRITE)
        {
            pdu.setCommand((byte) -93);
        }

        pdu.setReqid(p.getRequestID());

        // MIBs are requested on every build. loadMibModule skips names already loaded, so repeats
        // cost little, but here, unlike in the table-model path, a load failure aborts the build.
        String mib = p.getMibsToBeLoaded();
        if ( (mib != null) && (!mib.equals("")))
        {
            loadMibs(mib);
        }
        String oids[] = null;
        String oids1[] = null;
        // The OID list must be non-null and non-empty, and its first entry non-null; otherwise
        // building fails with "OID not specified".
        if(p.getObjectIDList() == null)
        {
            throw new Exception("OID not specified");
        }
        else if((p.getObjectIDList().length == 0) || (p.getObjectIDList()[0] == null))
        {
            throw new Exception("OID not specified");  
        }
        oids = new String[p.getObjectIDList().length];
        oids1 = p.getObjectIDList();
        String indexValue = p.getIndex();
        String encodeOID = null;
        // With a non-empty index, each OID gets that index as a suffix. For example {ifDescr,
        // ifType} with index 3 become ifDescr.3 and ifType.3. When the user property EncodeValue
        // is "true", the index is encoded once against the first OID's row indexes, and that
        // encoded suffix is reused for every OID.
        if((indexValue != null) && !(indexValue.equals("")))
        {
            for(int i=0;i<oids.length;i++)
            {
               String encodeValue = p.getUserProperty("EncodeValue");
               if ((encodeValue != null) && (encodeValue.equals("true")))
               {
                   if(i == 0)
                   {
                       encodeOID = getEncodedValue(mibOps,oids1[i],indexValue);
                   }
                   oids[i] = oids1[i] + "." + encodeOID;
               }
               else
                   oids[i] = oids1[i] + "." + indexValue;
            }
        }
        else
        {
            for(int i=0;i<oids.length;i++) oids[i] = oids1[i];
        }
        if(mibOps != null)
        {
            String displayHint = null;
            if((displayHint = p.getUserProperty("DISPLAYHINT")) != null )
            {
                mibOps.enableDisplayHint(new Boolean(displayHint).booleanValue());
            }
        }
        // Properties marked for group sending get a PDU with all settings but no variable
        // bindings.
        if( (oids == null) || (oids.length == 0) || p.getSendPDUByGroup())
        {
            return pdu;
        }
        SnmpOID oidList[] = new SnmpOID[oids.length];
        byte[] datatypes = p.getWriteTypes();
        String[] values = p.getWriteValues();

        // The unload name must be non-null. The unload runs after this call's MIB load, so naming
        // the same MIB in both leaves it unloaded.
        String un_mib = p.getMibToBeUnLoaded();
        if(!un_mib.equals(""))
        {
            unLoadMib(un_mib);
        }
        // With mibOps, every OID must resolve to an OID with a value; otherwise building fails
        // naming that OID. Without mibOps, the strings are parsed directly as SnmpOID.
        if(mibOps != null)
        {
            for (int i = 0; i < oids.length; i++)
            {
                oidList[i] = mibOps.getSnmpOID(oids[i]);
                if ((oidList[i] == null) || (oidList[i].toValue() == null))
                    throw new Exception("Invalid OID argument : " + oids[i]);
            }
        }
        else
        {
        for(int i=0;i<oids.length;i++)
        {
            oidList[i] = new SnmpOID(oids[i]);
        }
        }
        for( int i = 0 ; i < oids.length ; i++)
        {
            // For writes without data types, each value string is converted using the syntax of
            // the OID's MIB node, so the node must be loaded and must be a leaf. With data types,
            // values[i] and datatypes[i] are used for each OID, so both arrays need at least as
            // many entries as there are OIDs.
            if (op_type == Property.OP_WRITE)
            {
                if ((mibOps != null) && (datatypes == null))
                {
                    MibNode node = mibOps.getMibNode(oidList[i]);
                    if(node == null)
                        throw new Exception("Failed. MIB node unavailable for OID " + oids[i] + ". Load the specific MIB.");
                    if (node.getSyntax() == null)
                        throw new Exception("Failed. OID not a leaf node." + oids[i]);
                    SnmpVarBind varbind = null;
                    try
                    {
                        SnmpVar var = node.getSyntax().createVariable(values[i]);
                        varbind = new SnmpVarBind(oidList[i], var);
                    }
                    catch(SnmpException ex)
                    {
                        throw new Exception("Error creating variable. " + ex.getMessage());
                    }
                    pdu.addVariableBinding(varbind);
                }
                else if(datatypes != null)
                {
                    if(op_type == Property.OP_WRITE)
                    {
                        SnmpVarBind varbind = null;
                        try
                        {
                            SnmpVar var = SnmpVar.createVariable(values[i], datatypes[i]);
                            if(var == null)
                            {
                                throw new SnmpException("Invalid Data Type for oid" + oidList[i]);
                            }
                            varbind = new SnmpVarBind(oidList[i], var);
                        }
                        catch(SnmpException se)
                        {
                            throw new Exception("Error in creating variable. " + se.getMessage());
                        }
                        pdu.addVariableBinding(varbind);
                    }
                    else
                    {
                        pdu.addNull(oidList[i]);
                    }
                }
                else
                {
                    // With neither MIBs nor data types, the binding is left out and only a message
                    // is printed, so the PDU is returned with fewer bindings than OIDs.
                    System.err.println("Error: Load Mibs or set Data Type.");
                }
            }
            else
            {
                // A type 9 table walk with a table OID returns before adding bindings, because
                // syncSend adds the readable columns itself. The combinesend flag, set only inside
                // combineSend, stops here the same way at the first OID.
                if(op_type == 9)
                {
                    if(p.getTableOID() != null && p.getTableOID().length()!=0)
                    {
                        return pdu;
                    }
                }
                if(combinesend)
                    return pdu;
                pdu.addNull(oidList[i]);
            }
        }
        return pdu;
    }

    /**
     * Splits a table's columns by MIB access. The table node is taken from the first loaded module
     * that defines it rather than importing it; the entry node is the table OID plus ".1". The
     * result holds: [0] readable column names that are not external indices; [1] dotted OID
     * strings of the other columns; [2] the positions of those other columns in the column order;
     * and [3] the table's items, only when no readable column remains. Slot 4 stays null.
     */
    Object[] getTableItems(String tableOID, String[] oidlist)
    throws DataException
    {
        Vector externalIndices = null, columns = null;
        Vector nodes = null;
        MibModule mod = null;
        MibNode tableNode = null;   
        Vector cnam = new Vector();
        String[] list = oidlist;
        

        // If no module defines the table, mod ends as the last module enumerated and tableNode
        // stays null. An unresolved entry OID is reported first as an invalid table OID; otherwise
        // the missing table node is reported.
        Enumeration en = mibOps.getMibModules();
        while (en.hasMoreElements())
        {
            mod = (MibModule)en.nextElement();
            tableNode = mod.getMibNode(tableOID);
            if( tableNode != null && !(tableNode.isImportedNode()) )
            {
                break;
            }
        }
        SnmpOID entryOID = mibOps.getSnmpOID( tableOID + ".1" );
        MibNode entryNode = null;
        if ( entryOID != null )
        {
            entryNode = mibOps.getMibNode(entryOID);
        }
        if ( entryNode == null )
        {
            throw new DataException("Error: Invalid Table OID: "+tableOID);
        }
        if ( tableNode == null )
        {
            throw new DataException("Error: MIB node unavailable for OID.  "
                    +tableOID);
        }
        externalIndices = entryNode.getExternalIndices();

        // A null list means all the table's items in MIB order; otherwise the caller's column
        // names are used in the given order.
        if( list == null )
        {
            columns = tableNode.getTableItems();
        }
        else
        {
            columns = new Vector();
            for(int i =0; i < list.length; i++)
            {
                columns.addElement(list[i]);
            }
        }

        if ( columns == null || columns.size() == 0 )
        {
            throw new DataException("Error: Invalid Table OID: "+tableOID);
        }

        // Each column is looked up in the same module as the table, and the node list runs
        // parallel to the working copy of the names.
        Vector nodesFromModule = new Vector();
        Vector dummyColumns = new Vector();
        for( int i =0; i < columns.size(); i++  )
        {
            dummyColumns.addElement(columns.elementAt(i));
            nodesFromModule.addElement(mod.getMibNode((String)columns.elementAt(i)));
        }
        nodes = (Vector)nodesFromModule.clone();
        nodesFromModule = null;

        Vector position = new Vector();
        int k=0;
        columns.removeAllElements();
        // Consumes the names from the front while k counts positions in the original order. For
        // example, columns A (not accessible), B and C (both readable) give access [B, C], others
        // [oid(A)] and positions [0]. If B were also an external index, the result would be access
        // [C], others [oid(A), oid(B)] and positions [0, 1].
        while( dummyColumns.size() > 0 )
        {       
            MibNode firstNode = (MibNode)nodes.elementAt(k);
            // columns with a readable access value
            if( (firstNode.getAccess()== MibNode.READ_ONLY) ||
                        (firstNode.getAccess()== MibNode.READ_WRITE) ||
                        (firstNode.getAccess()== MibNode.READ_CREATE) )
            {
                columns.addElement(dummyColumns.elementAt(0));//columns
                if ( externalIndices != null )
                {
                    for(int i =0; i < externalIndices.size(); i++)
                    {
                        if( externalIndices.elementAt(i).toString().equals( firstNode.toString()) )
                        { 
                            cnam.addElement(mibOps.getSnmpOID((String)dummyColumns.elementAt(0)).toString());
                            position.addElement(new Integer(k));
                            columns.removeElement(dummyColumns.elementAt(0));
                        }
                    }
                }
                dummyColumns.removeElementAt(0);//dummy       
            }
            else
            {
                cnam.addElement(mibOps.getSnmpOID((String)dummyColumns.elementAt(0)).toString());
                position.addElement(new Integer(k));
                dummyColumns.removeElementAt(0);
            }
            k++;
        }
        Object[] obj = new Object[5];
        obj[0] = columns;//only access
        obj[1] = cnam;//no access
        obj[2] = position; //position
    if( columns.size() == 0 )
        obj[3] = tableNode.getTableItems();

    return obj;
    }

    /**
     * Synchronously sends the request to the server. Returns
     * ManagementServerResultEvent.
     */
    public ManagementServerResultEvent syncSend(Property obj) throws Exception
    {
        // Blocking request entry point. Types 7 and 8 return a configured table model. Type 9
        // walks a table or subtree with repeated requests and returns rows. All other types send
        // once: as chunked partial sets, through getCompletePDU, or with one syncSend. Then v3
        // report OIDs are checked, a failed non-write is retried without its failing bindings, and
        // values are converted. Expected failures come back as NOSUCCESS events; other exceptions
        // are rethrown with a prefix.
        ManagementServerResultEvent msre = new ManagementServerResultEvent();
        SnmpPDU pdu = null;
        // A v3 reply whose first binding has one of these OIDs is reported as the matching error
        // instead of being returned as values.
        String UNSUPP_SEC_LEVEL_OID = ".1.3.6.1.6.3.15.1.1.1.0";
        String NOT_TIME_WINDOWS_OID = ".1.3.6.1.6.3.15.1.1.2.0";
        String UKN_USERNAMES_OID = ".1.3.6.1.6.3.15.1.1.3.0";
        String UKN_ENGINEID_OID = ".1.3.6.1.6.3.15.1.1.4.0";
        String WRONG_DIGEST_OID = ".1.3.6.1.6.3.15.1.1.5.0";
        String DECRYPT_ERROR_OID = ".1.3.6.1.6.3.15.1.1.6.0";
        SnmpProperty p = (SnmpProperty) obj;
        try
        {
            int op_type = obj.getOperationType();
            // Table types 7 and 8 return the MsSnmpTableModel itself as the result, with its
            // values still held in the model; no PDU is built or sent here. A failure while
            // copying properties or setting the table OID becomes a NOSUCCESS event.
            if (op_type == 7 ||
                op_type == 8)
            {
                String[] oids = p.getObjectIDList();
                MsSnmpTableModel model = new MsSnmpTableModel(applet);
                model.setDebug(DEBUG);
                try
                {
                    setProperties(obj,model);
                }
                catch(Exception e)
                {
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    msre.setErrString(e.getMessage());
                    return msre;
                }
                try
                {
                    model.setTableOIDWoStart(p.getTableOID());
                }
                catch(Exception e)
                {
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    msre.setErrString(e.getMessage());
                    return msre;
                }
                // Polling is started only when no column list is given or the first column equals
                // the table OID; otherwise the model is just given the column OIDs.
                if ((oids == null) || (oids.length == 0) || (oids[0].equals(p.getTableOID())))
                {
                    model.startPolling();
                }
                else
                {
                    model.setObjectIDList(oids);
                }
                msre.setResult(model);
                
                return msre;
            }
            else if(op_type == 9)
            {
            // Table walk. responseCount counts rows collected so far: an error on the first
            // response fails the call, while an error on a later response ends the walk and keeps
            // the rows already gathered.
            int responseCount = 0;
            Vector access=null;
            Vector noaccess=null;
            Vector position =null; 
   
            try
            {
                if(obj.getProtocolPDU() == null)
                {
                    pdu = setProperties(obj);
                }
                else
                {
                    pdu = (SnmpPDU)obj.getProtocolPDU();
                    pdu.setReqid(obj.getRequestID());
                }
            }
            catch(Exception sp)
            {
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString(sp.getMessage());
                return msre;
            }
            if(pdu == null)
            {
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString("Unable to construct request PDU");
                return msre;
            }

            Object[] col=null;
            //Get table name and column names from MIB
            boolean loadFlag = false;
            // The walk needs at least one loaded MIB module, because columns and index values are
            // worked out from MIB nodes.
            if(mibOps != null)
            {
                Enumeration mibModuleNames = mibOps.getMibModuleNames();
                if(mibModuleNames.hasMoreElements())
                {
                    loadFlag = true;  
                }
            }
            if(!loadFlag)
            {
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString("MIB not loaded");
                return msre;
            }

            // With a table OID, one binding is added for each readable column, with the index
            // appended when one is given. If no readable column remains, the last of the table's
            // items from getTableItems is added as the single binding. Without a table OID, the
            // bindings built by setProperties are walked as given.
            if(p.getTableOID() != null && p.getTableOID().length()!=0)
            {
                if(p.getObjectIDList() == null || p.getObjectIDList().length == 0 || p.getObjectIDList()[0].equals(p.getTableOID()))
                {
                    col = getTableItems(p.getTableOID(),null);
                    access = (Vector)col[0];
                    noaccess = (Vector)col[1];
                    position = (Vector)col[2];
                }
                else
                {
                    col = getTableItems(p.getTableOID(),p.getObjectIDList());
                    access = (Vector)col[0];
                    noaccess = (Vector)col[1];
                    position = (Vector)col[2];
                }
                SnmpOID oidList[] = new SnmpOID[access.size()];
                if(access.size() == 0)
                {
                    Vector nil = (Vector)col[3];
                    pdu.addNull(mibOps.getSnmpOID((String)nil.elementAt(nil.size()-1))); 
                }
                for(int j=0;j<access.size();j++)
                {
                    if((p.getIndex() == null) || (p.getIndex().toString().equals("")))
                    {
                        oidList[j] = mibOps.getSnmpOID((String)access.elementAt(j));
                        pdu.addNull(oidList[j]);
                    }
                    else
                    {
                        oidList[j] = mibOps.getSnmpOID(access.elementAt(j) + "." + p.getIndex());
                        pdu.addNull(oidList[j]);
                    }
                }
            }
            // The walk uses the command byte that setProperties assigns to operation type 5, on
            // the first request and again on every later step.
            pdu.setCommand((byte) -95);
            SnmpOID objID = pdu.getObjectID(0);
            if(objID == null)
            {
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString("OID is null");
                return msre;
            }

            // rootoid comes from the first binding and decides when the walk ends. rootOids keeps
            // every binding's starting OID, so a column that runs past its own subtree is blanked
            // while the others continue.
            int rootoid[] = (int[])objID.toValue();
            Vector vec = new Vector();
            int e=0;
            SnmpOID[] rootOids= new SnmpOID[pdu.getVariableBindings().size()];
            for(e=0;e<pdu.getVariableBindings().size();e++)
            {
                rootOids[e]=pdu.getObjectID(e);
            }
    
        // Each response PDU is sent again as the next request, so the OIDs it returned become the
        // starting points of the next step. The loop ends when the first OID leaves its subtree,
        // on an error after the first row, or on a per-binding error in the first response.
        while(true)
        {
            try
            {
                // With attempt-complete set, every step goes through getCompletePDU; otherwise it
                // is one syncSend on the established or main session.
                if((new Boolean(p.getAttemptComplete())).booleanValue())
                {
                    pdu = getCompletePDU(pdu,p);
                }
                else
                {
                    if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
                    {
                        SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId());
                        pdu = esession.syncSend(pdu);
                    }
                    else
                        pdu = session.syncSend(pdu);
                }
            }
            catch(SnmpException e1)
            {
                debugPrint("Error Sending PDU. " + e1.getMessage());
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString("Error Sending PDU. " + e1.getMessage());
                return msre;
            }
            if(pdu == null)
            {
                debugPrint("Request timed out.");
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString("Timed Out");
                return msre;
            }
            // The same v3 report check as the plain request path, applied to each step of the
            // walk.
            if(pdu.getVersion() == 3)
            {
                String firstOID = pdu.getObjectID(0).toString();
                if (firstOID.equals(UNSUPP_SEC_LEVEL_OID))
                {
                    msre.setErrString("Unsupported Security Level Error");
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    return msre;
                }
                else if (firstOID.equals(NOT_TIME_WINDOWS_OID))
                {
                    msre.setErrString("Not In Time Windows Error");
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    return msre;
                }
                else if (firstOID.equals(UKN_USERNAMES_OID))
                {
                    msre.setErrString("Unknown User Names Error");
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    return msre;
                }
                else if (firstOID.equals(WRONG_DIGEST_OID))
                {
                    msre.setErrString("Wrong Digest Error");
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    return msre;
                }
                else  if (firstOID.equals(DECRYPT_ERROR_OID))
                {
                    msre.setErrString("Decryption Error");
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    return msre;
                }
            }
            // An error status on the first step fails the call with the library's text for that
            // status; on any later step it simply ends the walk.
            if( pdu.getErrstat() != 0 )
            {
            if(responseCount == 0)
            {
                debugPrint(pdu.getError());
                msre.setErrString(getErrorString((byte)pdu.getErrstat()));
                msre.setErrStat((byte)pdu.getErrstat());
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
            else
                break;
            }
            // Only the first binding decides whether the walk has left the subtree.
            if(!isInSubTree(rootoid,pdu))
            {
                break;
            }
            else
            {

                Object rowValues[] = new Object[pdu.getVariableBindings().size()];
                Object indexValues[] = null;
                Object fullRow[]=null;
                int[] count = null;
                int a =0;
                int k=0;

                // Without a table OID, no index or full-row arrays are built, and each row is just
                // the converted values.
                if(p.getTableOID() == null || p.getTableOID().length()==0);
                else
                {
                    // The arrays are sized by the non-readable and index columns. count copies
                    // their positions, which getTableItems recorded in increasing order.
                    indexValues = new Object [noaccess.size()];
                    fullRow = new Object [access.size()+noaccess.size()];
                    count = new int[noaccess.size()];
                    for(int i=0;i<noaccess.size();i++)
                    {
                        count[i]=(Integer)position.elementAt(i);
                    }
                }
                // Blank out the varbinds that have left the requested subtree.
                SnmpVarBind varbind = null;
                int q = 0;
                int size1 = pdu.getVariableBindings().size();
                SnmpVarBind[] varbs1 = new SnmpVarBind[size1];
                SnmpOID oidList[] = new SnmpOID[size1];
                boolean varbError = false;
                Enumeration en = (pdu.getVariableBindings()).elements();
                while (en.hasMoreElements())
                {
                    varbs1[q] = (SnmpVarBind) en.nextElement();
                    // Per-binding errors are checked only in the first response. One there ends
                    // the walk before any row is stored, so an empty row list is returned as the
                    // result.
                    if (responseCount == 0)
                    {
                        if(varbs1[q].getErrindex() != 0)
                        {
                            varbError = true;
                            break;
                        }
                    }
                    oidList[q] = varbs1[q++].getObjectID();
                }
                if (varbError)
                    break;
                SnmpVar emptyVar = null;
                try
                {
                    // A value created with type code 4 and an empty string replaces bindings that
                    // left their column's subtree. If creation fails, those bindings get a null
                    // value and are skipped during conversion.
                    emptyVar = SnmpVar.createVariable("",(byte) 4);
                }
                catch (Exception envalid)
                {
                }
                // rootOids and the response bindings are matched by index, so the response is
                // expected to carry as many bindings as the first request.
                for (int i = 0; i < varbs1.length; i++)
                {
                    if (!isInSubTree (rootOids[i],oidList[i]))
                    {
                        varbs1[i].setVariable(emptyVar);
                    }
                }

                // Values use the same conversion rule as receive. Null variables are skipped
                // without advancing a, so the later slots of rowValues stay null.
                for(int i=0;i<varbs1.length;i++)
                {
                    varbind = varbs1[i];
                    SnmpVar var = varbind.getVariable();
                    if(var != null)
                    {
                        if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
                        {
                            rowValues[a++] = mibOps.toString(var,varbind.getObjectID());
                        }
                        else if(mibOps != null && obj != null
                                && obj.getResultType() == SnmpProperty.RESULT_USERTYPE)
                        {
                            LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                            if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                            {
                                rowValues[a++] = var.getVarObject();
                            }
                            else 
                                rowValues[a++] = mibOps.toString(var,varbind.getObjectID());
                        }
                        else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
                        {
                            rowValues[a++] = var.toString();
                        }
                        else
                        {
                            rowValues[a++] = var.getVarObject();
                        }
                    }
                }

                if(p.getTableOID() == null || p.getTableOID().length()==0);
                else
                {
                 // Index values are decoded from the instance suffix of the last binding in the
                 // row. Each index node whose OID matches a non-readable column adds one string,
                 // and a string index whose label contains "Address" is shown as an IP address.
                 SnmpOID roid = varbind.getObjectID();
                 MibNode node = mibOps.getMibNode(roid);

                 String inst = mibOps.getInstanceString(roid);
                 Vector indexNodes = node.getIndexes(mibOps);
                 Vector v = node.getSyntax().decodeInstanceString(inst,indexNodes);
                 SnmpOID oid = null;
                    if(noaccess.size() != 0)
                    {
                        for(int i=0;i<noaccess.size();i++)
                        {
                            for(int j=0;j<indexNodes.size();j++)
                            {
                                String indexLabel = ((MibNode)indexNodes.elementAt(j)).toString();
                                oid = mibOps.getSnmpOID(indexLabel);
                                if(noaccess.elementAt(i).toString().equals(oid.toString()))
                                {
                                    MibNode indexNode = ((MibNode)indexNodes.elementAt(j));
                                    SnmpVar var = (SnmpVar)v.elementAt(j);
                                    String str = mibOps.toString(var,mibOps.getSnmpOID(indexNode.getLabel()));
                                    if (var instanceof SnmpString && indexNode.getLabel().indexOf("Address") != -1)
                                    {
                                        str = new SnmpIpAddress (var.toBytes()).toString();
                                    }
                                    indexValues[k++] = str;
                                }
                            }
                        }
                    }

                    // Index values are merged back into column order using the recorded positions.
                    // For example positions [0], index values ["3"] and row values [a, b] give the
                    // full row ["3", a, b].
                    int nextIndex = 0;
                    int nextValue = 0;
                    for(int i=0;i<fullRow.length;i++)
                    {
                        if(count.length > nextIndex && count[nextIndex] == i)
                        {
                            fullRow[i] =  indexValues[nextIndex++];
                        }
                        else
                        {
                            fullRow[i] = rowValues[nextValue++];
                        }
                    }
                }

                if(p.getTableOID() == null || p.getTableOID().length()==0)
                {
                    vec.addElement(rowValues);
                }
                else
                {
                    vec.addElement(fullRow);
                }
                // The reused response PDU is given the command again and a request id of 0 before
                // the next step.
                responseCount++;
                pdu.setCommand((byte) -95);
                pdu.setReqid(0);
            }
        }
        msre.setResult(vec);
        return msre;
        }

        // Non-table path: the PDU is reused from the Property or built, the same way as in send.
        try
        {
            if(obj.getProtocolPDU() == null)
            {
                pdu = setProperties(obj);
            }
            else
            {
                pdu = (SnmpPDU)obj.getProtocolPDU();
                pdu.setReqid(obj.getRequestID());
            }
        }
        catch(Exception sp)
        {
            msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
            msre.setErrString(sp.getMessage());
            return msre;
        }

        if(pdu == null)
        {
            msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
            msre.setErrString("Unable to construct request PDU");
            return msre;
        }
        SnmpPDU rpdu = null;
        // A partial set splits the bindings into chunks and sends each with partialSet. Each call
        // returns a table from binding index within the chunk to error code, or null. Keys are
        // shifted by the chunk's start; for example key 1 in the chunk starting at 4 becomes 5.
        // The results are merged into one event, and result lists the OIDs and values of the
        // request PDU, not of the reply.
        if(p.getPartialSet())
        {
            Vector varbs = pdu.getVariableBindings();
            int varbs_size = varbs.size();
            int varbinds_per_request = 0;
            if((p.getVarBindCount() != null) && (!p.getVarBindCount().equals("")))
            {
                varbinds_per_request = Integer.parseInt(p.getVarBindCount());
            }
            Hashtable errors = null;
            Hashtable total = null;
            Vector error = new Vector();
            Vector starts = new Vector();
            boolean isTooBig = false;
            int start = 0;
            int varSize = pdu.getVariableBindings().size();
            int incr = varSize;
            Vector rvarbinds =pdu.getVariableBindings();
            while (true)
            {
                SnmpPDU tpdu = new SnmpPDU();
                // Each chunk PDU copies the request's header fields. The v3 security model and
                // context are copied only for v3, but the user name is copied for every version.
                if(pdu.getVersion() == 3)
                {
                    tpdu.setSecurityModel(3);
                    tpdu.setContextName(pdu.getContextName());
                    tpdu.setContextID(pdu.getContextID());
                }
                tpdu.setUserName(pdu.getUserName());
                tpdu.setRemoteHost(pdu.getRemoteHost());

                tpdu.setRemotePort(pdu.getRemotePort());

                tpdu.setRetries(pdu.getRetries());
                tpdu.setTimeout(pdu.getTimeout());
                tpdu.setVersion(pdu.getVersion());
                tpdu.setCommunity(pdu.getCommunity());
                tpdu.setWriteCommunity(pdu.getWriteCommunity());
                tpdu.setCommand(pdu.getCommand());
                tpdu.setReqid(pdu.getReqid());
                tpdu.setErrstat(pdu.getErrstat());
                tpdu.setErrindex(pdu.getErrindex());
                // After a too-big failure, the whole-PDU increment is halved and rounded, for
                // example 9 bindings go to 5, then 3. This has no effect when a varbind count
                // below the total is set, because the fixed count is used instead.
                if (isTooBig == true)
                {
                    isTooBig = false;
                    incr = Math.round((float) (incr/2.0));
                }
                int end = 0;
                // The chunk size is the configured varbind count when it is positive and smaller
                // than the total; otherwise it is the increment, which starts as the whole PDU.
                if ((varbinds_per_request > 0) && (varbinds_per_request < varSize))
                {
                    end = start + varbinds_per_request;
                }
                else
                {
                    end = start + incr;
                }
                // The loop stops only after a pass where start equals end, which happens one pass
                // after the last real chunk. That pass sends a PDU with no bindings and adds one
                // more entry to the error list. For example 10 bindings with count 4 send [0,4),
                // [4,8), [8,10) and then the empty pass.
                if(end > varSize) end = varSize;
                for( int i = start; i < end; i++)
                {
                    tpdu.addVariableBinding((SnmpVarBind) rvarbinds.elementAt(i));
                }

                try
                {
                    if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
                    {
                        SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId());
                        errors = esession.partialSet(tpdu);
                    }
                    else
                        errors = session.partialSet(tpdu);
                }
                catch(SnmpException ex)
                {
                    // An oversize failure is retried with a smaller chunk only when
                    // AttemptComplete is exactly "true"; any other failure, or an oversize failure
                    // without it, ends the call with a NOSUCCESS event.
                    if (ex.toString().indexOf("Trying to allocate a VERY BIG PDU") >= 0)
                    {
                        isTooBig = true;
                        if (p.getAttemptComplete().equals("true"))  continue;
                    }
                    msre.setErrString(ex.getMessage());
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    return msre;
                }
                // errors and starts grow together, one entry per pass, so the start of each pass
                // can shift its keys later.
                error.addElement(errors);
                starts.addElement(new Integer(start));

                if (start == end)
                {
                    total = new Hashtable();
                    int timeout = 0;
                    Hashtable valueHashtable = null;
                    Integer value = null;
                    int errorSize = error.size();
                    Vector errorIndexVector = null;
                    // A null table from a pass counts as one timeout, and so does each binding
                    // whose code is 22 (see the note below). Every error key is recorded in total
                    // with its absolute index.
                    for(int i = 0; i < errorSize; i++)
                    {
                        if(errorIndexVector == null)
                        {
                            errorIndexVector = new Vector();
                        }
                        valueHashtable = (Hashtable) error.elementAt(i);
                        if(valueHashtable != null)
                        {
                            Enumeration e = valueHashtable.keys();
                            while (e.hasMoreElements())
                            {
                                Integer key =(Integer) e.nextElement();
                                int keyVal = key.intValue() + ((Integer)starts.elementAt(i)).intValue();
                                errorIndexVector.addElement(new Integer(keyVal));
                                value = (Integer)valueHashtable.get(key);
                                total.put(new Integer(keyVal), value);
                                // 22: timeout error code
                                if(value.intValue() == 22)
                                    timeout++;
                            }
                        }
                        else
                            timeout++;
                    }
                    String[][] result = null;
                    // With no failed bindings, result has two rows: OID strings and value strings
                    // of every request binding. Otherwise it holds only the bindings whose index
                    // is not in the error list; if every binding failed, result stays null.
                    if((errorIndexVector == null) || (errorIndexVector.size() == 0))
                    {
                        result = new String[2][varbs_size];
                        for(int x = 0; x < varbs_size; x++)
                        {
                            result[0][x] = pdu.getObjectID(x).toString();
                            result[1][x] = pdu.getVariable(x).toString();
                        }
                    }
                    else
                    {
            
                        int errorVectorSize = errorIndexVector.size();
                        int[] errorIndices = new int[errorVectorSize];
                        for(int i = 0 ; i < errorVectorSize; i++)
                        {
                            errorIndices[i] = ((Integer)errorIndexVector.elementAt(i)).intValue();
                        }
                        int respSize = varbs_size - errorVectorSize;
                        boolean respFlag = true;
                        int k = 0;
                        if(respSize > 0)
                        {
                            result = new String[2][respSize];
                            for(int y=0;y<varbs_size;y++)
                            {
                                try
                                {
									respFlag = true;
                                    for(int z = 0; z < errorVectorSize; z++)
                                    {
                                        if(y == errorIndices[z])
                                        {
                                            respFlag = false;
                                            break;
                                        }
                                    }
                                    if(respFlag)
                                    {
                                        result[0][k] = pdu.getObjectID(y).toString();
                                        result[1][k++] = pdu.getVariable(y).toString();
                                    }
                                }
                                catch(Exception res)
                                {
                                    continue;
                                }
                            }
                        }
                    }
                    // The outcome is SUCCESS when there are no timeouts and no errors. It is
                    // "Timed Out" when the timeout count equals the number of passes minus one,
                    // NOSUCCESS with the error table when every binding failed, and PARTIAL with
                    // the surviving values (plus "Timed Out" if any pass timed out) otherwise.
                    if(timeout == 0 && total.isEmpty())
                    {
                        msre.setSuccessCode(ManagementServerResultEvent.SUCCESS);
                        msre.setResult(result);
                        msre.setErrObject(total);
                    }
                    else if((timeout == error.size()-1))
                    {
                        msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                        msre.setErrObject(null);
                        msre.setResult(null);
                        msre.setErrString("Timed Out");
                    }
                    else if(total.size() == varbs_size)
                    {
                        msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                        msre.setErrObject(total);
                        msre.setResult(null);
                    }
                    else
                    {
                        msre.setSuccessCode(ManagementServerResultEvent.PARTIAL);
                        msre.setResult(result);
                        msre.setErrObject(total);
                        if(timeout != 0)
                        {
                            msre.setErrString("Timed Out");
                        }
                    }
                    error.removeAllElements();
                    break;
                }
                start = end;
                if((varbinds_per_request > 0)&&(varbinds_per_request < varSize))
                {
                    end = end + varbinds_per_request;
                }
                else
                    end = end + incr;
            }
            return msre;
        }

        // A plain request goes through getCompletePDU when attempt-complete is "true", in any
        // letter case; otherwise it is one blocking send on the established or main session, and
        // any exception becomes a NOSUCCESS event.
        if((new Boolean(p.getAttemptComplete())).booleanValue())
        {
            rpdu = getCompletePDU(pdu,p);
        }
        else
        {
            try
            {
                if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
                {
                    SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId());
                    rpdu = esession.syncSend(pdu);
                }
                else
                    rpdu = session.syncSend(pdu);
            }
            catch(Exception sync)
            {
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                msre.setErrString(sync.getMessage());
                return msre;
            }
        }
        if ( rpdu == null )
        {
            debugPrint("Request Timed out.");
            msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
            msre.setErrString("Timed Out");
            return msre;
        }
        // The v3 report check: a reply whose first binding is one of the report OIDs becomes the
        // matching error event.
        if(rpdu.getVersion()== 3)
        {
            String firstOID = rpdu.getObjectID(0).toString();
            if (firstOID.equals(UNSUPP_SEC_LEVEL_OID))
            {
                msre.setErrString("Unsupported Security Level Error"); 
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
            else if (firstOID.equals(NOT_TIME_WINDOWS_OID))
            {
                msre.setErrString("Not In Time Windows Error"); 
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
            else if (firstOID.equals(UKN_USERNAMES_OID))
            {
                msre.setErrString("Unknown User Names Error");   
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
            else if (firstOID.equals(WRONG_DIGEST_OID))
            {
                msre.setErrString("Wrong Digest Error");  
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
            else  if (firstOID.equals(DECRYPT_ERROR_OID))
            {
                msre.setErrString("Decryption Error");   
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
        }

        if(rpdu.getErrstat() != 0 )
        {
            // For any operation except a write, a failed multi-binding reply is retried without
            // its failing bindings by handlePartialGet. The main session is passed along, but the
            // resend inside follows the Property's session id through getCompletePDU. A null
            // result is reported as a timeout.
            if(op_type != SnmpProperty.OP_WRITE)
            {
                rpdu = handlePartialGet(pdu,rpdu,session,obj); 
                if ( rpdu == null )
                {
                    msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                    msre.setErrString("Timed Out");
                    return msre;
                }
            }
            if(rpdu.getErrstat() != 0)
            {
                debugPrint(rpdu.getError());
                // Plain set failures carry the error index as a prefix: an error index of 2 gives
                // "2-" followed by the status text. Other failures carry only the text.
                if(!p.getPartialSet() && (op_type == SnmpProperty.OP_WRITE))
                {
                    msre.setErrString(rpdu.getErrindex() + "-" + getErrorString((byte)rpdu.getErrstat()));
                }
                else
                    msre.setErrString(getErrorString((byte)rpdu.getErrstat()));
                msre.setErrStat((byte)rpdu.getErrstat());
                msre.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
                return msre;
            }
        }     
        
        String temperr = null;
        Object vars[] = new Object[rpdu.getVariableBindings().size()];
    
        // Conversion is the same as in receive: version 0 replies ignore per-binding error
        // indexes, while others keep the last such error text in the event.
        if(rpdu.getVersion() == 0)
        {
            int j = 0;
            Enumeration e = (rpdu.getVariableBindings()).elements();
            while (e.hasMoreElements())
            {

            SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
            SnmpVar var = varbind.getVariable();
            if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(mibOps != null && obj != null && obj.getResultType() == SnmpProperty.RESULT_USERTYPE) {


                LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                {
                    vars[j++] = var.getVarObject();
                }
                else 
                    vars[j++]= mibOps.toString(var,varbind.getObjectID());
            } 
            else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]=var.toString();
            }
            else
            {
                vars[j++]=var.getVarObject();
            }

            }
        }
        else
        {
            int j = 0;
            Enumeration e = rpdu.getVariableBindings().elements();
            while (e.hasMoreElements())
            {
            int err = 0;
            SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
            if( (err = varbind.getErrindex()) != 0)
            {
            temperr = "Error: " +
            SnmpException.exceptionString((byte)err).toString() +
            "\n" + varbind.toTagString();
            }
            SnmpVar var = varbind.getVariable();
            if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(mibOps != null && obj != null && obj.getResultType() == SnmpProperty.RESULT_USERTYPE) {


                LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                {
                    vars[j++] = var.getVarObject();
                }
                else 
                    vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]=var.toString();
            }
            else
            {
                vars[j++]=var.getVarObject();
            }
            }
        }

        msre.setResult(vars);
        if(temperr != null)
            msre.setErrString(temperr);
        return msre;

        }
        catch(Exception e)
        {
            // Unexpected exceptions are rethrown with only their message kept, after the prefix
            // "Exception when send request ".
            throw new Exception("Exception when send request "+e.getMessage());
        }
    }

    /**
     * For future use.
     */
    public int getCommunicationMode()
    {
        return sendType;
    }

    /**
     * For future use.
     */
    private int sendType = 1;
    
    /**
     * For future use.
     */
    public void setCommunicationMode(int mode)
    {
        sendType = mode;
    }                                    
    
    /**
     * Calling this function will process whatever responses are available even
     * we do not receive the callback
     */
    public synchronized int [] checkResponses()
    {
        // Polls only the main session; established and trap sessions are not checked here.
        return session.checkResponses( );
    }

    /**
     * Listens for response and calls mscallbacklistener's callback method.
     */
    public boolean callback(SnmpSession ses,SnmpPDU pdu,int reqid)
    {
        // Declines (returns false) any non-trap PDU that carries neither this provider's main
        // client id nor comes from one of the established sessions. Those PDUs are left to other
        // clients of the session. A null PDU passes through and is reported as a timeout below.
        if((pdu != null) && (pdu.getCommand()!=-92) && (pdu.getCommand()!=-89) && (pdu.getCommand()!=-90) && (pdu.getClientID() != asyncClientId) && !establishSessionTable.containsValue(ses))
        {
            return false;
        }
        else if(pdu != null)
        {
            // v3 replies whose first binding is the unknown-engine-id or not-in-time-window report
            // OID (the same strings syncSend checks) are declined rather than delivered.
            if((pdu.getVersion()== 3) && (pdu.getObjectID(0) != null) && ( pdu.getObjectID(0).toString().equals(".1.3.6.1.6.3.15.1.1.4.0") || pdu.getObjectID(0).toString().equals(".1.3.6.1.6.3.15.1.1.2.0") ))
                return false;
            // trap and inform PDUs go to the notification listener
            if((pdu != null) && ((pdu.getCommand()==-92) || (pdu.getCommand()==-89) || (pdu.getCommand()==-90)))
            {
                // Traps and informs are handed to genTrapEvent and never touch propTable.
                genTrapEvent(pdu,ses);
                return true;
            }
        }
        Object vars[] = null;
        // The pending Property is removed only when a listener is registered. With none, the entry
        // stays for a later receive and the method returns true without delivering anything.
        Property obj = mscallbacklistener.size() == 0 ? null : (Property) propTable.remove(new Integer(reqid));
        int mscallbacklistener_size = mscallbacklistener.size();
        // The loop body returns on its first pass, so only the listener at index 0 is called;
        // addMSCallbackListener already allows at most one.
        for(int i=0;i<mscallbacklistener_size;i++)
        {
        if(pdu != null)
        {
            String temperr = null;
            int errstat = pdu.getErrstat();
            // With a non-zero error status, no values are built: the event carries null values,
            // the library text for the status, and the status itself.
            if(errstat != 0)
            {
                debugPrint(pdu.getError());
                temperr = SnmpException.exceptionString((byte)errstat).toString();
            }
            else
            {
            vars = new Object[pdu.getVariableBindings().size()];
            if (pdu.getVersion() == 0)
            {
            int j = 0;
            Enumeration e = pdu.getVariableBindings().elements();          
            while (e.hasMoreElements())
            {
            SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
            SnmpVar var = varbind.getVariable();
            if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(mibOps != null && obj != null && obj.getResultType() == SnmpProperty.RESULT_USERTYPE)
            {
                LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                {
                    vars[j++] = var.getVarObject();
                }
                else 
                    vars[j++] = mibOps.toString(var,varbind.getObjectID());
            } 
            else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++] = var.toString();
            }

            else
            {
                vars[j++] = var.getVarObject();
            }
            }
        }
        else
        {
            int j = 0;
            Enumeration e = pdu.getVariableBindings().elements();
            while (e.hasMoreElements())
            {
            int err = 0;
            SnmpVarBind varbind = (SnmpVarBind) e.nextElement();
            if( (err = varbind.getErrindex()) != 0)
            {
            temperr = "Error: " +
            SnmpException.exceptionString((byte)err).toString() +
            "\n" + varbind.toTagString();
            }
            SnmpVar var = varbind.getVariable();
            if (mibOps != null && obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]= mibOps.toString(var,varbind.getObjectID());
            }
            else if(mibOps != null && obj != null && obj.getResultType() == SnmpProperty.RESULT_USERTYPE)
            {
                LeafSyntax syntax = mibOps.getLeafSyntax(varbind.getObjectID());
                if (mibOps.getModuleSize() == 0 || (syntax != null && syntax.isEnumerated()))
                {
                    vars[j++] = var.getVarObject();
                }
                else 
                    vars[j++]= mibOps.toString(var,varbind.getObjectID());
            } 
            else if(obj != null && obj.getResultType() == Property.RESULT_STRING)
            {
                vars[j++]=var.toString();
            }
            else
            {
                vars[j++]=var.getVarObject();
            }
            }
        }
        }
        // The event carries the reply's error status even when it is 0, plus any per-binding error
        // text collected above.
        ManagementServerResultEvent msrevent = new ManagementServerResultEvent(reqid, vars);
            msrevent.setErrString(temperr);
            msrevent.setErrStat((byte)errstat);
            ((MSCallbackListener) mscallbacklistener.elementAt(i)).callback(msrevent);
            return true;
        }
        else
        {
            ManagementServerResultEvent msrevent = new ManagementServerResultEvent(reqid,null);
                msrevent.setErrString("Failed. Request Timed out.");
                ((MSCallbackListener) mscallbacklistener.elementAt(i)).callback(msrevent);
                return true;
        }
        }
        return true;        
    }

    /**
     * Always returns true.
     */
    public boolean authenticate(SnmpPDU pdu,String str)
    {
        return true;
    }

    /**
     * For the debugging purpose.
     */
    public void debugPrint(String msg)
    {
    // Prints only while the debug flag set by setDebug is on.
    if(DEBUG)
    System.out.println("Debug Message : \n" + msg);
    }

    /**
     * Add the Management Server Callback Listener to the vector. This listener
     * will listen for callback messages from the server.
     */
    public void addMSCallbackListener(MSCallbackListener l) throws Exception
    {
    // Only one listener is allowed: a second add throws even when it is the same listener already
    // registered.
    if(mscallbacklistener.size() == 1)
            throw new Exception("TooManyListener: Already listener is added ");
    if(!mscallbacklistener.contains (l))
        mscallbacklistener.addElement(l);
    }

    /**
     * Removes the Management Server Callback Listener from the vector.
     */
    public void removeMSCallbackListener(MSCallbackListener l)
    {
        if(mscallbacklistener.contains(l))
            mscallbacklistener.removeElement(l);
    }

    public synchronized int genReqID()                                                       
    {                                                                                        
        // Request ids come from this provider's own API instance; the method is synchronized so
        // concurrent callers are serialised on this provider.
        return api.genReqID();                                                                
    }         

    static boolean isInSubTree(int[] rootoid, SnmpPDU pdu)
    {
        SnmpOID objID = pdu.getObjectID(0);
        if(objID == null)  return false;

        int oid[] = (int[]) objID.toValue();

        if(oid == null) return false;

        int rootoid_len = rootoid.length;

        if(oid.length < rootoid_len) return false;

        for(int i=rootoid_len-1;i>=0;i--)
        {
            if(oid[i] != rootoid[i])
                return false;
        }
        return true;
    }

    /**
     * Same prefix test for two OIDs, compared from the first component, used to blank walk columns
     * that have left their own subtree.
     */
    static boolean isInSubTree(SnmpOID rootoid, SnmpOID objid)
    {
        int roid[] = (int[]) rootoid.toValue();
        int oid[] = (int[]) objid.toValue();

        if(oid == null) return false;

        if(oid.length < roid.length) return false;

        for(int i=0;i<roid.length;i++)
        {
            if(oid[i] != roid[i])
                return false;
        }
        return true;
    }

    /**
     * Returns the error String corresponding to the given errorcode.
     */
    public String getErrorString(byte errstat)
    {
        // Maps an error status byte to the library's exception text; syncSend uses it for its
        // error strings.
        return SnmpException.exceptionString(errstat).toString();
    }

    /**
     * Only traps arriving on sessions opened by registerForNotification are forwarded, and only
     * while a notify listener is set. The whole PDU becomes the notification result, and the
     * registration's request id string becomes its request id.
     */
    protected void genTrapEvent(SnmpPDU pdu,SnmpSession snmpSession)
    {
        if( sessionToSessionIdTable.get(snmpSession) != null && msNotifyListener != null)
        {
            String sessionId= (String) sessionToSessionIdTable.get(snmpSession);
            MSNotification msNot = new MSNotification();
            msNot.notifResult = new Object();
            msNot.notifResult = pdu;
            msNot.requestId = new String();
            msNot.requestId = sessionId;

            msNotifyListener.msNotify(msNot);
        }
         
    }

    /**
     * A single notify listener: adding replaces any earlier one, and removeMSNotifyListener clears
     * it whatever argument is passed.
     */
    MSNotifyListener msNotifyListener = null;

    public void addMSNotifyListener(MSNotifyListener ms) throws Exception
    {
	msNotifyListener = ms;
    }

    /**
     * Releases the main API, the main session and the MIB target, and nulls the API and session,
     * so send and syncSend cannot be used afterwards and a second close would dereference null.
     * Established and trap sessions in the static tables are not touched and must be closed
     * through terminateSession or unregisterForNotification.
     */
    public void close()
    {
        api.close();
        session.close();
        dummyTarget.releaseResources();
        dummyTarget = null;
        api = null;
        session = null;
    }
    /**
     * Looks up everything by the Property's request id string: it closes that trap session, drops
     * its session mapping, and closes the API started for it. An id that was never registered
     * changes nothing.
     */
    public void unregisterForNotification(Property p )
    {
        if(Integer.toString(p.getRequestID()) != null)
        {
            SnmpSession snmpSession = (SnmpSession) sessionTable.get(Integer.toString(p.getRequestID()));
            if(snmpSession != null)
            {
                snmpSession.close();

                if(sessionToSessionIdTable.get(snmpSession) != null)
                {    
                    sessionToSessionIdTable.remove(snmpSession);
                }
            }
            sessionTable.remove(Integer.toString(p.getRequestID()));
            snmpSession = null;
            SnmpAPI trapapi = (SnmpAPI) trapApiTable.remove(Integer.toString(p.getRequestID()));
            if(trapapi != null)
                trapapi.close();
        }

    }
    /**
     * Each registration gets its own SnmpAPI and session bound to the Property's local port,
     * stored under its request id string. For applets, traps are requested through the SAS client.
     * With no SAS client, the session is closed and waited on in 25 ms steps until it stops, then
     * rebuilt on the main API with the same port. Any failure unregisters the id and throws a
     * RuntimeException.
     */
    public void registerForNotification(Property p )
    {
        SnmpProperty sp = (SnmpProperty)p;
        // MIB modules named by the Property are set on the shared MIB target, so they also affect
        // value formatting for ordinary requests.
        if(sp.getMibsToBeLoaded() != null)
        {
            if(dummyTarget == null)
            {
                dummyTarget = new SnmpTarget(applet);
            }
            dummyTarget.setMibModules(sp.getMibsToBeLoaded());
        }

        SnmpAPI trapapi = new SnmpAPI();
        trapapi.start();
        trapApiTable.put(Integer.toString(p.getRequestID()),trapapi);
        SnmpSession trapsession = new SnmpSession(trapapi);
        if(Integer.toString(p.getRequestID()) != null)
        {    
            sessionToSessionIdTable.put(trapsession,Integer.toString(p.getRequestID()));
        }
        int port = Integer.parseInt(sp.getLocalPort());
        if(applet==null)
                trapsession.setLocalPort(port);
        sessionTable.put(Integer.toString(p.getRequestID()),trapsession);
        try
        {
            if(applet!=null)
            {
                trapsession.open(applet);
                SASClient sas = trapsession.getSASClient();
                if(sas != null)
                {
                    try
                    {
                        sas.reqTraps(port);
                    }
                    catch(java.io.IOException e)
                    {
                        throw new SnmpException("Error sending req for Traps "+e);
                    }
                    catch(Exception e)
                    {
                        throw new SnmpException("Error sending req for Traps "+e);
                    }
                }
                else
                {
                    trapsession.close();
                    while(trapsession.isAlive())
                    {
                        try
                        {
                            Thread.sleep(25L);
                        }
                        catch(Exception ex)
                        {
                            System.err.println("Error: " + ex.getMessage());
                        }
                    }
                    sessionToSessionIdTable.remove(trapsession);
                    trapsession = new SnmpSession(api);
                    sessionToSessionIdTable.put(trapsession,Integer.toString(p.getRequestID()));
                    sessionTable.put(Integer.toString(p.getRequestID()),trapsession);
                    trapsession.setLocalPort(port);
                    trapsession.open(applet);
                }
            }
            else
                trapsession.open();
        }
        catch(Exception eee)
        {
            System.err.println("Unable to Open a Session for Trap" + eee);
            unregisterForNotification(p);
            throw new RuntimeException("Unable to Open a Session for Trap " + eee.getMessage());
        }
        // The provider becomes a client of the trap session only after it opens, so only a session
        // that opened successfully delivers traps to callback.
        trapsession.addSnmpClient(this);
        trapsession.setCallbackthread(true);
    }

    /**
     * Returns the same vector unchanged, and the PDU argument is not used. The only effect is
     * setting each Property's MIB modules on the shared MIB target, where a later Property's
     * modules are set after an earlier one's.
     */
    public Vector filterProperties( Object PDU , Vector props )
    {
        for(int i = 0; i < props.size(); i++)
        {
            SnmpProperty sp = (SnmpProperty) props.elementAt(i);
            if(sp.getMibsToBeLoaded() != null)
            {
                if(dummyTarget == null)
                {
                    dummyTarget = new SnmpTarget(applet);
                }
                dummyTarget.setMibModules(sp.getMibsToBeLoaded());
            }
        }
        return props;
    }

    public void removeMSNotifyListener(MSNotifyListener l )
    {
        msNotifyListener = null;
    }

    /**
     * Opens an extra session on the main API and files it, with this provider's client id, under
     * the key returned by the Property's getSessionKey. Requests whose session id equals that key
     * are routed here. A duplicate key replaces the earlier entries without closing that session.
     * Open failures are printed and give null; a bad delay is printed and ignored.
     */
    public String establishSession(Property p)
    {
        SnmpSession esession = new SnmpSession(api);
        try
        {
            if(applet == null)
                esession.open();
            else
                esession.open(applet);
        }
        catch(SnmpException e)
        {
            System.err.println("Error opening session : " + e.getMessage());
            return null;
        }
        catch(Exception ee)
        {
            System.err.println("Error opening session : " + ee.getMessage());
            return null;
        }
        SnmpProperty sp = (SnmpProperty)p;
        String sessionKey = sp.getSessionKey();
        if((sp.getInterPacketDelay() != null) && (!sp.getInterPacketDelay().equals("")) && (applet == null))
        {
            try
            {
                esession.setTimeToWait(Integer.parseInt(sp.getInterPacketDelay()));
            }
            catch(NumberFormatException nx)
            {
                System.err.println("Error setting InterPacket Delay: " + nx.getMessage());
            }
        }
        int clientId = esession.addSnmpClientWithID(this);
        esession.setCallbackthread(true);
        establishClientIDs.put(sessionKey,new Integer(clientId));
        establishSessionTable.put(sessionKey,esession);
        return sessionKey;
    }

    /**
     * Closes and forgets the session named by the Property's session id; an unknown id is ignored.
     */
    public void terminateSession(Property p)
    {
        String requestID = p.getSessionId();
        SnmpSession esession = (SnmpSession)establishSessionTable.get(requestID);
        if(esession != null)
        {
            esession.close();
            establishSessionTable.remove(requestID);
            establishClientIDs.remove(requestID);
            esession = null;
        }
    }

    /**
     * Does nothing for SNMP.
     */
    public void sendAction(Property p)
    {
    }

    public boolean getShareSessions()
    {
        // Always reports shared sessions; setShareSessions ignores its argument.
        return true;
    }

    public void setShareSessions(boolean status) throws Exception
    {
        
    }

    /**
     * Sends reqpdu in chunks and joins the replies, in order, into one PDU. With no varbind count,
     * the whole PDU is tried first, after reading the counter stored in snmpSilentDropsCount.
     * Oversize failures halve the chunk, and a timeout is retried only if that counter has risen.
     * Returns null on unrecoverable failure, a copy of the request carrying the error when one
     * binding fails with status 1, or the request itself marked with any other error and its
     * absolute error index.
     */
    SnmpPDU getCompletePDU(SnmpPDU reqpdu, Property obj)
    {
        SnmpProperty p = (SnmpProperty) obj;
        int varbinds_per_request = 0;

        if((p.getVarBindCount() != null) && (!p.getVarBindCount().equals("")))
        {
            varbinds_per_request = Integer.parseInt(p.getVarBindCount());
        }
        int varSize = reqpdu.getVariableBindings().size();
        int start = 0;
        boolean snmpSilentDrops = false;
        long snmpSilentDropsCount = 0;
        SnmpPDU spdu = null;
        int incr = 0;

        boolean isTooBig = false, sendBig = false;
        int VARBIND_COUNT = 5;
        // A configured varbind count fixes the chunk size and skips the counter read, so a later
        // timeout cannot be retried and returns null.
        if (varbinds_per_request != 0)
        {
            incr = varbinds_per_request;
        }
        else
        {
            incr = varSize;
            spdu = new SnmpPDU();
            spdu.setVersion(reqpdu.getVersion());
            spdu.setRemoteHost(reqpdu.getRemoteHost());
   
            spdu.setRemotePort(reqpdu.getRemotePort());

            if(reqpdu.getVersion() == 3)
            {
                spdu.setUserName(reqpdu.getUserName());
                spdu.setContextName(reqpdu.getContextName());
                spdu.setContextID(reqpdu.getContextID());
            }
            spdu.setTimeout(reqpdu.getTimeout());
            spdu.setCommunity(reqpdu.getCommunity());
            spdu.setWriteCommunity(reqpdu.getWriteCommunity());
            spdu.setCommand((byte) -96);
            // The counter query is sent with the command byte used for OP_READ on the same session
            // as the request. The counter is kept only when the reply carries no error, and for
            // versions 1 and up also no per-binding error.
            spdu.addNull(new SnmpOID(".1.3.6.1.2.1.11.31.0"));
            SnmpPDU rspdu = null;
            try
            {
                if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
                {
                    SnmpSession esession = (SnmpSession)establishSessionTable.get(p.getSessionId());
                    rspdu = esession.syncSend(spdu);
                }
                else
                    rspdu = session.syncSend(spdu);
            }
            catch(SnmpException e )
            {
                return null;
            }
            if(rspdu == null)
                return null;
            int version = rspdu.getVersion();
            if (version == 0)
            {
                if(rspdu.getErrstat() == 0)
                {
                    snmpSilentDrops = true;
                    snmpSilentDropsCount =((Long) (rspdu.getVariable(0)).toValue()).longValue();
                }
            }
            else if (version >= 1)
            {
                if(rspdu.getErrstat() == 0 && rspdu.getVariableBinding(0).getErrindex() == 0)
                {
                    snmpSilentDrops = true;
                    snmpSilentDropsCount = ((Long)(rspdu.getVariable(0)).toValue()).longValue();
                }
            }

        }
        
        Vector rvarbinds = reqpdu.getVariableBindings();
        Vector tvarbinds = new Vector();

        while(true)
        {

            SnmpPDU tpdu = new SnmpPDU();
            if(reqpdu.getVersion() == 3)
            {
                tpdu.setUserName(reqpdu.getUserName());
                tpdu.setContextName(reqpdu.getContextName());
                tpdu.setContextID(reqpdu.getContextID());
            }
            tpdu.setRemoteHost(reqpdu.getRemoteHost());

            tpdu.setRemotePort(reqpdu.getRemotePort());

            tpdu.setRetries(reqpdu.getRetries());

            tpdu.setTimeout(reqpdu.getTimeout());

            tpdu.setVersion(reqpdu.getVersion());
            tpdu.setCommunity(reqpdu.getCommunity());
            tpdu.setWriteCommunity(reqpdu.getWriteCommunity());

            tpdu.setCommand(reqpdu.getCommand());
            tpdu.setReqid(reqpdu.getReqid());
            tpdu.setErrstat(reqpdu.getErrstat());
            tpdu.setErrindex(reqpdu.getErrindex());


            // The chunk is halved with rounding: 10 goes to 5, then 3, 2 and 1, and stays at 1, so
            // a chunk never becomes empty from halving.
            if (isTooBig == true)
            {
                isTooBig = false;
                incr = Math.round((float) (incr/2.0));
            }

            int end = start + incr;
            if(end > varSize)
                  end = varSize;

            for( int i = start; i < end; i++)
            {
               tpdu.addVariableBinding((SnmpVarBind) rvarbinds.elementAt(i));
            }

            SnmpPDU rsppdu = null;
            try
            {
                if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
                {
                    SnmpSession esession = (SnmpSession)establishSessionTable.get(obj.getSessionId());
                    rsppdu = esession.syncSend(tpdu);
                }
                else
                    rsppdu = session.syncSend(tpdu);
            }
            catch(SnmpException e)
            {
                // An oversize exception halves the chunk and also sets sendBig, so later timeouts
                // are treated as size problems while the chunk is larger than one binding. Any
                // other send exception sets the error field and returns null.
                if (e.toString().indexOf("Trying to allocate a VERY BIG PDU") >= 0)
                {
                    isTooBig = true;
                    sendBig = true;
                    continue;
                }
                error = "Sending PDU: " + e.getMessage();
                return null;
            }

            if (sendBig && (rsppdu == null) && (incr > 1))
            {
                isTooBig = true;
                continue;
            }


            // On a timeout with no counter reading, null is returned. Otherwise the counter is
            // read again: a rise means the agent dropped the request, so the step is retried with
            // the chunk capped at 5 when no count was configured. An unchanged counter, or an
            // error on versions 1 and up, returns null.
            if(rsppdu == null)
            {
                if(!snmpSilentDrops)
                {
                    return null;
                }

                SnmpPDU pdu = null;
                try
                {
                    if ((p.getSessionId() != null) && !(p.getSessionId().equals("")))
                    {
                        SnmpSession esession = (SnmpSession)establishSessionTable.get(obj.getSessionId());
                        pdu = esession.syncSend(spdu);
                    }
                    else
                        pdu = session.syncSend(spdu);
                }
                catch(SnmpException e)
                {
                    return null;
                }
                if(pdu==null)
                {
                    return null;
                }
                if((varbinds_per_request == 0) && ( incr > VARBIND_COUNT))
                {
                    varbinds_per_request = VARBIND_COUNT;
                    incr = VARBIND_COUNT;
                }
                // retry only if the agent's silent drop counter went up
                int version = pdu.getVersion();
                if(version == 0)
                {
                    if(pdu.getErrstat()==0 && snmpSilentDropsCount < (((Long)((pdu.getVariable(0)).toValue())).longValue()))
                    {
                      continue;
                    }
                }
                else if(version >= 1 )
                {
                    if(pdu.getErrstat() != 0)
                    {
                        return null;
                    }
                    if(pdu.getVariableBinding(0).
                        getErrindex() == 0 && snmpSilentDropsCount < ( (Long)(pdu.getVariable(0)).toValue()).longValue())
                    {
                        continue;
                    }
                }
                else
                {
                    return null;
                }
                return null;
            }


            // Error status 1 is handled like an oversize failure: the chunk is halved and retried.
            // Only when the response holds a single binding is it returned, as a copy of the
            // request carrying the response's error fields.
            if((byte)rsppdu.getErrstat() == 1)
            {
                if ((rsppdu.getVariableBindings().size() == 1))
                {
                    SnmpPDU errpdu = reqpdu.copy();
                    errpdu.setRemoteHost(rsppdu.getRemoteHost());

                    errpdu.setRemotePort(rsppdu.getRemotePort());

                    errpdu.setCommand(rsppdu.getCommand());
                    errpdu.setCommunity(rsppdu.getCommunity());
                    errpdu.setWriteCommunity(rsppdu.getWriteCommunity());
                    errpdu.setErrstat(rsppdu.getErrstat());
                    errpdu.setErrindex(rsppdu.getErrindex());
                    return errpdu;
                }
                else
                {
                    isTooBig = true;
                    continue;
                }
            }

            // Any other error ends the call. The request PDU itself is changed to carry the error,
            // with the index shifted by the chunk start; for example error index 2 in the chunk
            // starting at 4 becomes 6.
            if(rsppdu.getErrstat() != 0)
            {

                reqpdu.setCommand(rsppdu.getCommand());
                reqpdu.setErrstat(rsppdu.getErrstat());
                reqpdu.setErrindex(start + rsppdu.getErrindex());
                return reqpdu;
            }

            // The chunk succeeded, so the next one starts at its end and its bindings are added to
            // the collected list.
            start = end;
            isTooBig = false;

            Enumeration e = rsppdu.getVariableBindings().elements();
            while (e.hasMoreElements())
            {
                tvarbinds.addElement((SnmpVarBind) e.nextElement());
            }

            // When every requested binding has been collected, a new PDU is built from the last
            // reply's header fields and carries all the collected bindings in request order.
            if (tvarbinds.size() == reqpdu.getVariableBindings().size())
            {

                SnmpPDU cpdu = new SnmpPDU();
                if(rsppdu.getVersion() == 3)
                    cpdu.setUserName(rsppdu.getUserName());
                cpdu.setRemoteHost(rsppdu.getRemoteHost());

                cpdu.setRemotePort(rsppdu.getRemotePort());

                cpdu.setRetries(rsppdu.getRetries());

                cpdu.setTimeout(rsppdu.getTimeout());

                cpdu.setVersion(rsppdu.getVersion());
                cpdu.setCommunity(rsppdu.getCommunity());
                cpdu.setWriteCommunity(rsppdu.getWriteCommunity());
                cpdu.setCommand(rsppdu.getCommand());
                cpdu.setReqid(rsppdu.getReqid());
                cpdu.setErrstat(rsppdu.getErrstat());
                if (end == varSize)
                    cpdu.setErrindex(rsppdu.getErrindex());
                else
                    cpdu.setErrindex(start + rsppdu.getErrindex());

                Enumeration e1 = tvarbinds.elements();
                while (e1.hasMoreElements())
                {
                    cpdu.addVariableBinding((SnmpVarBind) e1.nextElement());
                }
                return cpdu;
            } 
        }
    }

    public void addMSConnectionListener(MSConnectionListener l) throws Exception
    {
    }
    public void removeMSConnectionListener(MSConnectionListener l)
    {
    }
    Hashtable matchtable = new Hashtable();
    Vector matchServ = null;
    String group_oidList[] = null;
    /**
     * Copied from the first grouped Property, and decides whether the group request goes through
     * getCompletePDU.
     */
    boolean attemptCompleteData = false;
    /**
     * Set only while combineSend builds its PDU, so that setProperties stops before adding
     * bindings.
     */
    boolean combinesend = false;
    /**
     * Merges the OIDs of all Properties, without duplicates and in first-seen order; for example
     * {a, b} and {b, c} give a, b, c. A single PDU is built from the first Property's settings and
     * carries one null binding for each merged OID. It is sent once, and getGROUPSNMPResponse then
     * hands each Property its own values through the callback listener.
     */
    public void combineSend(Property[] request) throws Exception
    {
        combinesend = true;
        SnmpProperty sp[] = new SnmpProperty[request.length];
        try
        {
            for(int i=0; i<request.length; i++)
            {
                sp[i] = (SnmpProperty) request[i];
            }
        }
        catch(Exception e)
        {
            System.err.println("Not able to get SNMP Properties"+e);
        }
        Vector oidVector = new Vector();
        for(int i=0; i<sp.length; i++)
        {
            String oidlist[] = sp[i].getObjectIDList();
            for( int oidi=0; oidi<oidlist.length; oidi++ )
            {
                if( oidVector.indexOf( oidlist[oidi] ) == -1  )
                    oidVector.addElement( oidlist[oidi] );
            }
        }
        group_oidList = new String[oidVector.size()];
        for( int oidi=0; oidi< oidVector.size(); oidi++ )
            group_oidList[oidi] = (String) oidVector.elementAt( oidi );

        SnmpPDU pdu = new SnmpPDU();
        try
        {
            pdu = setProperties(sp[0]);
        }
        finally
        {
            // The flag is cleared in finally, so a failed build does not leave later setProperties
            // calls returning PDUs without bindings.
            combinesend = false;
        }
        for( int i = 0 ; i < group_oidList.length ; i++)
        {
            if(mibOps != null)
            {
                pdu.addNull(mibOps.getSnmpOID(group_oidList[i]));
            }
            else
                pdu.addNull(new SnmpOID(group_oidList[i]));
        }

        attemptCompleteData = new Boolean(sp[0].getAttemptComplete()).booleanValue();
        getGROUPSNMPResponse( pdu , sp );
    }

    /**
     * Sends the merged PDU on the first Property's session, or through getCompletePDU. A null
     * reply sends each Property an error event, with the timeout text or the exception message,
     * for as long as a listener exists. An error status goes through getPartialPDUData. Then each
     * Property gets an event holding the raw SnmpVar values of the bindings whose OID string
     * equals one of its resolved OIDs.
     */
    void getGROUPSNMPResponse( SnmpPDU pdu , SnmpProperty[] prop )
    {
        SnmpPDU npdu = null;
        String err = "Failed. Request Timed out.";
        try
        {
            if(attemptCompleteData)
            {
                npdu = getCompletePDU(pdu,prop[0]);
            }
            else
            {
                if ((prop[0].getSessionId() != null) && !(prop[0].getSessionId().equals("")))
                {
                    SnmpSession esession = (SnmpSession)establishSessionTable.get(prop[0].getSessionId());
                       npdu = esession.syncSend(pdu);
                }
                else
                    npdu = session.syncSend(pdu);
            }
        }
        catch(Exception eee)
        {
            System.err.println("Error in SyncSend :"+eee.getMessage());
            err = "Error in SyncSend :"+eee.getMessage();
        }
        if( npdu == null )
            {
            for( int i = 0 ; i < prop.length && mscallbacklistener.size() > 0 ; i++)
            {
                ManagementServerResultEvent msrevent = new ManagementServerResultEvent(prop[i].getRequestID(), null);
                msrevent.setErrString(err);
                ((MSCallbackListener) mscallbacklistener.elementAt(0)).callback(msrevent);
            }
            return ;
        }

        // Error replies are narrowed by getPartialPDUData, which also sends error events to the
        // Properties that own the failing OIDs.
        if( npdu.getErrstat() != 0 )
            if ((prop[0].getSessionId() != null) && !(prop[0].getSessionId().equals("")))
            {
                SnmpSession esession = (SnmpSession)establishSessionTable.get(prop[0].getSessionId());
                npdu = getPartialPDUData( prop, pdu ,npdu,esession);
            }
            else
                npdu = getPartialPDUData( prop, pdu ,npdu,session);

        // Any exception while sending the results, including the case with no listener registered,
        // is only printed, and the remaining Properties get no event.
        try
        {
            for( int i = 0 ; i < prop.length ; i++)
            {
                SnmpProperty sp = prop[i];
                int idCount = 0;
                Vector varb = npdu.getVariableBindings();

                for( int j = 0; j<sp.getObjectIDList().length; j++)
                {
                    for( int k = 0; k<varb.size(); k++)
                    {
                        String spoid;
                        if(mibOps != null)
                            spoid = mibOps.getSnmpOID(sp.getObjectIDList()[j].toString()).toString();
                        else
                            spoid = new SnmpOID(sp.getObjectIDList()[j].toString()).toString();
                        String pduoid = ((SnmpVarBind)varb.elementAt(k)).getObjectID().toString();

                        if( pduoid.equals(spoid) )
                        {
                            idCount++;
                        }
                    }
                }

                // The first pass counts the matches, so the value array holds exactly those
                // matches in the Property's OID order.
                Object vars[] = new Object[idCount];
                int c=0;
                for( int j = 0; j<sp.getObjectIDList().length; j++)
                {
                    for( int k = 0; k<varb.size(); k++)
                    {
                        String spoid;
                        if(mibOps != null)
                            spoid = mibOps.getSnmpOID(sp.getObjectIDList()[j].toString()).toString();
                        else
                            spoid = new SnmpOID(sp.getObjectIDList()[j].toString()).toString();
                        String pduoid = ((SnmpVarBind)varb.elementAt(k)).getObjectID().toString();

                        if( pduoid.equals(spoid) )
                        {
                            vars[c++] = npdu.getVariable(k);
                        }
                    }
                }

                ManagementServerResultEvent msrevent = new ManagementServerResultEvent(prop[i].getRequestID(), vars);
                ((MSCallbackListener) mscallbacklistener.elementAt(0)).callback(msrevent);
            }
        }
        catch(Exception eee)
        {
            System.err.println(eee);
        }
    }

    /**
     * While a multi-binding reply carries an error, every Property that lists the failing OID gets
     * its own error event; the merged PDU holds that OID only once. The error index in the message
     * is the OID's position within that Property's list, starting at 1. The request is then fixed
     * using the error index, resent on the given session, and checked again recursively. A
     * timeout, an exception or an error index of 0 gives null.
     */
    SnmpPDU getPartialPDUData( SnmpProperty[] sprop , SnmpPDU pdu , SnmpPDU rsppdu , SnmpSession session1)
    {
        if (rsppdu.getErrstat() != 0 && rsppdu.getVariableBindings().size() > 1  )
        {
            int errindex = rsppdu.getErrindex();
            for( int a = 0; a < sprop.length ; a++)
            {
                SnmpProperty sp = sprop[a];
                for(int b = 0; b<sp.getObjectIDList().length; b++ )
                {
                    String spoid;
                    if(mibOps != null)
                        spoid = mibOps.getSnmpOID(sp.getObjectIDList()[b].toString()).toString();
                    else
                        spoid = new SnmpOID(sp.getObjectIDList()[b].toString()).toString();

                    String pduoid = rsppdu.getVariableBinding(rsppdu.getErrindex()-1).getObjectID().toString();

                    if( pduoid.equals( spoid) )
                    {
                        ManagementServerResultEvent msrevent = new ManagementServerResultEvent(sprop[a].getRequestID(), null);
                        msrevent.setErrString( "Error in response. There is no such variable name in the mib.\nError index : " +  (b+1)  + "\nErrored ObjectID : " + rsppdu.getObjectID( rsppdu.getErrindex() - 1 ) );
                        msrevent.setErrStat((byte)rsppdu.getErrstat());
                        ((MSCallbackListener) mscallbacklistener.elementAt(0)).callback(msrevent);
                        break;
                    }
                }
            }

            rsppdu.getVariableBinding(errindex-1);

            if (rsppdu.getVariableBindings().size() > 1 && rsppdu.getErrindex() != 0 )
            {
                pdu.setErrindex(rsppdu.getErrindex());
                pdu.fix();
                try
                {
                    rsppdu = session1.syncSend(pdu);
                    if ( rsppdu == null )
                    
                    {
                        return null;
                    }
                }
                catch(SnmpException e)
                {
                    return null;
                }
                rsppdu = getPartialPDUData( sprop, pdu ,rsppdu, session1);
                
                if( rsppdu == null )
                
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        // The request's error fields are cleared before returning, so the PDU can be reused.
        pdu.setErrstat(0);
        pdu.setErrindex(0);
        return rsppdu;
    }
    public Object getProtocolPDU(Property prop) throws Exception
    {
        // Exposes the PDU builder. A Property can carry the result as its protocol PDU, and send
        // and syncSend then reuse it with only the request id refreshed.
        return setProperties(prop);
    }

    private String[] getHost(String[] tmpName )
    {
        String[] name = new String[tmpName.length];
        for(int i=0; i<name.length;i++)
        {
            try
            {
                if( !tmpName.equals("") )
                {
                    if( applet == null )
                        if( tmpName.equals("localhost") )
                            name[i]= ( (InetAddress.getLocalHost()).getHostAddress() );

                        else
                            name[i]= ( (InetAddress.getByName(tmpName[i])).getHostAddress() );

                    else
                        name = tmpName;
                }
            }
            catch( java.net.UnknownHostException ex )
            {
                System.err.println("Error in filterProperties"+ex);
                return name;
            }
        }
    return name;
    }
    /**
     * Splits a dotted index into one value per index node of the column's row and encodes them
     * with mibOps. An address-typed index takes four tokens joined with dots, and every other
     * index takes one token. For example, two integer indexes with "3.7" give values 3 and 7. Too
     * few tokens throw; extra tokens are ignored. The column must resolve to a MIB node.
     */
    private String getEncodedValue(MibOperations mibOps, String oid, String indexValue)throws Exception
    {
        MibNode columnnode;
        SnmpOID columnoid = mibOps.getSnmpOID(oid);
        columnnode = mibOps.getMibNode(columnoid);
        if(columnnode == null)
            throw new Exception ("Node corresponding to the given OID not found");

        Vector indexNodes = columnnode.getIndexes(mibOps);
        int indexsize = indexNodes.size();
        StringTokenizer tokens = new StringTokenizer(indexValue,".");
        StringBuffer index = new StringBuffer();
        Vector vec = new Vector();

        for(int k=0; k < indexsize; k++)
        {
            int syntaxType = ((MibNode)indexNodes.elementAt(k)).getSyntax().getType();
            // address indexes take four dotted components
            if(syntaxType == 64 || syntaxType == 64)
            {
                index.setLength(0);
                for(int j=0;j<4;j++)
                {
                    index.append(tokens.nextToken());
                    if(j<3)
                        index.append(".");
                }
                vec.addElement(index.toString());
            }
            else
            {
                vec.addElement(tokens.nextToken());
            }
        }
        return mibOps.encodeInstanceString(vec,indexNodes);
    }
    /**
     * While a multi-binding reply has an error, the failing binding is saved, the request is
     * fetched again without it, and the result is checked again recursively. Each saved binding is
     * then inserted back at its original position, so the result lines up with the request. For
     * example, for a, b, c with error index 2, b is saved, the retry returns a, c, and the reply's
     * b is put back to give a, b, c.
     */
    public SnmpPDU handlePartialGet(SnmpPDU pdu,SnmpPDU rsppdu,SnmpSession session,Property property)throws SnmpException
    {
        if (rsppdu.getErrstat() != 0 && rsppdu.getVariableBindings().size() > 1  )
        {
            int errindex = rsppdu.getErrindex();
            SnmpVarBind varb = rsppdu.getVariableBinding(errindex-1);
            rsppdu = getPartialData( session, pdu ,rsppdu,property);
                
            if( rsppdu == null )
            {
                return null;
            }
            rsppdu = handlePartialGet( pdu , rsppdu, session, property);
            if( rsppdu == null )
            {
                return null;
            }
            rsppdu.getVariableBindings().insertElementAt(varb,errindex-1);
        }
        pdu.setErrstat(0);
        pdu.setErrindex(0);
        return rsppdu;
    }

    /**
     * Prints the bindings to standard output, then fixes the request using the error index, clears
     * its error fields and sets the OP_READ command byte. The resend through getCompletePDU
     * therefore uses that command whatever the original operation was. It throws when the reply
     * has at most one binding or an error index of 0.
     */
    public SnmpPDU getPartialData( SnmpSession session, SnmpPDU pdu ,SnmpPDU rsppdu, Property property)throws SnmpException
    {
        if (rsppdu.getVariableBindings().size() > 1 && rsppdu.getErrindex() != 0 )
        {
            System.out.println(rsppdu.printVarBinds());
            pdu.setErrindex(rsppdu.getErrindex());
            pdu.fix();
            pdu.setErrstat(0);
            pdu.setErrindex(0);
            pdu.setCommand((byte) -96); 
            rsppdu = getCompletePDU(pdu,property);
            if(rsppdu == null)
            {
                return null;
            }
            return rsppdu;
        }
        throw new SnmpException("Varbinds size less than one");
    }
}
