/*
 * Converts TL1 text into parsed response or autonomous message objects; the text comes from a
 * server result event, a plain object or a TL1Event. Each path first turns textual line-end
 * markers into control characters with findAndReplace. It then hands the string to the matching
 * parser, returning null rather than throwing when the input is missing or the parser fails.
 */
package com.adventnet.management.tl1.parser;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1AutonomousMessageParser;
import com.adventnet.tl1.parser.TL1ResponseMessageParser;

public class TL1ParseUtility
{
    public static TL1ResponseMessage convertResponse(ManagementServerResultEvent event)
    {
        if(event == null)
		return null;
        Object obj = event.getResult();

        if(obj == null)
            return null;

        // An already-parsed response is passed back as is.
        if(obj instanceof TL1ResponseMessage)
            return (TL1ResponseMessage) obj;

        String objToStr = null;
        if(obj instanceof String)
           objToStr = obj.toString();

         // "<CR>" directly followed by a real newline becomes one carriage return, then each
         // "<LF>" becomes a newline. For example, "A<CR>\nB<LF>" becomes "A\rB\n".
         String str = TL1ParseUtility.findAndReplace(objToStr,"<CR>\n","\r");
         str = TL1ParseUtility.findAndReplace(str,"<LF>","\n");

         try
         {
            TL1ResponseMessageParser parser = new TL1ResponseMessageParser(str);
            return (TL1ResponseMessage) parser.getObject();
        }
        catch(Exception e)
        {
               return null;
        }

     }

    public static TL1ResponseMessage convertResponse(Object Resultobj)
    {
        if(Resultobj == null)
        return null;

        if(Resultobj instanceof TL1ResponseMessage)
            return (TL1ResponseMessage) Resultobj;
        // Any argument that is neither a response message nor a String throws ClassCastException
        // here, before the try.
        String str = (String)Resultobj;
        if(str == null)
            return null;
        
        str = TL1ParseUtility.findAndReplace(str,"<CR>\n","\r");
        str = TL1ParseUtility.findAndReplace(str,"<LF>","\n");

         try
         {
            TL1ResponseMessageParser parser = new TL1ResponseMessageParser(str);
            return (TL1ResponseMessage) parser.getObject();
        }
        catch(Exception e)
        {
               return null;
        }

     }

    public static TL1AutonomousMessage convertNotification(Object obj)
    {
        if(obj == null)
            return null;

          // Only a TL1Event's text is parsed; any other object gives null.
          if(!(obj instanceof TL1Event))
            return null;

        TL1Event event = (TL1Event) obj;

        String str = event.getText();
        if(str == null)
            return null;

        str = TL1ParseUtility.findAndReplace(str,"<CR>\n","\r");
        str = TL1ParseUtility.findAndReplace(str,"<LF>","\n");

         try
         {
            TL1AutonomousMessageParser parser = new TL1AutonomousMessageParser(str);
            return (TL1AutonomousMessage) parser.getObject();
        }
        catch(Exception e)
        {
               return null;
        }

     }

    /**
     * Scans left to right and replaces every non-overlapping match. The replacement text is never
     * rescanned, since the search continues after each match. Any null argument gives null; for
     * example, ("a<LF>b<LF>", "<LF>", "\n") gives "a\nb\n".
     */
    public static String findAndReplace(String original,String find, String replace)
    {
        String outputString = null;
		String tempStr = null;

        if(original == null || find == null || replace == null)
            return null;
		outputString = (new StringBuffer()).toString();		

		while(original.indexOf(find) != -1)
		{
			tempStr = original.substring(0,original.indexOf(find));
			outputString += tempStr;
			outputString += replace;
			original = original.substring((original.indexOf(find))+find.length(),original.length());
		}

		outputString += original;

        return outputString;
    }
}
