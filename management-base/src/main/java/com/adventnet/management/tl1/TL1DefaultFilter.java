/*
 * Reduces a TL1 response to the object a Filter hands on, here the message's own text. Private
 * helpers turn name=value option lists into names, pick names by "$n" references, and format rows
 * of properties as comma-separated lines.
 */
package com.adventnet.management.tl1;

import com.adventnet.management.Filter;
import com.adventnet.management.Property;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;

import java.applet.Applet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class TL1DefaultFilter extends Filter {
    
    public TL1DefaultFilter()
    {
        this(null);
    }
    
    public TL1DefaultFilter(Applet a)
    {
        initDefaultFilter(a);   
    }
    
    private void initDefaultFilter(Applet a)
    {
    }
    
    public Object getFilteredObject(Property s,Object src,String command)
    {
        String filteredResponseString = new String();
        // The property must be a TL1Property and the source a TL1ResponseMessage, or a cast throws
        // ClassCastException.
        TL1Property tl1prop = (TL1Property)s;
        TL1ResponseMessage tl1Resp;
        TL1Message tl1mesg;
        tl1mesg = (TL1Message)src;
        tl1Resp= (TL1ResponseMessage)tl1mesg;
        // A null command code throws NullPointerException on the trim.
        String messageCc = tl1prop.getCommandCode();
        messageCc = messageCc.trim();
        filteredResponseString = tl1mesg.toString();
        return filteredResponseString;
    }
   
    private Vector getFullOptionsAsVector(Vector fullOptions)
    {
        Vector fullOptionsAsVector = new Vector();
        StringTokenizer subTokens;
        for  (int it = 0; it< fullOptions.size(); ++it)		{
            Vector fullOp =(Vector)fullOptions.elementAt(it);
            for    (int jt = 0; jt < fullOp.size(); ++jt)			{
                String fullOpString = (String)fullOp.elementAt(jt);
                // Only the text before the first '=' is kept, so "ctag=5" yields "ctag".
                subTokens = (new StringTokenizer(fullOpString, "=") );
                String opName = subTokens.nextToken();
                fullOptionsAsVector.addElement(opName);
            }
        }
        return fullOptionsAsVector;
	}
    
    private Vector getParamOptionsAsVector(String str,Vector namesOfOptions)
    {
        Vector paramOptions1 = new Vector();
        int numNames = namesOfOptions.size();
        StringTokenizer toks = new StringTokenizer(str,",");
        while (toks.hasMoreTokens())
        {
            String tok = toks.nextToken().trim();
            // The text after '$' is a 1-based index; a token without '$' gives indexOf -1, so the
            // whole token is parsed.
            String tmp1 =tok.substring((tok.indexOf("$"))+1);
            int num;
            try{
            	num= Integer.parseInt(tmp1);
            } catch (Exception e){
                // An unparsable index, like one past the end, returns the full name list rather
                // than a partial pick; names [A,B,C] with "$3, $1" give [C, A].
                return namesOfOptions;
            }
            if(num > numNames)
                return namesOfOptions;
            else
                paramOptions1.addElement(namesOfOptions.elementAt(num-1).toString().trim());
        }
        return paramOptions1;
    }
    
    private String getValueForParamOptions(Vector Paramoptions, Properties[] tblock)
    {
        String retValue = new String();
        for(int i=0;i<tblock.length;i++){
            for (int j =0; j<Paramoptions.size();j++){
                retValue += tblock[i].get(((String)Paramoptions.elementAt(j)).trim()) + ",";
            }
            retValue = retValue.trim();
            // Drops each row's trailing comma before its newline, so two rows over keys A,B give
            // a1,b1 and a2,b2 on separate lines; a missing key prints as "null".
            retValue = retValue.substring(0,retValue.length()-1);
            retValue += "\n";
        }
        return retValue;
    }
}
