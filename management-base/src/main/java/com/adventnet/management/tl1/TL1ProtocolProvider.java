/*
 * Connects the management layer's ProtocolProvider calls to TL1 sessions and routes TL1 replies
 * back to its listeners. In share mode a session is found or opened by target host and port.
 * Otherwise establishSession opens a session and records it under the property's session key in
 * static tables that every instance in the JVM shares. send builds a command line from the
 * property fields, parses it and sends it without waiting, returning its correlation tag as the
 * request id. Replies come back through callback, which buffers them for receive and
 * checkResponses, passes them to every MSCallbackListener, and hands autonomous messages to the
 * notify listener when their session is registered.
 */
package com.adventnet.management.tl1;

import com.adventnet.management.MSCallbackListener;
import com.adventnet.management.MSConnectionListener;
import com.adventnet.management.MSNotification;
import com.adventnet.management.MSNotifyListener;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.ProtocolProvider;
import com.adventnet.tl1.ConnectionHandler;
import com.adventnet.tl1.ConnectionListener;
import com.adventnet.tl1.MessageFormatter;
import com.adventnet.tl1.TL1API;
import com.adventnet.tl1.TL1Client;
import com.adventnet.tl1.TL1Session;
import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1MessageParser;
import com.adventnet.tl1.transport.TL1TransportProvider;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>TL1ProtocolProvider</code> provides the ProtocolProvider interface
 * for the TL1 Protocol layer. send(Property property) sends the data
 * to the TL1 Protocol layer and terminateSession terminates a TL1Session.
 */

public class TL1ProtocolProvider implements ProtocolProvider , TL1Client ,ConnectionListener
{

    /**
     * When non-null, sessions are opened through the applet overload of open and looked up in
     * tasSessStore instead of in the api's session list.
     */
    private Applet applet = null;
    /**
     * Created and started in initProvider; supplies correlation tags and the list of open
     * sessions. close() sets it to null, so every method that uses it must run before close().
     */
    private TL1API api = null;
    /**
     * Result slot of openSession: send and syncSend read it right after calling openSession
     * instead of getting a return value.
     */
    private TL1Session session = null;
    /**
     * TASessionStore entries (session, host, port) for applet-mode sessions; getTL1Session
     * searches them by host and port strings.
     */
    private Vector tasSessStore = null;
    private Vector mscallbacklistener = null;
    /**
     * Only stored and returned by the communication-mode accessors.
     */
    private int sendType = 1;
    /**
     * Buffer of non-autonomous replies: callback appends to it, receive removes one matched entry,
     * checkResponses only reads it.
     */
    private Vector receivedMsgs = null;
	/**
	 * Applied to the sessions in the api's list each time a session is created; setting it does
	 * not change sessions that already exist.
	 */
	private boolean DEBUG = false;
	
	/**
	 * Session key to TL1Session. It is static, so a key registered by one provider instance can be
	 * used by any other in the same JVM.
	 */
	private static Hashtable sessionTable = new Hashtable();
	/**
	 * Reverse of sessionTable, used by processConnectionDown to report which session key lost its
	 * connection; only the first key stored for a session is kept.
	 */
	private static Hashtable sessionToSessionIdTable = new Hashtable();
	/**
	 * Notification request id (as a string) to the session it was registered on; written and
	 * cleared together with sessionToNotifyReqIdTable.
	 */
	private static Hashtable notifyReqIdToSessionTable = new Hashtable();
	/**
	 * Session to notification request id; genAutonomousMessage forwards autonomous messages only
	 * for sessions found here.
	 */
	private static Hashtable sessionToNotifyReqIdTable = new Hashtable();
	
	private Vector ctagV = null;
	/**
	 * User properties of the last property passed to establishSession.
	 */
	private Hashtable transportHash = null;
	private String  transportProviderClassName = null;
	/**
	 * Holds only one listener: adding replaces the previous one.
	 */
	private MSConnectionListener msConnectionListener = null;
	private MSNotifyListener msNotifyListener = null;
	

    /**
     * Default Constuctor
     */
    public TL1ProtocolProvider()
    {
        // No applet, so sessions are opened as direct application connections.
        initProvider( null );
    }


    /**
     * Constuctor
     */
    public TL1ProtocolProvider ( Applet me)
    {
        initProvider( me );
    }

    /**
     * Inititalize Protocol Provider
     */
    private void initProvider( Applet me )
    {
        applet = me;
        api = new TL1API ();
        // The api is started before any session is created, because every TL1Session is built on
        // it.
        api.start();
        mscallbacklistener = new Vector();
        receivedMsgs = new Vector();
        tasSessStore = new Vector();
    }


