/*
 * Serves one client connection. The run loop reads raw frames from the transport and decodes them
 * as MsPDU. It then resets the keep-alive counter, closes the session, or hands SYNC and ASYNC
 * payloads to the listener registered under "MS". Outgoing bytes are queued by send and drained by
 * the SendToClient thread through scheduleSend. A read or write failure, a CLOSE message or
 * keep-alive silence calls cleanUp, which unregisters the session and clears connected so all
 * three loops stop.
 */
package com.adventnet.management.mstransport;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TcpSessionTransportImpl;
import com.adventnet.management.transport.TransportException;
import com.adventnet.management.util.MSLogger;
import com.adventnet.management.xml.MSXmlProcessor;

import java.util.Hashtable;

//! Main Class Which Handles The MainSocketImpl

public class MainSocketSession implements Runnable{

    private SendToClient stc;
    private String sessionId = "";
    private ClientKeepAlive clientSch;
    /**
     * Counts keep-alive check rounds since the last keep-alive message. recieveMsData and cleanUp
     * reset it to 0, and ClientKeepAlive increments it.
     */
    private int keepAliveTime = 0;
    private volatile SessionTransportProvider transport = null;
    private Hashtable sessionTable = new Hashtable();
    /**
     * Static map from session id string to session, shared by all sessions; getSessionFromId reads
     * it and cleanUp removes the entry.
     */
    private static Hashtable sessionIdList = new Hashtable();
    // Base interval used by the keep alive check
    public static int keepalive_window_size = MsTransportUtils.MS_KEEP_ALIVE_WINDOW_SIZE; //millisecs
    //counter to add session Ids in hashtable 
    private static int sessionIdValue = 0;
    private String sessionIdString = null;


    public MainSocketSession(SessionTransportProvider aTransport, String aSessionId)
    {
	transport = aTransport;
	sessionId = aSessionId;
	clientSch = new ClientKeepAlive();
	stc = new SendToClient(this);
	stc.setName("SendToClient"+sessionId);
        stc.start();

	
	try {
	    // A failed open is only printed; construction continues and the session is still
	    // registered.
	    if(transport != null)
		transport.open(new String []{ });
	}
	catch(Exception e1)
	    {
		e1.printStackTrace();
	    }
	// Ids are consecutive decimal strings, so the first session gets "1" and the next gets "2".
	sessionIdValue++;
	sessionIdList.put(Integer.toString(sessionIdValue),this);
	sessionIdString = Integer.toString(sessionIdValue);
	if (transport instanceof TcpSessionTransportImpl){
	    TcpSessionTransportImpl transAux = (TcpSessionTransportImpl) transport;
	    MSLogger.MSOUT.log ("ManagementClient :: HOST :: "+
				transAux.getAddress()+" PORT :: "+transAux.getPort()+"  Connected To Server", 1);
	}

	MSXmlProcessor.addSession(sessionIdString);

    }
    
    /**
     * True while the reader is inside transport.read or handling data, false only during the short
     * sleep afterwards; ClientKeepAlive times out only while it is true.
     */
    private boolean waiting = true;
    private volatile boolean connected = true;  

    public void run() {
	if(transport == null)
	    return;	
	while(connected){
	    waiting = true;
	    try{
		byte[] data = transport.read();
		
		recieveMsData(data);  
		waiting = false;
		Thread.sleep(5);
		
	    }catch(Exception e){
		cleanUp();
		break;
	    }
	}
    }


    //Received data from client 
    public void recieveMsData(byte[] data)
    {
	try {
	    MsPDU mpdu = MsPDU.deSerializeMsPDU(data);
	    if(mpdu.mesgType == MsPDU.OP_KEEP_ALIVE){
		keepAliveTime = 0;
	    } else if(mpdu.mesgType == MsPDU.OP_CLOSE) {
		cleanUp();
	    } else if(mpdu.mesgType == MsPDU.OP_SYNC || mpdu.mesgType == MsPDU.OP_ASYNC) { //recieved response
		// Payloads are routed only to the listener stored by registerForResponses; without one the
		// message is logged and dropped.
		if(sessionTable.get("MS") == null)
		    MSLogger.MSERR.log("1 ** Null Sock Client",1);
		MsServerListener serverListener = (MsServerListener) sessionTable.get("MS");
		if(serverListener != null) {
		    // Tags the payload with this session's id string and the original message type,
		    // OP_SYNC or OP_ASYNC.
		    SesssionRecvByteMap sessRecvByteMap = new SesssionRecvByteMap();
		    sessRecvByteMap.sessionIdStr = sessionIdString;
		    sessRecvByteMap.recvBytes = mpdu.dataBytes;
		    sessRecvByteMap.respType = mpdu.mesgType;
		    serverListener.msServerRecieve(sessRecvByteMap);
		}else
		    MSLogger.MSERR.log("Null Sock Client",1);
	    }
	}catch(Exception e)
	    {
		MSLogger.MSERR.fail("Exception occured ",e);
	    }
    }
    
