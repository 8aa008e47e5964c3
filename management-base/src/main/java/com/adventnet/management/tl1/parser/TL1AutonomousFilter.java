/*
 * Turns a TL1 notification event into a filtered result. The event's text is parsed into an
 * autonomous message, and the message's text block becomes either a string or a table. That result
 * is placed back on the same event as its object, chosen by the property's result type.
 */
package com.adventnet.management.tl1.parser;

import com.adventnet.management.Event;
import com.adventnet.management.Filter;
import com.adventnet.management.Property;
import com.adventnet.management.client.xml.MCTableResult;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.tl1.message.TL1AutonomousMessage;

import java.util.StringTokenizer;

public class TL1AutonomousFilter extends Filter
{
	public Object getFilteredObject(Property prop, Object result, String hostname) throws Exception
	{
		TL1AutonomousMessage object = null;

      // A null result, or one that yields no autonomous message, fails with an exception instead
      // of passing through.
      if(result == null)
	  throw new NullPointerException("Error occurred while parsing notification event : The event is null");
	  // The conversion returns null when result is not a TL1Event, has no text or its text does
	  // not parse.
	  object = TL1ParseUtility.convertNotification(result);
	  if(object == null)
	  throw new IllegalArgumentException("Error occurred while parsing notification event : The event holds no TL1 autonomous message");

	  // This cast cannot fail, since the conversion only returns a message for a TL1Event.
	  TL1Event evt = (TL1Event) result;

	  Object resultObj = null;

	  // A message without a text block returns the event unchanged, with no ColumnNames and no
	  // result object.
	  if((object).getTextBlock() == null)
	     return (Event) result;
         try
         {
	     resultObj = getResultObject(object,prop);
	 }
	 catch(Exception e)
	 {
	     throw e;
	 }
	
	 // The same event instance is changed and returned; ColumnNames is copied from the property's
	 // user properties.
	 evt.setUserProperty("ColumnNames", prop.getUserProperty("ColumnNames"));
	 evt.setObject(resultObj);

	 return evt;
    	}
	/**
	 * RESULT_STRING gives the text block as a string, and RESULT_OBJECT gives one complete table
	 * page of the parsed rows. Any other result type falls back to the string form.
	 */
	private Object getResultObject(TL1AutonomousMessage msg, Property prop) throws Exception
	{
		MCTableResult tableResult = null;
		int resultType = prop.getResultType();
		try
		{
			if(resultType == Property.RESULT_STRING)
				return ((msg))
				.getTextBlock().toString();
			else if(resultType == Property.RESULT_OBJECT)
			{
				Object[][] objArr = null;
				objArr = TL1TextBlockParseUtility.getTextBlockArray(((msg))
				.getTextBlock());
				tableResult = new MCTableResult();
                		tableResult.isEndOfTable = MCTableResult.EOT_REACHED;
                		tableResult.rowArray = objArr;
				tableResult.firstRowCntVal = 0;
	 			// Row counts are zero-based and inclusive: three rows give first 0 and last 2, and
	 			// an empty array gives last -1.
	 			tableResult.lastRowCntVal = objArr.length-1;
                return tableResult;

			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return ((msg))
		.getTextBlock().toString();
	} 
	
	private int[] getFormatArray(String format)
	{
		StringTokenizer st1, st2;
		int tokCount = 0;
		int[] values = null;

		st1 = new StringTokenizer(format,",");
		int toksCountSt1 = st1.countTokens();
		values = new int[toksCountSt1];
		int temp = 0;
		String temp1 = "";
		int index = 0;
		int count = 0;

		while(st1.hasMoreTokens())
		{
			temp1 = st1.nextToken();
			st2 = new StringTokenizer(temp1,"|");
			tokCount = 0;
			temp = st2.countTokens();
			count = 0;

			// count the non-empty, non-"{}" fields of this group
			while(st2.hasMoreTokens())
			{
				temp1 = st2.nextToken();
				if(temp1 != null && !temp1.equals("") && !temp1.equals("{}"))
				{
					(count) ++;
				}
			}

			values[index] = count;

			index ++;
			
		}

		return values;
	}		

}