    /**
     * Checks the received responses for the message with the
     * requested correlation tag (ctag), removes it and returns it as an event.
     */
    public ManagementServerResultEvent receive(int reqID )
    {
        ManagementServerResultEvent resultEvent = null;
        TL1Message resultMessage = null;
        // The request id is compared as text, e.g. 42 becomes "42", against each buffered reply's
        // trimmed correlation tag.
        String ctag = String.valueOf( reqID ).trim();
    
        // Only the first match is removed, and the loop breaks right after removing it so the
        // shifted indexes are never read.
        for ( int i = 0; i < receivedMsgs.size(); i++ )
        {
            resultMessage = (TL1Message) receivedMsgs.elementAt( i );
            if (resultMessage instanceof TL1AckMessage) 
            {
                if (((TL1AckMessage) resultMessage).getCorrelationTag().trim().equals(ctag)) {
                    resultEvent = new ManagementServerResultEvent(reqID, resultMessage );
                    receivedMsgs.removeElementAt(i);
                    break;
                }
            }
            else if (resultMessage instanceof TL1ResponseMessage) 
            {
                if (((TL1ResponseMessage) resultMessage).getResponseId().getCorrelationTag().trim().equals(ctag)) {
                    resultEvent = new ManagementServerResultEvent(reqID, resultMessage);
                    receivedMsgs.removeElementAt(i);
                    break;
                }
            }
        }
        // Null when no buffered ack or response carries the tag; other buffered message kinds are
        // skipped and stay in the buffer.
        return resultEvent;
    }
    


    /**
     * TL1ProtocolProvider identifies the unique session and gets the TL1Session
     * forms the input TL1Message using the inputTL1Message and sends message to the session.
     */
    public int send(Property prop)
    throws Exception
    {
        TL1Session session=null;
        // In share mode the session id is ignored and the session is chosen by the target host and
        // port.
        if (getShareSessions())
       {
           session = getTL1Session(((TL1Property)prop).getTargetHost().trim(), ((TL1Property)prop).getTargetPort().trim());
            if (session == null)
			{
                  // openSession reuses a session for the same host and port or creates one,
                  // leaving it in the session field.
                  openSession(prop);
                  session = TL1ProtocolProvider.this.session;
            }
       }
       else
       {
        // Without sharing, the session must have been registered under this key by
        // establishSession; -1 tells the caller that nothing was sent.
        String sesid = prop.getSessionId();
        if (sesid == null) return -1;
        session = (TL1Session)sessionTable.get (sesid);
        if (session == null)
        {
            System.err.println (" Invalid TL1 Session -send"+sesid);
            return -1;
        }
       }
       TL1Message msg = null;
       try
       {
           // Errors while forming or parsing the command are reported as -1 rather than thrown.
           msg = formTL1Message(prop);
       }
       catch (Exception ee)
       {
           System.out.println ("Exception while forming Input Message");
           return -1;
       }
       if (msg == null)
       {
           System.out.println ("Message syntax Error..");
           return -1;
       }
       // formTL1Message writes getRequestID into the correlation tag position, so parsing it back
       // gives the id that replies carry, e.g. "RTRV-ALM-ALL:NE1::17;" gives 17. This parse is
       // outside any try, so a non-numeric tag throws out of send.
       int reqId = Integer.parseInt(((TL1InputMessage)msg).getCorrelationTag());
       try
       {
           // The timeout is set on the session itself, so it also applies to later sends on that
           // session until changed.
           session.setTimeout(prop.getTimeout());
           session.send(msg);
       }
       catch (Exception e)
           {
           System.out.println ("Exception while sending message..."+e);
           return -1;
           }
       // The reply arrives later through callback; pass this id to receive to collect it.
       return reqId;
    }

    /**
     * Opens a session only when none exists for the host and port. The new session is stored in
     * the session field even if open throws.
     */
    private void openSession (Property pr)
    {
       TL1Property ppr = (TL1Property)pr;
       String host = ppr.getTargetHost().trim();
       String port = ppr.getTargetPort().trim();
       session = getTL1Session (host , port);
       if (session == null )
       {
            session = new TL1Session(api );
            // Applies the DEBUG flag to every session currently in the api's list.
            setAllSessionDebug();
            if (applet == null)
            {
                try
                {
                    if (ppr.getConnectionHandler() != null)
                    {
                        // The handler class is loaded by name and needs a public no-argument
                        // constructor.
                        ConnectionHandler handler = (ConnectionHandler)Class.forName(ppr.getConnectionHandler()).newInstance();
                        session.setConnectionHandler(handler);
                    }
                    session.open(host , Integer.parseInt (port.trim()));
                    // The listener and client are registered after open, so connection-down events
                    // and replies for this session reach this provider.
                    session.setConnectionListener(this);
                    session.addTL1Client(this);
                 }
                catch ( Exception e)
                {
                    System.out.println ("Exception while opening application session...."+e);
                }
            }
            else
            {
                // The store entry is added before the open attempt, so getTL1Session can find it
                // even when open throws.
                TASessionStore tss = new TASessionStore (session,host ,port);
                tasSessStore.addElement (tss);
                try
                {
                    session.open(host , Integer.parseInt (port.trim()),applet);
                    session.setConnectionListener(this);
                    session.addTL1Client(this);
                }
                catch (Exception e)
                {
                  System.out.println ("Exception while opening application session...."+e);
                }
            }
         }
	}
    
