/*
 * Parses asynchronous XML messages from the management server and routes each one either as a
 * batch of notifications or as the reply to an earlier request. ProcessMSAsyncResponse hands the
 * bytes to MCXmlProcessor. An array of ProtocolPropertiesMap goes to processEvents, and any other
 * object is handled as a ManagementServerResultEvent. Replies are matched by request ID to the
 * Property stored in MCXmlProcessor, then delivered to that property's ProtocolListener component
 * or to ManagementClient.callback. The client and the debug flag are static, so every handler and
 * the static processEvents use the client passed to the most recent constructor.
 */
package com.adventnet.management.client.xml;

import com.adventnet.management.Event;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.ProtocolListener;
import com.adventnet.management.client.ClientEvent;
import com.adventnet.management.client.MCServerException;
import com.adventnet.management.client.ManagementClient;
import com.adventnet.management.xml.ProtocolPropertiesMap;
import com.adventnet.management.xml.XmlParseUtil;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Node;

public class MCResponseHandler 
{

	private static Hashtable <Integer,MCTableResult> msPropReqList = null;
	private static Hashtable <Integer,MCTableResult> msPropRegisterList = null;
	/**
	 * Static, so setDebug on any instance switches logging for all handlers and for processEvents.
	 */
	private static boolean debug = false;
	/**
	 * Overwritten by each constructor and read by the static processEvents, so all handlers share
	 * the last client given.
	 */
	private static ManagementClient mcl = null;
	/**
	 * Per instance; once stop clears it, ProcessMSAsyncResponse drops messages without parsing
	 * them.
	 */
	boolean running = false;
	
	public  MCResponseHandler(ManagementClient i_mcl)
	{
		mcl = i_mcl;
		running = true;
	}
	
	public void stop()
	{
		running = false;
	}
	
	
	/*
	 * validate
	 * 1> reqID should  be existed
	 * 2> get MCREquest
	 * 3> if instance of event
	 * 4> 		process Event
	 * 5> else
	 * 6>  	  process Result
	 */ 
	
