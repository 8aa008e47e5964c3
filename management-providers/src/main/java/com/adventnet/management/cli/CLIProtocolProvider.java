/*
 * Runs CLI commands on remote devices for the management server, over Telnet or over SSH options
 * with a transport class named by the caller. Sessions are opened on demand from a CLIProperty and
 * kept in sessionTable by session key, so later requests with the same key reuse them until
 * terminateSession closes them. syncSend runs every command in order and returns status and output
 * per command index. send queues only the first command, and its reply comes back through
 * callback. callback passes replies with a nonzero message ID to the callback listener and routes
 * other output as notifications, using the request ID that registerForNotification stored for that
 * session.
 */
package com.adventnet.management.cli;

import com.adventnet.cli.CLIClient;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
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

public class CLIProtocolProvider implements ProtocolProvider, CLIClient
{
	private int reqID = -1;
   private static int prevId = 0;
   private String error = "No Error.";
   private MiniVector mscallbacklistener=null ;
	private int sendType = 1;
	/**
	 * Open sessions keyed by the CLIProperty session key; entries are added only by openCLISession
	 * and removed only by closeCLISession.
	 */
	private Hashtable sessionTable;
	private MiniVector msNotifyListener = null;
	/**
	 * Maps a session to the boxed request ID that callback puts on that session's unsolicited
	 * output; registerForNotification allows at most one ID per session.
	 */
	private Hashtable cliSessionReqIdTable = null;

	public CLIProtocolProvider() throws Exception
	{
		mscallbacklistener = new MiniVector();
      sessionTable = new Hashtable();
		msNotifyListener = new MiniVector();
		cliSessionReqIdTable = new Hashtable();
	}


   public ManagementServerResultEvent receive(int reqid)
	{
      return (null);
   }

	/**
	 * Only the first command and first prompt are sent, tagged with the request ID so callback can
	 * hand the reply to the callback listener under that ID. The provider adds itself as the
	 * session's client only when the session has none, so a shared session never gets it twice.
	 * Any failure, including an empty command list, is rethrown as a plain Exception carrying the
	 * original message.
	 */
	public int send(Property property)throws Exception
	{
		CLIProperty prop = (CLIProperty)property;
		try
		{
			String[] cmdList = prop.getCommandList();
			String[] pmtList = prop.getPromptList();
			CLISession clisess = openCLISession(property);
			CLIMessage cliMsg = new CLIMessage(cmdList[0]);
			cliMsg.setCLIPrompt(pmtList[0]);
			cliMsg.setCLIPromptAction(prop.getPromptAction());
			cliMsg.setMsgID(property.getRequestID());
			if( clisess.getCLIClientsSize() == 0 )
			{
				clisess.addCLIClient(this);
			}
			return (clisess.send(cliMsg));
		}
		catch(Exception e)
		{
			throw new Exception("Exception when send request " + e.getMessage());
		}
	}

	/**
	 * Closes the session for the property's key and drops it from both tables, so a later request
	 * with that key opens a new session and no notification ID stays tied to the closed one. Does
	 * nothing when no session is stored under the key.
	 */
	private void closeCLISession(Property property) throws Exception
	{
		CLISession session = null;
      CLIProperty cliProperty = (CLIProperty)property;
      session = (CLISession)sessionTable.get(cliProperty.getSessionKey());
		if(session != null)
		{
			session.close();
			sessionTable.remove(cliProperty.getSessionKey());
			cliSessionReqIdTable.remove(session);
		}
	}