    /**
     * Always creates a new session, even when one to the same host and port exists. It returns the
     * session key on success and null on failure.
     */
    public synchronized String establishSession (Property pr)
    {
       boolean ok = true;
       TL1Property ppr = (TL1Property)pr;
       String host = ppr.getTargetHost().trim();
       String port = ppr.getTargetPort().trim();
       TL1Session session = new TL1Session(api);
       setAllSessionDebug();
       if (applet == null)
       {
          try
          {
            if (ppr.getConnectionHandler() != null)
            {
                ConnectionHandler handler = (ConnectionHandler)Class.forName(ppr.getConnectionHandler()).newInstance();
                session.setConnectionHandler(handler);
            }
			Hashtable props = null;
            transportHash = ppr.getUserProperties();
            // PROTOCOL_OPTIONS_PROPERTIES is a comma-separated list of key names, and each named
            // key's value is copied into props. For example, "host,port" with host=ne1 and
            // port=3083 gives {host=ne1, port=3083}. Hashtable rejects null values, so every
            // listed key must be present.
            if(transportHash != null && transportHash.containsKey ("PROTOCOL_OPTIONS_PROPERTIES")) { 
            props = new Hashtable();
            String allProps = (String )(transportHash.get ("PROTOCOL_OPTIONS_PROPERTIES")); 
            StringTokenizer st = new StringTokenizer (allProps,",");
            String prop = null;
            while (st.hasMoreTokens()){
                prop = st.nextToken();
                props.put (prop,(String)(transportHash.get (prop)) );
				}
            // With a transport provider, the session is opened from the option table instead of
            // host and port. The class named by TransportProviderClassName must implement
            // TL1TransportProvider and have a no-argument constructor.
            transportProviderClassName = (String) transportHash.remove ("TransportProviderClassName");
            session.enableTransportProvider(true);
            session.setTransportProvider((TL1TransportProvider)Class.forName(transportProviderClassName).newInstance());
            session.open(props);
            }
            else {
            // Without transport options, the session is a plain connection to the host and the
            // port parsed as an integer.
            session.open(host , Integer.parseInt (port.trim()));
            }
            // A formatter that fails to load is logged and skipped, and the session still counts
            // as opened; an empty name also leaves the default formatter in place.
            try {
                Hashtable pprops = ppr.getProperties();
                String mformatter = ppr.getUserProperty("MessageFormatter");
                if ((mformatter != null) && !(mformatter.equals(""))) {
                    session.setMessageFormatter((MessageFormatter)(Class.forName(mformatter).newInstance()));
                }
        
            }catch (Exception f){
                f.printStackTrace();
                System.err.println("Error setting mesg formatter ");
            }
            session.setConnectionListener(this);
            session.addTL1Client(this);
           }
          catch ( Exception e)
          {
              // Any failure above leaves ok false, so the session is never stored and null is
              // returned.
              ok = false;
            System.out.println ("Exception while opening TL1Session...."+e+" for host "+host+" port "+port);
          }
       }
       else
       {
            TASessionStore tss = new TASessionStore (session,host ,port);
            tasSessStore.addElement (tss);
            try
            {
              session.open(host , Integer.parseInt (port.trim()),applet);
              session.setConnectionListener(this);
              session.addTL1Client(this);
            }
            catch (Exception e)
            {
               ok = false;
               System.out.println ("Exception while opening application session...."+e);
            }
        }
        if (ok)
        {
            // The session key from the property is the id under which the session is stored; with
            // a null key the connection is closed again and null is returned.
            String sesid = getTL1SessionId(ppr);
            if (sesid != null)
            {
                sessionTable.put (sesid,session);
                // A session keeps the first key it was stored under in the reverse table, even if
                // it is later stored under another key.
                if (sessionToSessionIdTable.get (session) == null)
                {
                       sessionToSessionIdTable.put (session,sesid);
                }
            }
            else
            {
                session.close();
            }
            return sesid;
        }
        return null;
    }
    
    
    /**
     * Looks up the session by the property's session key, closes it, and removes it from the
     * tables and the applet store.
     */
    public void terminateSession(Property prop)
    {
        TL1Session session = null;
        String sessionId = TL1ProtocolProvider.getTL1SessionId (prop);
        if (sessionId == null) return;
        if ( (session = (TL1Session)sessionTable.get (sessionId)) == null)
        {
            System.err.println (" Invalid TL1 Session To Close "+sessionId);
            return;
        }
        if (sessionToSessionIdTable.get (session) != null)
        {
            // The reverse entry is removed before close, so a connection-down event raised during
            // close finds no session id to report.
            sessionToSessionIdTable.remove (session);
        }
        try
        {
            session.close();
            // The key stays in sessionTable when close throws, because this removal comes after
            // close.
            sessionTable.remove (sessionId);
        }
        catch (Exception e)
        {
            System.out.println ("Exception while closing application session...."+e);
        }
        // Drops the applet-mode store entry that points to the closed session.
        for (int i = 0;i < tasSessStore.size();i++)
        {
            if( ((TASessionStore)tasSessStore.elementAt(i)).getSession() == session)
              tasSessStore.removeElement(tasSessStore.elementAt(i));
        }
    }
    
