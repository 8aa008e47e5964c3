/*
 * Runs command-line requests over telnet sessions and passes the results back to the caller or to
 * registered listeners. openCLISession opens sessions on demand and keeps them in sessionTable
 * under CLIProperty.getSessionKey, so properties with the same host, port and login share one
 * session until terminateSession closes it. syncSend runs each command of a property in order and
 * returns tables of per-command status and output. send issues only the first command without
 * waiting; its reply arrives in callback. callback hands replies with a nonzero message ID to the
 * callback listener, and all other output to notify listeners under the request ID that
 * registerForNotification stored for the session.
 */
package com.adventnet.management.cli;

import com.adventnet.cli.CLIClient;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.management.MSCallbackListener;
import com.adventnet.management.MSConnectionListener;
import com.adventnet.management.MSNotification;
import com.adventnet.management.MSNotifyListener;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.ProtocolProvider;
import com.adventnet.management.util.MiniVector;

import java.util.Hashtable;
import java.util.Vector;

public class CLIProtocolProvider implements ProtocolProvider,CLIClient{
    
    private int reqID = -1;
    private static int prevId = 0;
    
    //Response components
    private String error = "No Error.";
    /**
     * Holds at most one listener, because addMSCallbackListener throws once one is present.
     */
    private MiniVector mscallbacklistener = null;
    
    /**
     * Only stored and returned by the communication-mode accessors; nothing else in this class
     * reads it.
     */
    private int sendType=1;
    /**
     * Maps session key to open CLISession; because it is a Hashtable, each get, remove and
     * putIfAbsent call is synchronized.
     */
    private Hashtable sessionTable;
    private MiniVector msNotifyListener = null;
    /**
     * Maps a CLISession to the Integer request ID used to label output that arrives without a
     * message ID.
     */
    private Hashtable cliSessionReqIdTable = null;
    
    /**
     * No result is queued for polling; this always returns null.
     */
    public ManagementServerResultEvent receive(int reqID) {
        return null;
    }