    Queue dataToClient = new Queue();

    //Data to be send to client 
    public boolean send(byte data[])
    {
	dataToClient.enQ(data);
	int qSize = dataToClient.size();
	// More than 100 queued messages only logs a warning; the data is still queued and send always
	// returns true, with the write happening later on the SendToClient thread.
	if(qSize > 100){
	    MSLogger.MSERR.log(" Queue for sending data to Client growing :"+
			       "Current size ="+dataToClient.size(),1);
	}
	return true;
    }
    
    //Called by SendToClient Thread to deQ the data and send over the transport
    public synchronized boolean scheduleSend(byte [] data)
    {
	try{
	    if(transport!= null){
		transport.write(data,data.length);
		return true;
	    }else 
		return false;
	}catch(Exception e){
	    MSLogger.MSERR.log("Exception in sending data: "+e,1);
	    cleanUp();
	    return false;
	}
    }

    public static MainSocketSession getSessionFromId(String sessionId)
    {
	if(sessionIdList.get(sessionId) == null){
	    MSLogger.MSERR.log("* Null Session For Session Id"+sessionId,1);
	    return null;
	}
	return ((MainSocketSession)sessionIdList.get(sessionId));
    }

    public void registerForResponses(MsServerListener clientListener)
    {
	sessionTable.put("MS",clientListener);
    }


    // Cleaning up this session if the client is down 
    public void cleanUp() {
	// the reader and keep-alive threads may both get here; each works on its own copy
	SessionTransportProvider transport = this.transport;
	if(transport == null)
	    return;
	this.transport = null;
	if (transport instanceof TcpSessionTransportImpl) {
	    TcpSessionTransportImpl tcpTransport = (TcpSessionTransportImpl) transport;
	    MSLogger.MSERR.log("ManagementClient :: HOST:: "+
			       tcpTransport.getAddress()+" PORT :: "+tcpTransport.getPort()+"  Connection LOST", 1);
	}

	// Close errors are ignored so the rest of the teardown still runs.
	try{transport.close();}catch(TransportException e){};
	keepAliveTime = 0;
	clientSch = null;
	stc = null;
	// Queued data not yet sent is discarded.
	dataToClient.removeAllElements();
	MSXmlProcessor.msSessionCleanup(sessionIdString);

	sessionIdList.remove(sessionIdString);
	// Cleared last, which stops the reader, sender and keep-alive loops at their next check.
	connected = false;
    }
    
    /**
     * Thread that, while the session is connected, empties the outgoing queue through scheduleSend
     * and then sleeps 5 ms before checking again.
     */
    static class SendToClient extends Thread{

    	private final MainSocketSession session;

	SendToClient(MainSocketSession aMainSocketSession)
	{
	   session = aMainSocketSession;
	}

	public void run() 
	    {
		while( session.connected ) {
		    while(session.dataToClient.size() > 0)
			{
			    byte data[] = (byte []) session.dataToClient.deQFirstElement();
			    session.scheduleSend(data);
			}
		    	try{Thread.sleep(5);}catch(Exception e){MSLogger.MSERR.fail("Exception In SendToClient:",e);}
		}
	    }
    }


    // Checks for keep alives from the Client 
    private class ClientKeepAlive implements Runnable {
    	ClientKeepAlive() {
	    Thread th = new Thread(this);
	    th.setName("ClientKeepAlive"+sessionId);
	    th.start();
	}
	
	public void run() {
	    int sleepTime;
	    if(!connected)
		return;
	    // With a 1000 ms window the thread sleeps 2000 ms per round and maxTime is 10000/2000 = 5.
	    // After six silent rounds, about 12 s, keepAliveTime reaches 6 and the session is cleaned
	    // up. maxTime is 5 for any positive window, and a zero window divides by zero.
	    sleepTime = keepalive_window_size * 2;
	    int maxTime = (keepalive_window_size * 10)/sleepTime;
	    while(connected){
		// A timeout also needs waiting to be true, so a session caught in the brief pause after a
		// message gets another round.
		if((keepAliveTime > maxTime) && waiting) {
		    MSLogger.MSERR.log("No keep alive from Client  Cleaning Up",1);
		    cleanUp();
		    break;
		    
		}else{
		    try {
			Thread.sleep(sleepTime);
		    } catch(Throwable t) {}
		    keepAliveTime++;
		}
	    }  
	}
    }   
    	
	
    
}