    /**
     * Per instance and false by default, so unless it is set, send and syncSend need a session key
     * registered by establishSession.
     */
    private boolean shareSessionsAmongClients = false;
    public boolean getShareSessions()
    {
        return shareSessionsAmongClients;
    }

    public void setShareSessions(boolean share)
    {
        shareSessionsAmongClients = share;
    }

    /**
     * Non-applet mode matches the api's open sessions by host and numeric port, so the port string
     * must parse as an integer. Applet mode compares the trimmed stored host and port strings.
     * Returns null when nothing matches.
     */
    private TL1Session getTL1Session(String host , String port)
    {
        if (applet == null)
        {
            Vector sessions = api.getSessionList();
            TL1Session ses = null;
            for (int i = 0; i < sessions.size(); i++)
            {
                ses = (TL1Session)sessions.elementAt(i);
                if (ses.getTargetHost().equals(host.trim()) && ses.getTargetPort() == Integer.parseInt(port.trim()))
                {
                    return ses;
                }
            }
        }
        else
        {
            TASessionStore store = null;
            for (int i = 0; i < tasSessStore.size(); i++)
            {
                store = (TASessionStore)tasSessStore.elementAt(i);
                if (store.getHost().trim().equals (host) && store.getPort().trim().equals(port))
                {
                      return store.getSession();
                }
            }
        }
        return null;
    }

    /**
     * Builds "CODE:TID:AID:CTAG[:GB[:PAYLOAD]];" from the property. For example, code
     * RTRV-ALM-ALL, target NE1, an empty access id, request id 5 and empty blocks give
     * "RTRV-ALM-ALL:NE1::5;".
     */
    private TL1Message formTL1Message( Property property )
    throws Exception
    {
        TL1Property ppr = (TL1Property)property;
        TL1Message ret = null;
        String mesg = "";
        String colon = ":";
        String tmp;
        String header;

        tmp = ppr.getCommandCode();
		
        header = tmp+colon+ppr.getTargetId();
        tmp = header+colon+ppr.getAccessId();
        tmp = tmp+colon+ppr.getRequestID();

		 // The general block field is written whenever a payload exists, so the payload stays in
		 // its own position. General block empty and payload X gives "...:5::X;".
		 if( !ppr.getGeneralBlock().equals("") || !ppr.getMessagePayloadBlock().equals("") ) {
			tmp = tmp + colon + ppr.getGeneralBlock();
			if( !ppr.getMessagePayloadBlock().equals("") )
				tmp = tmp + colon + ppr.getMessagePayloadBlock();
		}

        mesg = tmp + ";";
        try
        {
            // Parsing checks the syntax and turns the line into a message object; parse errors are
            // logged and rethrown to the caller.
            TL1MessageParser parser = new TL1MessageParser(mesg);
            ret = parser.getObject();
        }
        catch (Exception e)
        {
            System.out.println ("Exception while parsing input message..."+e);
            throw e;
        }
        // APPEND_FRONT and APPEND_END strings are attached to the parsed input message; the cast
        // expects the parser to return a TL1InputMessage.
        String appendFront = ppr.getUserProperty("APPEND_FRONT");
        String appendEnd = ppr.getUserProperty("APPEND_END");
        if (appendFront != null)
        {
            ((TL1InputMessage)ret).setAppendFront(true);
            ((TL1InputMessage)ret).setAppendFrontString(appendFront);
        }
        if (appendEnd != null)
        {
            ((TL1InputMessage)ret).setAppendEnd(true);
            ((TL1InputMessage)ret).setAppendEndString(appendEnd);
        }

        return ret;
    }