    /**
     * Only element 0 of the command and prompt lists is sent, so both lists must be non-null and
     * non-empty or the array access throws. The property's request ID becomes the message ID; when
     * it is 0, callback treats the reply as a notification and not as a result.
     */
    public int send(Property p) throws Exception {
        int reqID=0;
        CLIProperty property= (CLIProperty)p;
        CLISession session=null;
        try{
           
        String[] commandList=property.getCommandList();
        
        String[] promptList=property.getPromptList();
        session =openCLISession(p);
       
            CLIMessage message = new CLIMessage(commandList[0]);
            message.setCLIPrompt(promptList[0]);
            message.setCLIPromptAction(property.getPromptAction());
            message.setMsgID(p.getRequestID());
           
            // Adds this provider as a client only when the session has none, so repeated sends on
            // a shared session do not add it again.
            if(session.getCLIClientsSize() == 0)
                session.addCLIClient(this);

           
            // Returns whatever session.send returns, not the property's request ID.
            reqID=session.send(message);
           
        }catch(Exception e){
          // Callers get a new Exception that carries only the text of the original one.
          throw new Exception("Exception when send request "+e.getMessage());
        }
        
        return reqID;
    }
    private void closeCLISession(Property p) throws Exception{
            CLISession  session= null;
            CLIProperty property= (CLIProperty)p;
           
           // Looks the session up by the same key openCLISession used; removing it from both
           // tables means the next open for that key starts a new session and any notification
           // registration is dropped.
           session = (CLISession)sessionTable.get(property.getSessionKey());
           if(session != null){
                session.close();
                sessionTable.remove(property.getSessionKey());
                cliSessionReqIdTable.remove(session);
           }
            
    }//end of closeCLISession
      /**
       * Returns the shared session for the property's key if there is one; otherwise builds telnet
       * options from the property, opens a new session and publishes it under that key.
       */
      private CLISession openCLISession(Property p) throws Exception{
            CLISession  session= null;
               CLIProperty property= (CLIProperty)p;
           
           session = (CLISession)sessionTable.get(property.getSessionKey());
           if(session == null){
            
           TelnetProtocolOptionsImpl telnetOptionsImpl = new TelnetProtocolOptionsImpl();
           telnetOptionsImpl.setRemoteHost(property.getTargetHost());
           // The default port is "", which makes parseInt throw, so a port must be set before a
           // session can be opened.
           telnetOptionsImpl.setRemotePort(Integer.parseInt(property.getTargetPort()));
           telnetOptionsImpl.setLoginPrompt(property.getLoginPrompt());
           telnetOptionsImpl.setPasswdPrompt(property.getPasswordPrompt());
           telnetOptionsImpl.setLoginName(property.getLoginName());
           telnetOptionsImpl.setPassword(property.getPassword());
           telnetOptionsImpl.setPrompt(property.getShellPrompt());
           telnetOptionsImpl.setPerformPing(property.isPerformPing());

           session = new CLISession(telnetOptionsImpl,false);
           session.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
           session.setIgnoreSpecialCharacters(true);
           CLIResourceManager resmgr = session.getResourceManager();
           // Example: with 10 alive connections and a limit of 10, the limit is raised to 11
           // before this session opens.
           int aliveCount = resmgr.getAliveConnectionsCount();
           // raise the system-wide limit so this connection is always allowed
           if(aliveCount >= resmgr.getSystemWideMaxConnections())
                 {
                        aliveCount++;
                        resmgr.setSystemWideMaxConnections(aliveCount);
                 }
            try{
                    // Debug settings apply only to sessions opened after setDebug was called;
                    // reused sessions keep their own setting.
                    if(debugFlag)
                    {
                        session.setDebug(true);
                        session.setDebugLevel(2);
                    }
                    session.open();
           }
            catch(Exception e){
                // On failure the session is closed and the exception rethrown, so nothing is put
                // in sessionTable.
                System.err.println("Cannot open Session");
                session.close();
                session=null;
                throw e;
            }
            // A session opened meanwhile by another thread for the same key is kept; this one closes.
            CLISession opened = (CLISession)sessionTable.putIfAbsent(property.getSessionKey(),session);
            if(opened != null){
                session.close();
                session = opened;
            }
           }//end of if
           return session;
      }//end of openCLISession    
    /**
     * Each command is sent in order, paired with the prompt at the same index, so the prompt list
     * must be at least as long as the command list. A failure on one command is recorded in the
     * result tables and the loop goes on to the next command.
     */
    public ManagementServerResultEvent syncSend(Property p) throws Exception {
         CLIProperty property= (CLIProperty)p;
        ManagementServerResultEvent mse=new ManagementServerResultEvent();
         CLISession session=null;
         
           try{
        String[] commandList=property.getCommandList();
        
        String[] promptList=property.getPromptList();
        
        session =openCLISession(p);
       
        Hashtable errorTable = new Hashtable();
        Hashtable responseTable = new Hashtable();
        // Both tables are keyed by Integer command index, with status "0" for success and "-1" for
        // failure. Example: with two commands where the second throws a timeout, errorTable is
        // {0:"0", 1:"-1"} and responseTable holds the output and the exception text.
        for (int i = 0; i < commandList.length; i++) {
            CLIMessage message = new CLIMessage(commandList[i]);
            if (promptList[i] != null)
            message.setCLIPrompt(promptList[i]);
            message.setCLIPromptAction(property.getPromptAction());
            message.setCommandEcho(false);
            // The base-class default timeout is 1000 unless the property sets another value.
            message.setRequestTimeout(property.getTimeout());
            Integer key = new Integer(i);
            try {
                CLIMessage outmessage = null;
                // The session can be shared by several properties with the same key, so locking on
                // it keeps syncSend calls from this provider from interleaving on one session.
                synchronized (session) {
                    outmessage = session.syncSend(message);
                }
                // A null reply or reply data is reported as a login failure.
                if(outmessage == null || outmessage.getData() == null ){
                    errorTable.put(key, "-1");
                    responseTable.put(key, "Cannot Log into the Device");
                }
                else{
                if (!outmessage.getPartialResponse()){
                    errorTable.put(key, "0");
                    responseTable.put(key, outmessage.getData());


                }
                else
                {
                    // A partial response keeps whatever data arrived but is marked as a failure.
                    errorTable.put(key, "-1");
                    responseTable.put(key, outmessage.getData());
                }
           }
            } catch (Exception ee) {
                errorTable.put(key, "-1");
                // Falls back to toString when the exception has no message, so the response entry
                // is never null.
                if (ee.getMessage() == null)
                responseTable.put(key, ee.toString());
               else
                    responseTable.put(key, ee.getMessage());
            }
        }
         mse.setErrObject(errorTable);
         mse.setResult(responseTable);
          
       
         
    }catch(Exception e){
          throw new Exception("Exception when send request "+e.getMessage());
    }
       return mse;
    }

    public int getCommunicationMode() {
        return sendType;
    }

    public synchronized int[] checkResponses() {
        return null;
    }

    public void setCommunicationMode(int mode) {
                sendType=mode;
    }

    public void addMSCallbackListener(MSCallbackListener callbackListener) throws Exception {
         // The size check comes first, so adding again throws even when it is the same listener.
         if(mscallbacklistener.size() == 1)
            throw new Exception("TooManyListener: Already listener is added ");
        if( !mscallbacklistener.contains(callbackListener)){
            mscallbacklistener.addElement(callbackListener);
        }
    }//end of addMSCallbackListener

    public void removeMSCallbackListener(MSCallbackListener callbackListener) {
        if(mscallbacklistener.contains(callbackListener))
            mscallbacklistener.removeElement(callbackListener);
    }//end of removeMSCallbackListener
    
    /**
     * Always returns the constant 1.
     */
    synchronized public int genReqID() {
       return 1;
    }//end of genReqID

