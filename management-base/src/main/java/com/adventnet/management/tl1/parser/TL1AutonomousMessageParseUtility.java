package com.adventnet.management.tl1.parser;

import com.adventnet.tl1.message.TL1AutonomousMessage;

import java.util.Properties;

/**
 * Static accessors for parts of a TL1 autonomous message. A null message throws
 * NullPointerException; if a part inside the message is missing, the method returns null instead.
 */
public class TL1AutonomousMessageParseUtility
{	
	/*
	* To get the string representation of TL1AutonomousMessage.
	* @param msg TL1AutonomousMessage
	* @return String
	* @throws NullPointerException
	*/
	public static String getMessage(TL1AutonomousMessage msg) throws NullPointerException
    {
	if(msg == null)
	    throw new NullPointerException("Autnomous message can't be null");
	try
	{
	    // A NullPointerException raised inside toString is caught and turned into a null return.
	    return msg.toString();
	}
	catch (NullPointerException e)
	{
	    return null;
	}
    }
	/*
	* To get the string representation of the header part of TL1AutonomousMessage
	* @param msg TL1AutonomousMessage 
	* @return String
	* @throws NullPointerException
	*/
	public static String getMessageHeaderString(TL1AutonomousMessage msg) throws NullPointerException
	{
		 if(msg == null)
                   throw new NullPointerException("Autnomous message can't be null");
                 try
                 {
                   return msg.getHeader().toString();
                 }
                catch (NullPointerException e)
                {
                   return null;
                }
	}
	/*
	* To get the properties of the header part of TL1AutonomousMessage
	* @param msg TL1AutonomousMessage
	* @return Properties
	* @throws NullPointerException
	*/
	public static Properties getMessageHeaderProperties(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
	           throw new NullPointerException("Autnomous message can't be null");
		// If the header, or its date or time, is missing, the method returns null rather than a
		// partial Properties object.
		try
		{
		   Properties props = new Properties();
		   // Properties extends Hashtable, so a null source id also throws NullPointerException
		   // here, and the method returns null.
		   props.put("SourceId",msg.getHeader().getSourceId());
		   props.put("Date",msg.getHeader().getDate().toString());
		   props.put("Time",msg.getHeader().getTime().toString());
		   return props;
		}
		catch (NullPointerException e)
		{
		   return null;
		}
	}	
	/*
	* To get the sourceid from TL1AutonomousMessage
	* @param msg TL1AutonomousMessage
	* @return String
	* @throws NullPointerException
	*/
	public static String getMessageSourceID(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
                   throw new NullPointerException("Autnomous message can't be null");
                try
                {
                   return msg.getHeader().getSourceId();
                }
                catch (NullPointerException e)
                {
                   return null;
                }
	}
	/*
	* To get the Date Information from TL1AutonomousMessage
	* @param msg TL1AutonomousMessage
        * @return String
        * @throws NullPointerException
        */
	public static String getMessageDate(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
        	   throw new NullPointerException("Autnomous message can't be null");
        	try
        	{
                   return msg.getHeader().getDate().toString();
        	}
        	catch (NullPointerException e)
        	{
                	return null;
        	}
	}
	/*
	* To get the Time Information from TL1AutonomousMessage
	* @param msg TL1AutonomousMessage
        * @return String
        * @throws NullPointerException
        */
	public static String getMessageTime(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
        	   throw new NullPointerException("Autnomous message can't be null");
        	try
        	{
                   return msg.getHeader().getTime().toString();
        	}
        	catch (NullPointerException e)
        	{
                	return null;
        	}
	}
	/*
	* To get the string representation of the autonomous message ID
	* @param msg (TL1AutonomousMessage)
        * @return String
        * @throws NullPointerException
        */
	public static String getMessageAutoIDString(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
        	   throw new NullPointerException("Autnomous message can't be null");
        	try
        	{
                   return msg.getAutoId().toString();
        	}
        	catch (NullPointerException e)
        	{
                	return null;
        	}
	}
	/*
	* To get Autonomous ID properties
	* @param msg (TL1AutonomousMessage)
        * @return Properties
        * @throws NullPointerException
        */
	public static Properties getMessageAutoIDProperties(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
        	   throw new NullPointerException("Autnomous message can't be null");
        	try
        	{
                   Properties props = new Properties();
              	   // A null alarm code or output code makes put throw, and the whole method then
              	   // returns null.
              	   props.put("AlarmCode",msg.getAutoId().getAlarmCode());
		   // The ATag is concatenated with an empty string, so it is stored as text whatever its
		   // type.
		   props.put("ATag",msg.getAutoId().getATag()+"");
		   props.put("OutputCode",msg.getAutoId().getOutputCode());
                   return props;
        	}
        	catch (NullPointerException e)
        	{
                	return null;
        	}
	}
	/*
	* To get AlarmCode property of Autonomous message ID
	* @param msg (TL1AutonomousMessage)
        * @return String
        * @throws NullPointerException
        */
	public static String getMessageAutoIdAlarmCode(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
        	   throw new NullPointerException("Autnomous message can't be null");
        	try
        	{
                   return msg.getAutoId().getAlarmCode();
        	}
        	catch (NullPointerException e)
        	{
                	return null;
        	}
	}
	/*
	* To get the string representation ATag property of autonomous message ID
	* @param msg (TL1AutonomousMessage)
        * @return String
        * @throws NullPointerException
        */
	public static String getMessageAutoIdATag(TL1AutonomousMessage msg) throws NullPointerException
	{
		if(msg == null)
                  throw new NullPointerException("Autnomous message can't be null");
                try
                {
                  return msg.getAutoId().getATag()+"";
                }
                catch (NullPointerException e)
                {
                   return null;
                }
	}
	/*
	* To get the OutputCode of autonomous message ID
	* @param msg (TL1AutonomousMessage)
        * @return String
        * @throws NullPointerException
        */
	public static String getMessageAutoIdOutputCode(TL1AutonomousMessage msg) throws NullPointerException
	{
	   if(msg == null)
           throw new NullPointerException("Autnomous message can't be null");
           try
           {
                return msg.getAutoId().getOutputCode();
           }
           catch (NullPointerException e)
           {
                return null;
           }
	}
}