	/**
	 * Returns the stored session for the key, or builds, opens and stores a new one. A non-null
	 * CUSTOM_PROTOCOL user property selects SSH options and is used as the transport class name;
	 * otherwise Telnet options with login and password prompts and an optional ping are used. The
	 * port must be a decimal string, or Integer.parseInt throws before anything is opened.
	 */
	private CLISession openCLISession(Property property) throws Exception
	{
		CLISession session=null;
		CLIProperty cliProperty = (CLIProperty)property;
		// Two concurrent first requests for one key can each open a session; the first one put
		// is kept and the other is closed.
		session = (CLISession)sessionTable.get(cliProperty.getSessionKey());
		if( session == null )
		{
			String customProtocol = cliProperty.getUserProperty("CUSTOM_PROTOCOL");
			String termprop = cliProperty.getUserProperty("terminalType");
			if( customProtocol != null )
			{
         	SshProtocolOptionsImpl sshOptsImpl=new SshProtocolOptionsImpl();
         	sshOptsImpl.setRemoteHost(cliProperty.getTargetHost());
         	sshOptsImpl.setRemotePort(Integer.parseInt(cliProperty.getTargetPort()));
         	sshOptsImpl.setLoginName(cliProperty.getLoginName());
         	sshOptsImpl.setPassword(cliProperty.getPassword());
         	sshOptsImpl.setPrompt (cliProperty.getShellPrompt());
				if( termprop != null )
				{
					sshOptsImpl.setTerminalType(termprop);
				}
         	session=new CLISession(sshOptsImpl,false);
				session.setTransportProviderClassName(customProtocol);
			}
			else
			{
         	TelnetProtocolOptionsImpl protImpl = new TelnetProtocolOptionsImpl();
         	protImpl.setRemoteHost(cliProperty.getTargetHost());
         	protImpl.setRemotePort(Integer.parseInt(cliProperty.getTargetPort()));
         	protImpl.setLoginPrompt(cliProperty.getLoginPrompt());
         	protImpl.setPasswdPrompt(cliProperty.getPasswordPrompt());
         	protImpl.setLoginName(cliProperty.getLoginName());
         	protImpl.setPassword(cliProperty.getPassword());
         	protImpl.setPrompt (cliProperty.getShellPrompt());
         	protImpl.setPerformPing(cliProperty.isPerformPing());
         	session=new CLISession(protImpl,false);
				session.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
			}
        	session.setIgnoreSpecialCharacters(true);
			CLIResourceManager resourceManager = session.getResourceManager();
			int aliveCount = resourceManager.getAliveConnectionsCount();
			// When the open connections already fill the system-wide limit, the limit is raised to
			// one above the current count to leave room for this session; for example, 10 alive
			// with a limit of 10 sets the limit to 11.
			if (aliveCount >= (resourceManager.getSystemWideMaxConnections()))
			{
				aliveCount  = aliveCount + 1;
				resourceManager.setSystemWideMaxConnections(aliveCount);
			}
			try
			{
				// Debug settings reach only sessions opened after setDebug(true); a session
				// already stored keeps its own settings.
				if (debugFlag)session.setDebug(true);
				if (debugFlag)session.setDebugLevel(2);
				session.open();
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Cannot open Session");
				e.printStackTrace();
				// A session that failed to open is closed and never stored, so the next request
				// with this key starts over.
				session.close();
				session = null;
				throw e;
			}
			CLISession other = (CLISession)sessionTable.putIfAbsent(cliProperty.getSessionKey(),session);
			if( other != null )
			{
				session.close();
				session = other;
			}
		}
		return session;
	}


	/**
	 * Runs each command in order on the shared session and collects results by command index: the
	 * error object holds "0" for a complete reply and "-1" otherwise, and the result holds the
	 * output or an error text. A failing command does not stop later ones. For commands {a, b}
	 * where b throws with a null message, the statuses are {0:"0", 1:"-1"} and the messages are
	 * {0: output of a, 1: the exception's toString()}.
	 */
	public ManagementServerResultEvent syncSend(Property property) throws Exception 
	{
		CLIProperty prop = (CLIProperty)property;
      ManagementServerResultEvent msre = new ManagementServerResultEvent();
		try
		{
			String[] cmdList = prop.getCommandList();
			String[] pmtList = prop.getPromptList();
			CLISession session = openCLISession(property);
			Hashtable statusHash = new Hashtable();
			Hashtable messageHash = new Hashtable();
			CLIMessage resultSet = null;
			for(int i=0; i<cmdList.length; i++)
			{
				CLIMessage cliMsg = new CLIMessage(cmdList[i]);
				// The prompt list must be at least as long as the command list; a shorter one
				// throws here, outside the per-command try, and fails the whole call. A null
				// prompt leaves the message's default prompt.
				if( pmtList[i] != null) cliMsg.setCLIPrompt(pmtList[i]);
            cliMsg.setCLIPromptAction(prop.getPromptAction());
				cliMsg.setCommandEcho(false);
				cliMsg.setRequestTimeout(prop.getTimeout());
				Integer index = new Integer(i);
				try
				{
					// Callers that share a session by key are serialized here, so their commands
					// and replies on one connection do not interleave.
					synchronized(session)
					{
						resultSet=session.syncSend(cliMsg); 
					}
					if (resultSet != null && resultSet.getData()!=null)
					{
						// A partial reply keeps its output text but is marked as failed.
						if(resultSet.getPartialResponse()==false)
						{
							statusHash.put(index, "0");
							messageHash.put(index, resultSet.getData());
						}
						else
						{
							statusHash.put(index, "-1");
							messageHash.put(index, resultSet.getData());
						}
					}
					else
					{
						statusHash.put(index, "-1");
						messageHash.put(index, "Cannot Log into the Device");
					}
				}
				catch (Exception exp)
				{
					statusHash.put(index, "-1");
					if (exp.getMessage() == null)
					{
						messageHash.put(index, exp.toString());
					}
					else
					{
						messageHash.put(index, exp.getMessage());
					}
				}
			}
			msre.setErrObject(statusHash);
			msre.setResult(messageHash);
			return (msre);
		}
		catch(Exception e)
		{
			throw new Exception("Exception when send request " + e.getMessage());
		}
	}

	public int getCommunicationMode()
	{
		return sendType;
	}

	public void setCommunicationMode(int mode)
	{
		sendType = mode;
	}

	public synchronized int[] checkResponses()
   {
 		return null;
   }

   /**
    * At most one callback listener is held; once one is added, any further add throws, even for
    * the same listener.
    */
   public void addMSCallbackListener(MSCallbackListener listener) throws Exception
   {
        if(mscallbacklistener.size() ==1)
           throw new Exception("TooManyListener: Already listener is added ");

            if(mscallbacklistener.contains(listener) == false)
                mscallbacklistener.addElement(listener) ;
   }

