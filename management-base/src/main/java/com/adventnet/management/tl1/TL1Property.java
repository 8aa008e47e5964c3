/*
 * Holds the input for one TL1 operation: target host and port, command code, target and access
 * ids, general and payload blocks, connection handler and listener names, and response
 * identifiers, on top of the settings inherited from Property. getProperties flattens all of it,
 * user properties included, into a Hashtable with string keys. setProperties reads such a table
 * back, removing each known key and turning the rest into user properties, and copy chains the
 * two. getSessionKey and getCombinedPropKey build string keys from the host, port, session id and
 * user properties.
 */
package com.adventnet.management.tl1;

import com.adventnet.management.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An instance of this class is used to provide the input for a TL1 management operation.
 */
public class TL1Property extends Property implements Serializable
{
    /**
     * Host and port start empty, but their setters replace a null or blank argument with a
     * default. An empty value here therefore means the setter was never called, and getSessionKey
     * then returns no key.
     */
    private String targetHost = "";
    private String targetPort = "";
    private String commandCode = "";
    private String targetId = "";
    private String accessId = "";
    private String generalBlock = "";
    private String messagePayloadBlock = "";

    private Vector vecTl1CmdList =null;

    private String connectionHandler = null;
    private String connectionListener = null;
    /**
     * Null until set; addSubProperty grows this array by one entry per call.
     */
    private String[] identifiers = null;

    public static final int OP_SESSION_ESTABLISH = 5;
    public static final int OP_SESSION_CLOSE = 6;

    
    public TL1Property()
    {
       // Tags every instance as a TL1 property through the inherited property type.
       setPropertyType("TL1");
    }

    public String getTargetHost()
    {
        return targetHost;
    }
    public void setTargetHost(String targetHost)
    {
        // A null or all-whitespace host falls back to "localhost". Any other value is stored
        // untrimmed, so " h " keeps its spaces.
        if(targetHost != null && !targetHost.trim().equals("") )
            this.targetHost = targetHost;
        else
            this.targetHost="localhost";
    }

    public String getTargetPort()
    {
        return targetPort;
    }
    public void setTargetPort(String targetPort)
    {
        // A null or blank port falls back to "9099". The port is kept as a string and is never
        // checked to be numeric.
        if(targetPort != null && !targetPort.trim().equals(""))
            this.targetPort = targetPort;
        else
          this.targetPort="9099";
    }

    public String getCommandCode()
    {
        return commandCode;
    }
    public void setCommandCode(String commandCode)
    {
        this.commandCode = commandCode;
    }

    public String getTargetId()
    {
        return targetId;
    }
    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    public String getAccessId()
    {
        return accessId;
    }
    public void setAccessId(String accessId)
    {
        this.accessId = accessId;
    }

    public String getGeneralBlock()
    {
        return generalBlock;
    }
    public void setGeneralBlock(String generalBlock)
    {
        this.generalBlock = generalBlock;
    }

    public String getMessagePayloadBlock()
    {
        return messagePayloadBlock;
    }
    public void setMessagePayloadBlock(String messagePayloadBlock)
    {
        this.messagePayloadBlock = messagePayloadBlock;
    }

    public void setConnectionHandler(String con)
    {
        connectionHandler = con;
    }

    public String getConnectionHandler()
    {
        return connectionHandler;
    }

    public void setResponseMessageIdentifiers(String[] ids)
    {
        identifiers = ids;
    }

    public String[] getResponseMessageIdentifiers()
    {
        return identifiers;
    }
    /**
     * Appends subCode as the new last response identifier by copying into an array one entry
     * longer. For example, ["A"] plus "B" gives ["A","B"]; a null array counts as empty and gives
     * ["B"].
     */
    public void addSubProperty(String commandCode,String subCode, String parent, ArrayList assoEvents)
    {
        int len = 0;        
        if(identifiers != null)
           len = identifiers.length;

        String[] tempArr = new String[len+1];
        for(int i=0;i<len;i++)
        {
            tempArr[i] = identifiers[i];
        }
        tempArr[len] = subCode;
        identifiers = tempArr;   
    }

    public void setConnectionListener(String con)
    {
        connectionListener = con;
    }

    public String getConnectionListener()
    {
        return connectionListener;
    }