    /**
     * Sends and waits for each reply. With a properties list, it returns a Vector of replies plus
     * per-entry errors and an overall success code. Without a list, it returns the single reply
     * message.
     */
    public ManagementServerResultEvent syncSend(Property inpObject)
    throws Exception
    {
        ManagementServerResultEvent resultEvent = null;
        TL1Session session = null;

        // Each Hashtable in the list in turn replaces the property's own fields before its message
        // is formed, so afterwards inpObject holds the last entry's values.
        Vector prop = ((TL1Property)inpObject).getPropertiesList();

	    Vector resultsVect = new Vector();
	
       // In share mode the session is looked up for every entry, because each entry can name a
       // different host and port.
       if (getShareSessions() && prop != null){
           Hashtable errorObj = new Hashtable();
            for (int i = 0 ; i < prop.size(); i++){
               Hashtable p1 = (Hashtable)prop.elementAt(i);
                ((TL1Property)inpObject).setProperties (p1);
                TL1Message resultMessage1 = null;
                TL1Message sendMessage = null;
                resultEvent = new ManagementServerResultEvent();
                
                session = getTL1Session(((TL1Property)inpObject).getTargetHost().trim(), ((TL1Property)inpObject).getTargetPort().trim());
                if (session == null){
                      openSession(inpObject);
                      session = TL1ProtocolProvider.this.session;
                }
                session.setTimeout(inpObject.getTimeout());
                try
                {
                    sendMessage = formTL1Message(inpObject);
                }
                catch(Exception e)
                {
                    // Errors are keyed by the entry's index as a string. A null is added to the
                    // results so that result i still belongs to entry i.
                    errorObj.put(i+"","Exception while forming Input Message");
                    resultsVect.addElement(null);
                    continue;
                }

                try
                {
                    resultMessage1 = session.syncSend(sendMessage);
                 }
                catch (Exception e)
                {
                    System.out.println ("Exception while sending message synchronously...."+e);
                }

                // An entry counts as failed on a null reply (timeout), an ack code other than
                // ALL_RIGHT, or a DENIED completion code; a later put for the same index replaces
                // the earlier reason.
                if(resultMessage1 == null) {
                    errorObj.put(i+"","Timed Out");
                }
                if (resultMessage1 instanceof TL1AckMessage) {
                    TL1AckMessage ackMessage = (TL1AckMessage)resultMessage1;
                    String ackCode = ackMessage.getAckCode();

                    if (!ackCode.equals(TL1AckMessage.ALL_RIGHT))
                        errorObj.put(i+"",ackCode);
                }

                if (resultMessage1 instanceof TL1ResponseMessage) {

                    String denialCode = ((TL1ResponseMessage) resultMessage1).getResponseId().
                    getCompletionCode();

                    if(denialCode.equals(TL1ResponseMessage.DENIED)) {
                        errorObj.put(i+"",denialCode);
                    }

                }//TL1ResponseMessage

                resultsVect.addElement(resultMessage1);

            }//for -- prop
            // With 3 entries, 0 errors gives SUCCESS, 3 gives NOSUCCESS and 1 or 2 give PARTIAL.
            // The code is set on the event created for the last entry, which is the one returned.
            int errCount = errorObj.size();

            if(errCount == 0)
            {
                resultEvent.setSuccessCode(ManagementServerResultEvent.SUCCESS);
            }
            else if((errCount > 0) && (errCount == prop.size()))
            {
                resultEvent.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
            }
            else
            {
                resultEvent.setSuccessCode(ManagementServerResultEvent.PARTIAL);
            }
            resultEvent.setErrObject(errorObj);
            resultEvent.setResult(resultsVect);
       }
       else
       {
            TL1Message resultMessage1 = null;
            TL1Message sendMessage = null;
            resultEvent = new ManagementServerResultEvent();

           // Without a list, or with sharing off, one session serves every entry: found by host
           // and port in share mode, otherwise by session key.
           if (getShareSessions())
            {
                session = getTL1Session(((TL1Property)inpObject).getTargetHost().trim(), ((TL1Property)inpObject).getTargetPort().trim());

                if (session == null)
                {
                    openSession(inpObject);
                    session = TL1ProtocolProvider.this.session;
                }
            }
            else
            {
                String sesid = inpObject.getSessionId();
                // An unknown or missing session key is reported in the returned event rather than
                // thrown.
                if (sesid == null || !sessionTable.containsKey(sesid))
                {
                     resultEvent.setErrString ("Invalid Session Id");
                     resultEvent.setResult(null);
                     return resultEvent;
                }
                session = (TL1Session)sessionTable.get (sesid);
            }
    
        
            // The timeout is set once here and used for every entry sent below.
            session.setTimeout(inpObject.getTimeout());

            if (prop != null)
            {
		        Hashtable errorObj = new Hashtable();
                for (int i = 0 ; i < prop.size(); i++) {

                	Hashtable p1 = (Hashtable)prop.elementAt(i);
                	((TL1Property)inpObject).setProperties (p1);

                	// A fresh event is made for each entry, so only the last one, carrying the
                	// summary, reaches the caller.
                	resultEvent = new ManagementServerResultEvent();
                	resultMessage1 = null;

                	try {
	                	sendMessage = formTL1Message(inpObject);
	            	}catch(Exception e) {
                                errorObj.put(i+"","Exception while forming Input Message");
                		resultsVect.addElement(null);
	                	continue;
	            	}

                	try
                	{
                    		resultMessage1 = session.syncSend(sendMessage);
                	}
                	catch (Exception e)
                	{
                    		System.out.println ("Exception while sending message synchronously...."+e);
                	}

                	if(resultMessage1 == null) {
 				errorObj.put(i+"","Timed Out");
                	}
                	if (resultMessage1 instanceof TL1AckMessage) {
                    		TL1AckMessage ackMessage = (TL1AckMessage)resultMessage1;

                    		String ackCode = ackMessage.getAckCode();

		                    if (!ackCode.equals(TL1AckMessage.ALL_RIGHT)) {
					errorObj.put(i+"",ackCode);
        		            	}
				
                	}

	                if (resultMessage1 instanceof TL1ResponseMessage) {
        	            String denialCode = ((TL1ResponseMessage) resultMessage1).getResponseId().getCompletionCode();

                    		if(denialCode.equals(TL1ResponseMessage.DENIED)) {
					errorObj.put(i+"",denialCode);
		            	}
	                }//TL1ResponseMessage

        	        resultsVect.addElement(resultMessage1);
	            }//for
        		int errCount = errorObj.size();

	            if(errCount == 0) {
        	        resultEvent.setSuccessCode(ManagementServerResultEvent.SUCCESS);
	            }else if((errCount > 0) && (errCount == prop.size())){
				resultEvent.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
        		    }else{
                	        resultEvent.setSuccessCode(ManagementServerResultEvent.PARTIAL);
	            	    }
            		resultEvent.setErrObject(errorObj);
                resultEvent.setResult(resultsVect);

            }//if prop
            else
            {
                // Single-message path: only a forming error or a timeout sets an error string; the
                // caller must read ack or denial codes from the returned message.
                try
                {
                    sendMessage = formTL1Message(inpObject);
                }
                catch(Exception e)
            	{
              		resultEvent.setErrString ("Exception while forming TL1Message");
		              resultEvent.setResult (null);
	          	    return resultEvent;
            	}

            	try
            	{
               		resultMessage1 = session.syncSend(sendMessage);
            	}
            	catch (Exception e)
            	{
               		System.out.println ("Exception while sending message synchronously...."+e);
           	}

            if(resultMessage1 == null) {
                resultEvent.setErrString ("Timed Out");
	    }
            if (resultMessage1 instanceof TL1AckMessage) {
                TL1AckMessage ackMessage = (TL1AckMessage)resultMessage1;
                String ackCode = ackMessage.getAckCode();

                if (!ackCode.equals(TL1AckMessage.ALL_RIGHT)) {
                }
            }

            if (resultMessage1 instanceof TL1ResponseMessage) {

                String denialCode = ((TL1ResponseMessage) resultMessage1).getResponseId().getCompletionCode();

                if(denialCode.equals(TL1ResponseMessage.DENIED)) {
                }

	    }//TL1ResponseMessage

            // Here the result is the reply message itself, not a Vector.
            resultEvent.setResult(resultMessage1);

		}//else for prop
    }//else
    return resultEvent;
}//Sync Send