	public void ProcessMSAsyncResponse (byte[] xmlRx)
	{
		// A stopped handler ignores the message entirely, including the debug dump below.
		if(!running)
		{
			return;
		}
		
		ManagementServerResultEvent value = null;
		// Passes the raw bytes to XmlParseUtil's debug dump under the tag "mcrx" before they are
		// parsed.
		XmlParseUtil.dumpBytesinXMLFileForDEBUG(xmlRx,"mcrx");
		Object o = MCXmlProcessor.mcXmlProcessor(new ByteArrayInputStream(xmlRx));
		if(o==null)
		{
			System.err.println(" MCResponseHandler : ProcessMSAsyncResponse : NULL Result Or Event Recieved ");
			return;
		}
		// An array of ProtocolPropertiesMap means the message carried notifications, not the reply
		// to a request.
		if(o instanceof ProtocolPropertiesMap[])
		{
			processEvents((ProtocolPropertiesMap[])o);
			return;
		}
	
		if(debug) System.out.println(" MCResponseHandler : ProcessMSAsyncResponse : -RESULT Received ");
	
	
		try
		{
			// Any other parsed object is taken to be a result event; if the cast fails, the outer
			// catch logs it.
			value = (ManagementServerResultEvent) o;
			int reqid = value.getRequestID();
			if(value != null){
				// For an error reply, operation type 7 goes to the listener's processError. Type 7
				// is read from the property or from the user property "OperationType" as the
				// string "7". Every other type goes to the client callback.
				if( value.getErrString() != null)
				{
					if(debug) System.err.println(" MCResponseHandler : ProcessMSAsyncResponse : Recived ERROR Result");
					// If no request property is stored for this ID, the error is dropped without
					// any callback.
					Property mcProps = MCXmlProcessor.getMCProperty(reqid);
					if(mcProps == null)
					{
						return;
					}
					if(mcProps.getOperationType() == 7 ||
						(mcProps.getUserProperty("OperationType") != null && mcProps.getUserProperty("OperationType").equals("7")) ) 
					{
						if(mcProps.getComponent() != null)
						{
							if(mcProps.getComponent() instanceof ProtocolListener )
							{
								try
								{
									((ProtocolListener)mcProps.getComponent()).processError(mcProps,value.getErrStat(),value.getErrString());
								}catch(Exception e)
								{
									System.err.println( "  MCResponseHandler : ProcessMSAsyncResponse : Exception in ProcessMSAsync Table "+e);
								}
							}
							// The stored request property is removed only when no registered
							// property exists for the same ID; registered requests keep their
							// entry.
							if((MCXmlProcessor.getMCRegisteredProperty(value.getRequestID())) == null )
							{
								MCXmlProcessor.remMCProperty(reqid);
							}
							return;
						}
						else
						{
							System.err.println( "  MCResponseHandler : ProcessMSAsyncResponse : No Client Object Registered ");
							return;
						}
					}
					else
					{
					 mcl.callback(value);
					 if((MCXmlProcessor.getMCRegisteredProperty(reqid)) == null )
					 {
							MCXmlProcessor.remMCProperty(reqid);
					 }
					 return;
				}
				}
				else if(value.getResult() != null)
				{
					// These result types go straight to the client. Anything else is treated as
					// Object[]. A non-array throws, and the outer catch logs it.
					if((value.getResult() instanceof String) || (value.getResult() instanceof Vector) || (value.getResult() instanceof Node) || (value.getResult() instanceof Hashtable) ) 
					{
						if(debug) System.out.println( "  MCResponseHandler : ProcessMSAsyncResponse : Recvd Result instanceOf " +value.getResult().getClass().getName());
						 mcl.callback(value);
						 if((MCXmlProcessor.getMCRegisteredProperty(reqid)) == null )
						 {
								MCXmlProcessor.remMCProperty(reqid);
						 }
						 return;
					}
					Object[] resultObjects = (Object[]) value.getResult(); 
					// A table reply carries a Properties object first, with isEndOfTable,
					// firstRowCntVal and lastRowCntVal as integer strings. A missing or
					// non-numeric value makes parseInt throw into the outer catch.
					if(resultObjects.length > 0 && resultObjects[0] instanceof Properties) 
					{
						Properties resultProps = (Properties) resultObjects [0];
						int isEndOfTable = Integer.parseInt(resultProps.getProperty("isEndOfTable"));
						int FRCV = Integer.parseInt(resultProps.getProperty("firstRowCntVal"));
						int LRCV = Integer.parseInt(resultProps.getProperty("lastRowCntVal"));
						Object tableEntry[][] = null;
						if(resultProps.get("TableEntry") != null) 
						{
							if(debug) System.out.println("  MCResponseHandler : ProcessMSAsyncResponse : Table Result Received");
							tableEntry = (Object [][]) resultProps.get("TableEntry");
						}
						// For example, firstRowCntVal "1" and lastRowCntVal "50" give an
						// MCTableResult with firstRowCntVal 1 and lastRowCntVal 50. rowArray is
						// set only when a TableEntry is present.
						MCTableResult finaltable = new MCTableResult( );
						finaltable.isEndOfTable = isEndOfTable;
						finaltable.firstRowCntVal = FRCV;
						finaltable.lastRowCntVal  = LRCV;
						if(tableEntry != null) 
						{
							finaltable.rowArray = tableEntry;
						}
						Property mcProps = MCXmlProcessor.getMCProperty(reqid);
						// The entry is removed only on the final chunk, so earlier chunks with the
						// same ID still find it. mcProps was fetched above, so the final chunk is
						// still delivered.
						if(isEndOfTable == MCTableResult.EOT_REACHED)
						{
							if((MCXmlProcessor.getMCRegisteredProperty(reqid)) == null)
							{
								MCXmlProcessor.remMCProperty(reqid);
							}
						}
			
						if(mcProps == null)
						{
							return;
						}
						// Table results go only to a ProtocolListener component; this path never
						// calls the client callback.
						if(mcProps.getComponent() != null) 
						{
							if(mcProps.getComponent() instanceof ProtocolListener )
							{
								((ProtocolListener)mcProps.getComponent()).setProtocolResult(mcProps, finaltable);
							}
						}
						else
						{
							System.err.println( " MCResponseHandler : ProcessMSAsyncResponse :  No Client Object Registered ");
							return;
						}
					}
					else 
					{
						Property mcProps = MCXmlProcessor.getMCProperty(reqid);
				
						/* other array results of operation type 7 go to the protocol listener */
						if(mcProps == null)
						{
							return;
						}
						// Non-table array results of operation type 7 go raw to setProtocolResult.
						// The stored request property is not removed on this path.
						if(mcProps.getOperationType() == 7 || 
						(mcProps.getUserProperty("OperationType") != null && mcProps.getUserProperty("OperationType").equals("7")) ) 
						{
							if(mcProps.getComponent() != null)
							{
								if(mcProps.getComponent() instanceof ProtocolListener )
								{
									try
									{
										((ProtocolListener)mcProps.getComponent()).setProtocolResult(mcProps,value.getResult());
									}catch(Exception e)
									{
									System.err.println( "  MCResponseHandler : ProcessMSAsyncResponse : Exception in ProcessMSAsync Table Columns:"+e);
									}
								}
								return;
							}
							else
							{
								System.err.println( "  MCResponseHandler : ProcessMSAsyncResponse : No Client Object Registered ");
								return;
							}
						}
						else 
						{
							// Other array results drop their stored entry (unless registered)
							// before the client callback runs.
							if((MCXmlProcessor.getMCRegisteredProperty(reqid)) == null)
							{
								MCXmlProcessor.remMCProperty(reqid);
							}
							mcl.callback(value);
						}
			
					}
				}
			}
			else
			{
				System.err.println( " MCResponseHandler : ProcessMSAsyncResponse : Result received is void OR Could not able to get the reply ");
			}
		}
		catch(Exception e)
		{
			System.err.println( " MCResponseHandler : ProcessMSAsyncResponse : Exception "+e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Handles three kinds of map: an ExceptionDescriptor becomes an MCServerException for the
	 * application, and a session request goes to the connection up/down handlers. Anything else
	 * becomes an Event of the named class for msNotify. The first two kinds return from the
	 * method, so maps after them in the array are not handled. mcReqID must be numeric, because
	 * the parseInt below is outside any try.
	 */
	public static void processEvents( ProtocolPropertiesMap[] eventMap )
	{
		if(debug) System.err.println("MCResponseHandler : processEvents : - EVENT");
		for(int i = 0; i < eventMap.length; i++)
		{
			Properties ep = eventMap[i].msProps;
			String protocolName = eventMap[i].msProtocol;
			String reqid = eventMap[i].mcReqID;
			String ses_req = eventMap[i].msSesReq;
			com.adventnet.management.Property requestProps = MCXmlProcessor.getMCProperty(Integer.parseInt(reqid));
			
			if(eventMap[i].root.equals("ExceptionDescriptor"))
			{
				if( debug ) 
				{
					System.err.println(" MCResponseHandler : processEvents : Exception Notification Received ");
				}
				Properties exceptionProps = new Properties();
				
				// The event properties must hold Name, StackTrace and Message; a missing key makes
				// toString throw here, outside this method's catch blocks.
				exceptionProps=ep;
				
				MCServerException ae = new MCServerException();
				
				ae.setServerName(exceptionProps.get("Name").toString());
				ae.setServerStackTrace(exceptionProps.get("StackTrace").toString());
				ae.setServerMessage(exceptionProps.get("Message").toString());
				
				mcl.sendExceptionToAppln(requestProps,ae);
				return;
				
			}
			
			if( ses_req != null)
			{
				// Copies the request ID into the properties so the connection handlers receive it;
				// ses_req values other than "up" and "down" are ignored.
				ep.put("mcReqID",reqid);
				try {
					if ( ses_req != null ) {
						if( ses_req.equals("up") ) {
							mcl.processConnectionUp(ep);
						}
						else if( ses_req.equals("down") ) {
							System.err.println("MCResponseHandler : processEvents : Connection Down Notification Received");
							mcl.processConnectionDown(ep);
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				return;
			}
			
			try
			{
				if(debug) System.out.println(" MCResponseHandler : processEvents : Event of type "+protocolName+" recieved");
				Event msEvent = null;
				if( protocolName.equals("com.adventnet.management.client.ClientEvent"))
				{
					msEvent = new ClientEvent();
				}
				else
				{
					Object o = null;
					try 
					{
						// Loads the class without initialising it, through this class's loader. It
						// must be an Event subtype with an accessible no-argument constructor, and
						// any failure logs and returns.
						Class procClass = Class.forName(protocolName, false, MCResponseHandler.class.getClassLoader());
						if(procClass != null)
						{
							if(!Event.class.isAssignableFrom(procClass))
							{
								System.err.println("MCResponseHandler : processEvents : Not an Event class "+protocolName);
								return;
							}
							o = procClass.newInstance();
							if( o == null)
							{
								System.err.println( " MCResponseHandler : processEvents : Unable To Create Event Object for "+protocolName );
								return;
							}
							msEvent = (Event)o;
						}
						else
						{
							System.err.println("MCResponseHandler : processEvents : Event  class not found for "+protocolName);
							return;
						}	
					}catch (Exception e)
					{
						System.err.println("MCResponseHandler : processEvents :  Exception In creating Event "+e);
						return;
					}
				}
				if(msEvent != null)
				{
					if( ep != null)
					{
						msEvent.setProperties(ep);
						if( eventMap[i].msObject!= null ) 
						{
							if(debug) System.out.println("MCResponseHandler : processEvents : The instance of Object set in Event is : "+eventMap[i].msObject);
							// Only array objects are attached to the event, using the same table
							// layout as in ProcessMSAsyncResponse; an empty array throws on
							// msObj[0] into the outer catch.
							if(eventMap[i].msObject instanceof Object[])
							{		
								Object msObj[] = (Object[]) eventMap[i].msObject;
								if(msObj[0] instanceof Properties)
								{ 
									Properties resultProps = (Properties) msObj [0];
									int isEndOfTable = Integer.parseInt(resultProps.getProperty("isEndOfTable"));
									int FRCV = Integer.parseInt(resultProps.getProperty("firstRowCntVal"));
									int LRCV = Integer.parseInt(resultProps.getProperty("lastRowCntVal"));
									Object tableEntry[][] = null;
									if(resultProps.get("TableEntry") != null) 
									{
										tableEntry = (Object [][]) resultProps.get("TableEntry");
									}
									MCTableResult finaltable = new MCTableResult( );
									finaltable.isEndOfTable = isEndOfTable;
									finaltable.firstRowCntVal = FRCV;
									finaltable.lastRowCntVal  = LRCV;
									if(tableEntry != null) 
									{
										finaltable.rowArray = tableEntry;
									}
								
									msEvent.setObject(finaltable);
								}
								else 
								{
									msEvent.setObject(eventMap[i].msObject);
								}
							}
						}
						// The request ID travels as the user property "mcReqID", so the client can
						// tie the event to its request.
						msEvent.setUserProperty("mcReqID",reqid);
						mcl.msNotify(msEvent);
					}
					else
					{
						System.err.println("MCResponseHandler : processEvents : Event Properties = null");
						return;
					}
				}
				else
				{
					System.err.println( " MCResponseHandler : processEvents : Invalid Event for Type "+protocolName);
					return;
				}
			}
			catch(Exception e)
			{
				System.err.println("MCResponseHandler : processEvents : Exception In ProcessEvents "+e);
				e.printStackTrace();
				return;
			}
			
             			
		} 
	}

	/**
	 * Also passes the mode to XmlParseUtil, so parser debug output follows the same switch.
	 */
	public void setDebug(boolean mode)
	{
		debug = mode;
		XmlParseUtil.setMsDebugMode(debug);
	}
	
}