    /**
     * Builds a fresh table on each call, so callers may change it without touching this object.
     * The seven core fields are always put, and since Hashtable refuses null values, each must be
     * non-null here. Session id, filter class, identifiers, listener, handler and group name are
     * added only when present.
     */
    public Hashtable getProperties()
    {
        Hashtable table = new Hashtable();

        table.put("TargetHost",getTargetHost());
        table.put("TargetPort",getTargetPort());
        table.put("CommandCode",getCommandCode());
        table.put("TargetId",getTargetId());
        table.put("AccessId",getAccessId());
        table.put("GeneralBlock",getGeneralBlock());
        table.put("MessagePayloadBlock",getMessagePayloadBlock());
        if(getSessionId() != null && getSessionId().length() > 0) 
            table.put("SessionId", getSessionId());
        // Numeric settings are stored as decimal strings, and setProperties parses them back with
        // Integer.parseInt (PollInterval with Long.parseLong).
        table.put("OperationType",Integer.toString(getOperationType()));
        table.put("Timeout",Integer.toString(getTimeout()));
        table.put("Retries",Integer.toString(getRetries()));
        table.put("PollInterval",Long.toString(getPollInterval()));
        table.put("ResultType",Integer.toString(getResultType()));
        if(getFilterClass() != null && getFilterClass().length() > 0)
            table.put("FilterClass", getFilterClass());
        if(getResponseMessageIdentifiers() != null)
            table.put("ResponseMessageIdentifiers", getResponseMessageIdentifiers());
        if(getConnectionListener() != null)
            table.put("ConnectionListener",getConnectionListener());
        if(getConnectionHandler() != null)
            table.put("ConnectionHandler",getConnectionHandler());
        if(!getGroupName().equals("") )
            table.put("GroupName",getGroupName() );
        // User properties are copied last, so one with the same name as a built-in key, such as
        // "Timeout", overwrites it. Their values are stored by toString.
        Hashtable hasht = getUserProperties();
        if(hasht != null)
        {
            int i=0;
            Enumeration enumObj = null;
            String keys[] = new String[hasht.size()];
            String values[] = new String[hasht.size()];

            enumObj = hasht.keys();

            while (enumObj.hasMoreElements())
            {
                keys[i] = enumObj.nextElement().
                    toString();
                i++;
            }

            i = 0;
            enumObj = null;
            enumObj = hasht.elements();

            while (enumObj.hasMoreElements())
            {
                values[i] = enumObj.
                    nextElement().toString();
                i++;
            }

            // keys[i] is paired with values[i], relying on keys() and elements() walking the same
            // unchanged table in the same order.
            for(i = 0;i<hasht.size();i++)
                table.put(keys[i],values[i]);
        }
        return table;
    }

    /**
     * Consumes the given table: each recognised key is removed as it is applied, so the caller's
     * table loses it, and only unrecognised keys are left to become user properties. A null table
     * throws NullPointerException at the first lookup.
     */
    public void setProperties(Hashtable prop)
    {
        // Host and port go through their setters, so a blank value becomes "localhost" or "9099".
        if(prop.get("TargetHost") != null)
            setTargetHost(prop.remove("TargetHost").toString());
        if(prop.get("TargetPort") != null)
                setTargetPort(prop.remove("TargetPort").toString());
        if(prop.get("CommandCode") != null)
                setCommandCode(prop.remove("CommandCode").toString());
        if(prop.get("TargetId") != null)
                setTargetId(prop.remove("TargetId").toString());
        if(prop.get("AccessId") != null)
                setAccessId(prop.remove("AccessId").toString());
        if(prop.get("GeneralBlock") != null)
                setGeneralBlock(prop.remove("GeneralBlock").toString());
        if(prop.get("MessagePayloadBlock") != null)
                setMessagePayloadBlock(prop.remove("MessagePayloadBlock").toString());
        if(prop.get("ConnectionHandler") != null)
            setConnectionHandler(prop.remove("ConnectionHandler").toString());
        if(prop.get("ConnectionListener") != null)
            setConnectionListener(prop.remove("ConnectionListener").toString());
        // A numeric value that is not a decimal string throws NumberFormatException. The fields
        // set before that point stay changed, and the later keys stay unread.
        if(prop.get("OperationType") != null)
                setOperationType(Integer.parseInt(prop.remove("OperationType").toString()));
        if(prop.get("SessionId") != null)
            setSessionId(prop.remove("SessionId").toString());
        if(prop.get("GroupName") != null)
            setGroupName(prop.remove("GroupName").toString() );
        if(prop.get("Timeout") != null)
                setTimeout(Integer.parseInt(prop.remove("Timeout").toString()));
        if(prop.get("Retries") != null)
                setRetries(Integer.parseInt(prop.remove("Retries").toString()));
        if(prop.get("PollInterval") != null)
                setPollInterval(Long.parseLong(prop.remove("PollInterval").toString()));
        if(prop.get("ResultType") != null)
                setResultType(Integer.parseInt(prop.remove("ResultType").toString()));
        if(prop.get("FilterClass") != null)
            setFilterClass(prop.remove("FilterClass").toString());
        // The value must be a String[]; anything else fails the cast with ClassCastException.
        if(prop.get("ResponseMessageIdentifiers") != null)
            setResponseMessageIdentifiers((String[])prop.remove("ResponseMessageIdentifiers"));          
                
        // whatever keys remain become user properties
        Hashtable hasht =  prop;
        if(hasht != null)
        {
            int i=0;
            Enumeration enumObj = null;
            String keys[] = new String[hasht.size()];
            String values[] = new String[hasht.size()];

            enumObj = hasht.keys();

            while (enumObj.hasMoreElements())
            {
                keys[i] = enumObj.nextElement().
                    toString();
                i++;
            }

            i = 0;
            enumObj = null;
            enumObj = hasht.elements();

            while (enumObj.hasMoreElements())
            {
                values[i] = enumObj.
                    nextElement().toString();
                i++;
            }

            // Leftover values are stored as strings via toString, so a non-string value loses its
            // type.
            for(i = 0;i<hasht.size();i++)
                setUserProperty(keys[i],values[i]);

        }
    }