    public int getCommunicationMode()
    {
        // Only stored and returned here; send does not change behaviour on this value.
        return sendType;
    }

    public void setCommunicationMode( int sendType )
    {
          this.sendType = sendType;
    }

    /**
     * Returns the correlation tag of each buffered reply, in buffer order, without removing
     * anything. Entries for message kinds that are neither ack nor response stay 0.
     */
    public synchronized int[] checkResponses()
    {
      int ctags[] =  new int[ receivedMsgs.size() ];

      TL1Message resultMessage = null;

      for(int i=0; i < receivedMsgs.size(); i++) {

	      resultMessage = (TL1Message) receivedMsgs.elementAt(i);
	      if (resultMessage instanceof TL1AckMessage) {
	  	      ctags[i] = Integer.parseInt(((TL1AckMessage) resultMessage).getCorrelationTag().trim());
          }
	      if (resultMessage instanceof TL1ResponseMessage) {
	      	  ctags[i]  = Integer.parseInt(((TL1ResponseMessage) resultMessage).getResponseId().getCorrelationTag().trim());
          }
        }
        return ctags;
    }

public void addMSCallbackListener(MSCallbackListener listener)
 {
       // Duplicate listeners are ignored; callback sends each reply to every listener in the
       // vector.
       if( !mscallbacklistener.contains(listener) ) mscallbacklistener.addElement(listener);
 }

public void removeMSCallbackListener(MSCallbackListener listener)
{
      if(  mscallbacklistener.contains(listener) ) mscallbacklistener.removeElement(listener);
}

 public void addMSNotifyListener(MSNotifyListener listener)
        throws Exception 
 {
	// Replaces any previous notify listener, since only one is held.
	msNotifyListener = listener;
 }

public void removeMSNotifyListener(MSNotifyListener listener) {
      // Clears the current listener whatever argument is passed.
      msNotifyListener = null;
}