    public String getErrorString(byte errorCode) {
        return null;
    }

    /**
     * Creates the listener lists and both tables; every other method uses them without checking
     * for null.
     */
    public CLIProtocolProvider() throws Exception {
        mscallbacklistener = new MiniVector();
        sessionTable=new Hashtable();
        msNotifyListener = new MiniVector();
        cliSessionReqIdTable = new Hashtable();
    }//end of CLIProtocolProvider constructor
    private boolean debugFlag=false;
    public void setDebug(boolean debugFlag){
        this.debugFlag = debugFlag;
    }
    public void close(){
    }
    /**
     * A nonzero message ID means a reply to send, which is passed to the callback listeners; an ID
     * of 0 means output the device sent unprompted, which becomes a notification.
     */
    public boolean callback(CLISession clisession, CLIMessage climessage, int i) {
        if(climessage.getMsgID()!=0)
        {
        ManagementServerResultEvent evt
            = new ManagementServerResultEvent(climessage.getMsgID(), climessage.getData());
        

        for (int j = 0; j < mscallbacklistener.size(); j++) {
            ( (MSCallbackListener) mscallbacklistener.elementAt(j)).callback(evt);
        }
        return true;
        }//end of if
        else{
            MSNotification event=new MSNotification();
            // String.valueOf on a null lookup gives "null", which is why that text is checked for
            // below. Example: a session registered with request ID 7 gives requestId "7".
            event.requestId=String.valueOf(cliSessionReqIdTable.get(clisession))  ;
            if(event.requestId==null || event.requestId.equals("null"))  {
                System.err.println(" requestId "+event.requestId + " cannot notify event.")  ;
                return true;
            }//end of if
            event.notifResult=climessage.getData(); 
            for (int count = 0;count < msNotifyListener.size(); count++ ) {
                MSNotifyListener listener = (MSNotifyListener)msNotifyListener.elementAt(count);
                listener.msNotify(event);
            } //end of for

        }//end of else
        return true;
    }
    /**
     * A null listener is ignored; adding a listener twice throws.
     */
    public void addMSNotifyListener(MSNotifyListener listener) throws Exception{
        if(listener!=null){
            if (!msNotifyListener.contains(listener)){
                msNotifyListener.addElement(listener);
            }else
                 throw new Exception("Already registered as a listener");
            }//end of if
    }//end of addMSNotifyListener
    public void removeMSNotifyListener(MSNotifyListener listener){
        if (listener!=null)
            if (msNotifyListener.contains(listener))
                msNotifyListener.removeElement(listener);
            }

    /**
     * The session must already be open, through establishSession or a send, or nothing is
     * registered. Only the first request ID stored for a session is kept.
     */
    public void registerForNotification(Property property) {
         CLISession session = (CLISession)sessionTable.get(property.getSessionKey());
         if(session != null){
         if(!cliSessionReqIdTable.containsKey(session)) {
             cliSessionReqIdTable.put(session,new Integer(property.getRequestID()));
              if(session.getCLIClientsSize() == 0)
                session.addCLIClient(this);
        } else
              System.err.println("Already an ID exists for the session");
         
         }else{
             System.err.println(" no session with key "+property.getSessionKey());
         }//end of else
    }
    public void unregisterForNotification(Property property) {
        CLISession session = (CLISession)sessionTable.get(property.getSessionKey());
         if(session != null){
         if(cliSessionReqIdTable.containsKey(session)) {
             cliSessionReqIdTable.remove(session);
        }
         }
         else{
             System.err.println(" no session with key "+property.getSessionKey());
         }//end of else
    }
    /**
     * Returns the property's session key, or null if the session could not be opened.
     */
    public String establishSession(Property p) {
        try{
           openCLISession(p); 
        }catch(Exception e){
            System.err.println("Cannot get Session "+e.getMessage());
            return null;
        }
        return p.getSessionKey();
    }
    /**
     * Errors while closing are printed and not thrown, so callers cannot tell whether the close
     * succeeded.
     */
    public void  terminateSession(Property p){
        try{
            closeCLISession(p);
        }catch(Exception e){
            System.err.println("Error closing Session "+e);
        }
    }
    /**
     * Always true, matching the key-based reuse in openCLISession; the setter below does not
     * change it.
     */
    public boolean getShareSessions() {
     return true;
     }
   public void setShareSessions(boolean shareSessions) throws Exception{
     }

    public void combineSend(Property[] properties) throws Exception {
        
    }

    /**
     * Returns the given vector unchanged.
     */
    public Vector filterProperties(Object object,Vector vecResult) {
        return vecResult;
    }

    public void addMSConnectionListener(MSConnectionListener connectionListener) throws Exception{
        
    }


    public void removeMSConnectionListener(MSConnectionListener connectionListener) {
        
    }

    public void sendAction(Property action) {
        
    }

}//end of CLIProtocolProvider