    /**
     * Copies another TL1Property by round-tripping it through getProperties and setProperties; the
     * table is a fresh one, so the source is not changed. A non-TL1Property argument throws
     * ClassCastException. The write value and method details are not in the table, so they are
     * copied separately, and the numeric settings are set again directly.
     */
    public void copy(Property property)
    {
        setProperties(((TL1Property)property).getProperties());
        setTimeout(property.getTimeout());
        setRetries(property.getRetries());
        setPollInterval(property.getPollInterval());
        setWriteValue(property.getWriteValue());
        setOperationType(property.getOperationType());
        setResultType(property.getResultType());
        setMethodDetail(property.getMethodName(),property.getMethodResultParameterIndex(),
            property.getMethodParameterClassNames(),property.getMethodParameterValues());
    }

    public void setPropertiesList(Vector vec)
    {
        this.vecTl1CmdList = vec;
    }
    public  Vector getPropertiesList()
    {
        return this.vecTl1CmdList;
    }

    /**
     * Gives "TL1" followed by host and port; for example, host "hostA" and port "9099" give
     * "TL1:hostA:9099". Unlike getSessionKey, it never returns null.
     */
    public String getCombinedPropKey()
    {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("TL1");
        strBuff.append(":");
        strBuff.append(getTargetHost());
        strBuff.append(":");
        strBuff.append(getTargetPort());
        return strBuff.toString();
    }

    /**
     * Events are keyed the same way as sessions.
     */
    public String getEventKey()
    {
        return getSessionKey();
    }

    /**
     * Builds the key under which a session is shared. With user property DEDICATED_SESSION set to
     * "TRUE", the prefix is "TL1:" plus the session id. Any other value of that property, or an
     * empty session id, gives null. Without the property, the prefix is just "TL1".
     */
    public String getSessionKey()
    {
        Hashtable htableValues = getUserProperties();
        String key = null;
        String sessionId = null;
        if(htableValues != null && htableValues.containsKey("DEDICATED_SESSION"))
        {
            String strValue = (String) htableValues.get("DEDICATED_SESSION");
            if(strValue.equals("TRUE"))
            {
                sessionId = getSessionId();
                if(sessionId.equals(""))
                {
                    key = null;
                    return key;
                }
                key = "TL1:" + getSessionId();
            }
            else
            {
                key = null;
                return key;
            }
        }
        else
        {
            key = "TL1";                
        }

        // When PROTOCOL_OPTIONS_PROPERTIES lists user property names separated by commas, each
        // name and its value are appended instead of host and port. For example, "A,B" with A=1
        // and B=2 turns "TL1" into "TL1:A:1:B:2". A listed name with no user property appends
        // "null".
        if(htableValues != null && htableValues.containsKey("PROTOCOL_OPTIONS_PROPERTIES"))
        {
            String strUsrProps = (String) htableValues.get("PROTOCOL_OPTIONS_PROPERTIES");

            StringTokenizer tokeN = new StringTokenizer(strUsrProps, ",");

            String strNameHold = "";
            String strPropHold = "";

            while(tokeN.hasMoreTokens())
            {
                strNameHold = tokeN.nextToken();
                strPropHold = (String) htableValues.get(strNameHold);
                key +=":";
                key +=strNameHold;
                key +=":";
                key +=strPropHold;
            }                
        }
        else 
        {
           // Otherwise host and port are appended, giving for example "TL1:hostA:9099". If either
           // was never set, it is still empty and the key is null.
           if(getTargetHost().equals("") || getTargetPort().equals(""))
           {
            System.err.println("Invalid sessionId = null");
            key = null;
            return key;
           }
           key += ":" + getTargetHost();
           key +=":" + getTargetPort();
        }
        
        return key;            
    }
}