 public void addMSConnectionListener(MSConnectionListener listener)
        throws Exception {
	// Replaces any previous connection listener; remove clears it regardless of its argument.
	msConnectionListener = listener;
    } 

public void removeMSConnectionListener (MSConnectionListener listener)
{
      msConnectionListener = null;
}

/**
 * Marks a session so that its autonomous messages are forwarded, tagged with this property's
 * request id. Only the first registration per session is kept, and a missing session key is
 * ignored.
 */
public void registerForNotification(Property prop )
{
	String sesid = prop.getSessionId();
	if (sesid != null)
	{
		TL1Session session = (TL1Session)sessionTable.get (sesid);
		if (session == null)
        	{ 
            		System.err.println (" Invalid Session For Event Register"+sesid);
            		return; 
		}
		if (sessionToNotifyReqIdTable.get (session) == null)
                {
                	sessionToNotifyReqIdTable.put (session,Integer.toString(prop.getRequestID()));
			notifyReqIdToSessionTable.put (Integer.toString(prop.getRequestID()), session);
                }
	}	

}

/**
 * The second table is cleared by this property's request id, so it must equal the id used at
 * registration for both entries to be removed.
 */
public void unregisterForNotification(Property inpObject)
{
        String sesid = inpObject.getSessionId();
	if (sesid == null) return;
        TL1Session session = (TL1Session)sessionTable.get (sesid);
        if (session != null && sessionToNotifyReqIdTable.containsKey(session))
        {
		sessionToNotifyReqIdTable.remove (session);
		notifyReqIdToSessionTable.remove (Integer.toString(inpObject.getRequestID()));
       	}

}

/**
 * Hands out a correlation tag from the api; callers put it in the property's request id so that
 * replies can be matched by receive.
 */
public synchronized int genReqID()
{
    return api.genCTag();
}

public void setDebug (boolean debug)
{
	DEBUG = debug;
}


/**
 * Sets logging on the sessions in the api's list to the current DEBUG value.
 */
private void setAllSessionDebug ()
{
       Vector sessions = api.getSessionList();
       for (int i = 0; i < sessions.size(); i++)
       {
            ((TL1Session)sessions.elementAt(i)).setLog (DEBUG);
       }
}


/**
 * Entry point for every reply. A null message with a numeric sendMessage is treated as a timeout
 * for that tag; autonomous messages go to notification; acks and responses are buffered and then
 * passed to each callback listener.
 */
public boolean callback( TL1Session session, TL1Message resultMessage, String sendMessage ) 
{
	// a null message means the request with the given ctag timed out
	if (resultMessage == null) 
	{
	   // A timeout whose tag is missing or non-numeric returns false and reaches no listener.
	   if (sendMessage == null) return false;
	   int ctg = 0 ;
	   try
	   {
		ctg = Integer.parseInt (sendMessage); 
	   }
	   catch (NumberFormatException ne)
	   {
		return false;
	   }
	   for (int i = 0; i < mscallbacklistener.size(); i++)
	   {
	   		// Each listener gets its own event holding the timed-out tag, a null result and an
	   		// error string.
	   		ManagementServerResultEvent resultEvent = new ManagementServerResultEvent(ctg, null);
			resultEvent.setErrString ("Timed out for the request sent with CTag = "+sendMessage);
			((MSCallbackListener)(mscallbacklistener.elementAt(i))).callback( resultEvent );
	   }
	   return true;
	}
	if (receivedMsgs == null) receivedMsgs = new Vector();
	// Autonomous messages bypass the buffer and the callback listeners.
	if (resultMessage instanceof TL1AutonomousMessage)
	{
		genAutonomousMessage (session,resultMessage);
		return true;
	}
	int index = 0;
	int ctagNo = 0;
	if (resultMessage instanceof  TL1AckMessage) {
		TL1AckMessage ack = (TL1AckMessage)resultMessage;
		String ctagNos = ack.getCorrelationTag();
		ack.getAckCode();
		// An ack without a usable tag returns true without being buffered or passed on, since
		// nothing could match it.
		if (ctagNos == null || ctagNos.equalsIgnoreCase("null") || ctagNos.trim().equals("")) return true;
		ctagNo = Integer.parseInt (ctagNos.trim());
	}
	if (resultMessage instanceof TL1ResponseMessage) {
		String ctagNos = ((TL1ResponseMessage) resultMessage).getResponseId().getCorrelationTag();
		if (ctagNos == null || ctagNos.equalsIgnoreCase("null") || ctagNos.equals("")) return true;
		ctagNo = Integer.parseInt(((TL1ResponseMessage) resultMessage).getResponseId().getCorrelationTag().trim());
	}
	// Other message kinds are buffered with tag 0 and still passed to the listeners.
	receivedMsgs.addElement(resultMessage);
  	String final_msg = resultMessage.toString(); 
	for (index = 0; index < mscallbacklistener.size(); index++)
        {
		// Listeners receive the message text, while receive hands out the message object from the
		// buffer.
		ManagementServerResultEvent res = new ManagementServerResultEvent(ctagNo, final_msg);
		if (resultMessage instanceof TL1AckMessage) {
                        TL1AckMessage ack = (TL1AckMessage)resultMessage;
                        String acode = ack.getAckCode();
                        // IN_PROGRESS and PRINTOUT_FOLLOWS acks are flagged in progress, telling
                        // listeners that a final response with the same tag is still to come.
                        if (acode.equals(TL1AckMessage.IN_PROGRESS) || acode.equals(TL1AckMessage.PRINTOUT_FOLLOWS))
				res.setInProgress(true);
		}
		((MSCallbackListener)(mscallbacklistener.elementAt(index))).callback( res );
	}
	return true;
}

/**
 * Messages delivered in this form are ignored by this provider.
 */
public void callback( TL1Session session, String message, String category, byte severity )
{
}

/**
 * Error messages from the session are ignored here.
 */
public void processErrorMessage( TL1Session session, String errorMessage )
{
}


/**
 * Forwards only when the session was registered through registerForNotification and a notify
 * listener is set; otherwise the message is dropped.
 */
protected void genAutonomousMessage(TL1Session session, TL1Message resultMessage) {
        if (sessionToNotifyReqIdTable.get (session) != null && msNotifyListener != null)
        {
                String reqId = (String)sessionToNotifyReqIdTable.get (session);
                MSNotification mobj = new MSNotification();
                mobj.notifResult = new Object();
                mobj.notifResult = resultMessage;
                mobj.requestId = new String();
                // The registration's request id lets the listener tell which registration the
                // event belongs to.
                mobj.requestId = reqId;
                msNotifyListener.msNotify (mobj);
        }
}

public String getErrorString (byte errorType)
{
     // Returns null for every error type.
     return null;
}

public void close() 
{
    // Stops the api. The static session tables are left untouched, and methods that need the api
    // cannot run afterwards.
    api.close();
    api = null;
    session = null;
}

private TL1Message response = null;
private TL1InputMessageParser parser = new TL1InputMessageParser();