   public void removeMSCallbackListener(MSCallbackListener listener)
   {
        if(mscallbacklistener.contains(listener) == true)
           mscallbacklistener.removeElement(listener) ;
   }

	public synchronized int genReqID()
	{
		return 1;
	}

   public String getErrorString(byte errstat) {return null;}

	private boolean debugFlag = false;
	public void setDebug(boolean debug)
	{
		debugFlag = debug;
	}

   public void close() {}

	/**
	 * Output with a nonzero message ID becomes a result event for the callback listener under that
	 * ID. Output with ID 0 becomes a notification tagged with the request ID registered for the
	 * session. String.valueOf turns a missing entry into the text "null", which is why both null
	 * and "null" are tested, and such output is dropped with a message. Always returns true.
	 */
	public boolean callback(CLISession session, CLIMessage msg,int reqid)
	{
		if(msg.getMsgID() != 0)
		{
			ManagementServerResultEvent msrevent = new ManagementServerResultEvent(msg.getMsgID(),msg.getData());
			for(int i=0;i<mscallbacklistener.size();i++)
			{
				((MSCallbackListener)mscallbacklistener.elementAt(i)).callback(msrevent);
			}
		}
		else
		{
			MSNotification notifObj = new MSNotification();
			notifObj.requestId = String.valueOf(cliSessionReqIdTable.get(session));
			if(notifObj.requestId == null || notifObj.requestId.equals("null"))
			{
				System.err.println(" requestId "+notifObj.requestId+" cannot notify event.");
				return true;
			}
			notifObj.notifResult = msg.getData();	
      	for(int i=0;i<msNotifyListener.size();i++)
      	{
				((MSNotifyListener)msNotifyListener.elementAt(i)).msNotify(notifObj);
			}
		}
		return true;
	}

   public void addMSNotifyListener(MSNotifyListener listener) throws Exception
   {
		if(listener !=null)
      {
			if( msNotifyListener.contains(listener) )
			{
				throw new Exception("Already registered as a listener");
			}
			msNotifyListener.addElement(listener);
		}
	}

	public void removeMSNotifyListener(MSNotifyListener listener)
   {
		if(listener != null)
		{
			if( msNotifyListener.contains(listener) )
			{
				msNotifyListener.removeElement(listener);
			}
		}
	}


   /**
    * Needs a session already opened for the key, for example by establishSession or an earlier
    * send. The first request ID stored for a session stays; a second registration is only reported
    * on standard error until unregisterForNotification removes the first.
    */
   public void registerForNotification(Property property)
   {
		CLISession sess = (CLISession)sessionTable.get(property.getSessionKey());
		if( sess != null )
		{
			if( !cliSessionReqIdTable.containsKey(sess) )
			{
				cliSessionReqIdTable.put(sess,new Integer(property.getRequestID()));
				if( sess.getCLIClientsSize() == 0 )
				{
					sess.addCLIClient(this);
				}
			}
			else
			{
				System.err.println("Already an ID exists for the session");
			}		
		}
		else
		{
			System.err.println(" no session with key "+property.getSessionKey());
		}
	}

   public void unregisterForNotification(Property property)
   {
		CLISession sess = (CLISession)sessionTable.get(property.getSessionKey());
		if( sess != null )
		{
			if( cliSessionReqIdTable.containsKey(sess) )
			{
				cliSessionReqIdTable.remove(sess);
			}
		}
		else
		{
			System.err.println(" no session with key "+property.getSessionKey());
		}
	}

   /**
    * Opens or reuses the session and returns the property's session key as the handle for later
    * calls, or null when opening fails.
    */
   public String establishSession(Property property)
   {
		try
		{
			openCLISession(property);
		}
		catch(Exception e)
		{
			System.err.println("Cannot get Session "+e.getMessage());
			return null;
		}
		return(property.getSessionKey());
	}

   public void terminateSession(Property property)
   {
		try
		{
      	closeCLISession(property);
		}
		catch( Exception e )
		{
			System.err.println("Error closing Session "+e);
		}
	}

   public boolean getShareSessions()
   {
		return(true);
	}

   public void setShareSessions(boolean status) throws Exception
   {
	}

   public void combineSend(Property[] request) throws Exception
   {
	}

   public void addMSConnectionListener(MSConnectionListener listener) throws Exception
   {
		
	}

   public void removeMSConnectionListener(MSConnectionListener listener)
   {
	}

    public void sendAction(Property prop){}
/**
 * This method is for filtering ValuePairs in the encoded PDU that are not
 * requested.
 *
 * @param pdu        The encoded PDU of the individual request
 * @param props      The single-element Vector containing the
 *                   requested <code>Property</code> corresponding to the
 *                   encoded PDU
 *
 * @return  Vector of <code>Property</code> objects with the filtered values
 * added to them
 */
	public Vector filterProperties(Object pdu, Vector props) 
	{
		return(props);
	}

}