    /**
     * The session key held in the TL1 property is the id used in all the session tables.
     */
    private static String getTL1SessionId (Property prop)
    {
        return ((TL1Property)prop).getSessionKey();
    }

    /**
     * Only sessions stored under a key by establishSession are reported; the key is passed to the
     * connection listener as the "sessionId" property.
     */
    public void processConnectionDown(TL1Session sess)
    {
       Properties prop = new Properties();
       if (sessionToSessionIdTable.get (sess) != null) 
       {
               prop.setProperty ("sessionId",(String)sessionToSessionIdTable.get (sess));
               if (msConnectionListener != null)
			msConnectionListener.processConnectionDown (prop);
       }
    }
    
    //This method is not implemented for TL1ProtocolProvider
    public void combineSend(Property[] properties){}

    /**
     * Passes a control action to the session's transport provider. It returns quietly when the
     * session, the provider or ACTION_ARGS is missing.
     */
    public void sendAction(Property prop)
    {
       String sessionId = prop.getSessionId();
       if (sessionId == null) return;
       TL1Session session = (TL1Session)sessionTable.get (sessionId);
       if (session == null) return;
       TL1TransportProvider provider = session.getTransportProvider();
       if (provider == null) return;
       Properties props = new Properties();
       Hashtable uprops = prop.getUserProperties();
       // ACTION_ARGS is a comma-separated list of user property keys. For example, "reset, port"
       // copies the values of reset and port, since each key is trimmed. Properties rejects null
       // values, so every listed key needs one.
       if (uprops.containsKey ("ACTION_ARGS"))
       {
          String actionArgs = (String)uprops.get ("ACTION_ARGS");
          StringTokenizer st = new StringTokenizer (actionArgs,",");
          while (st.hasMoreTokens())
          {
              String key = st.nextToken().trim();
              props.put (key,(String)(uprops.get (key)));
          }
          try
	  {
             provider.processControlAction (props);
	  }
	  catch (Exception ex)
	  {
	     System.out.println ("Exception Caught while invoking processControlAction : "+ex);
	  }
	  return;
       }
    }

	/**
	 * Selects the properties that apply to an autonomous message. Entries whose OutputCode matches
	 * the message's output code, ignoring case, are kept, and so are entries with no OutputCode.
	 * Null entries are dropped, and a null list is returned as null.
	 */
	public java.util.Vector filterProperties(Object resultMesg , java.util.Vector properties) {
			Vector retValue = new Vector();
			String op = ((TL1AutonomousMessage)(TL1Message)resultMesg).getAutoId().getOutputCode();
			if(properties != null) {
				Vector output = new Vector();
				for(int i=0;i<properties.size();i++) {
					if(properties.elementAt(i) != null) {
						TL1Property prop = (TL1Property) properties.elementAt(i);
						String op1 = prop.getUserProperty("OutputCode");
						if(op1 != null && op1.length() > 0){
							if(op1.equalsIgnoreCase(op)){
								retValue.addElement(prop);
							}
						}
						else {
							retValue.addElement(prop);
						}
					}
				}
			}
			else {
				retValue = properties;
			}
			return retValue;
	}
}
