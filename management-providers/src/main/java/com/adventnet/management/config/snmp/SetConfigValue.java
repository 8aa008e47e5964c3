/*
 * Writes configuration values to one SNMP device. Each attribute's identifier, value and type
 * become one slot of an SnmpProperty write request, which configure fills with the device's
 * connection and version settings and sends synchronously through the ManagementServer. Type codes
 * come from a numeric type field, a type name, or the loaded MIB leaf syntax. Scalar writes return
 * a Hashtable of per-index error text, while table rows sent through setTable return a single
 * status string. setConfigTask, setMibsToBeLoaded and setPartialSet must be called before values
 * are set, since type lookup and configure read what they store.
 */
package com.adventnet.management.config.snmp;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.config.ConfigLogger;
import com.adventnet.management.config.ConfigServer;
import com.adventnet.management.config.I18NUtil;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.Device;
import com.adventnet.management.snmp.SnmpProperty;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpException;

import java.util.Enumeration;
import java.util.Hashtable;

class SetConfigValue
{
	private ManagementServer ms = null;
	private String errorStat = null;
	/**
	 * MIB names to load; when null, MIB type lookup is skipped and unresolved types stay -1.
	 */
	private String mibsTobeLoaded = null;
	private ConfigTask configTask = null;
	/**
	 * Taken from the task's sessionID attribute; when set, configure also sends the task's
	 * interPacketDelay.
	 */
	private String sessionID = null;
	private boolean isPartialSet = true;
	
	public SetConfigValue()
	{
		ms = ManagementServer.getInstance();
	}

	public SetConfigValue(ManagementServer ms)
	{
		this.ms = ms;
	}
	void setConfigTask(ConfigTask configTask)
	{
		this.configTask = configTask;
		if(configTask.hasAttribute("sessionID"))
			sessionID = configTask.getAttribute("sessionID");
	}


	void setMibsToBeLoaded(String mibsTobeLoaded)
	{
		this.mibsTobeLoaded = mibsTobeLoaded;
	}

	void setPartialSet(boolean isPartialSet)
	{
		this.isPartialSet = isPartialSet;
	}

/**
 * Set values for object or object table
 */
	Object setValues(Attribute[] attributes, Device device, boolean isTable, String indexSuffix)
	{
		Attribute element = null;
		int length = attributes.length;
		byte[] types = new byte[length];
		String[] oids = new String[length];
		String[] values = new String[length];
		Object result = null;
		String attribute = null;

		for(int i = 0; i < length; i++)
		{
			element = attributes[i];
			oids[i] = element.getAttribute("identifier");
			try
			{
				if(!element.hasAttribute("type"))
				{
					types[i] = getTypeFromLeafSyntax(oids[i]);
				}
				else
				{
					types[i] = Byte.parseByte(element.getAttribute("type"));
/**
 * If the Integer representation of type is -1 this means we need to get the corresponding snmp type
 * from mibs using LeafSyntax.
 */
					if(types[i] == -1)
					{
						types[i] = getTypeFromLeafSyntax(oids[i]);
					}
				}
			}
			catch(NumberFormatException ne)
     			{
					// Map a type name to its SNMP type code
					attribute=element.getAttribute("type");
					if(attribute.equalsIgnoreCase("INTEGER"))
						types[i] = 2;
					else if((attribute.equalsIgnoreCase("STRING")) || (attribute.equalsIgnoreCase("OCTET STRING")))
						types[i] = 4;
					else if(attribute.equalsIgnoreCase("TIMETICKS"))
						types[i] = 67;
					else if(attribute.equalsIgnoreCase("OPAQUE"))
						types[i] = 68;
					else if(attribute.equalsIgnoreCase("IPADDRESS"))
						types[i] = 64;
					else if(attribute.equalsIgnoreCase("COUNTER"))
						types[i] = 65;
					else if(attribute.equalsIgnoreCase("OID") || attribute.equalsIgnoreCase("OBJECT IDENTIFIER"))
						types[i] = 6;
					else
					{
						// An unrecognized name falls back to the MIB when MIBs are configured;
						// otherwise the slot keeps -1 and is sent that way.
						if(mibsTobeLoaded != null)
						{
							types[i]=getTypeFromLeafSyntax(oids[i]);
						}
						else
						{
							types[i]=-1;
							if(ConfigLogger.DEBUG)ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Type:")+attribute+I18NUtil.getString(" No match found")+I18NUtil.getString(" Assigning to -1"),1);
						}
					}
					
     			}
			values[i] = element.getAttribute("value");
		}

		SnmpProperty property = new SnmpProperty();
		if(mibsTobeLoaded != null)
		{
			property.setMibsToBeLoaded(mibsTobeLoaded);
		}
		property.setObjectIDList(oids);
		property.setWriteTypes(types);
		property.setWriteValues(values);
		// A table row always turns partial set off, whatever setPartialSet chose, and each OID
		// gets the row index appended, for example ".3".
		if(isTable)
		{
			property.setPartialSet(false);
			for(int i = 0; i < length; i++)
			{
				oids[i] = oids[i] + indexSuffix;
			}
		}
		else
		{
			property.setPartialSet(isPartialSet);
		}
		
		return configure(property, device, isTable);
	}

	/**
	 * Looks the identifier up through the shared SnmpConfigProvider.mibOps and returns its leaf
	 * syntax type. Returns -1 when no MIBs are configured or when the MIB has no leaf syntax for
	 * the identifier.
	 */
	byte getTypeFromLeafSyntax(String identifier)
	{
		byte b;
        	int i=-1;
		if(mibsTobeLoaded == null)
		{
			return (byte)i;
		}
		MibOperations mibOps = SnmpConfigProvider.mibOps;
		LeafSyntax leafSyntax=mibOps.getLeafSyntax(mibOps.getSnmpOID(identifier));
        	if (leafSyntax ==null )
           	{
			b=-1;
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Type:")+b+I18NUtil.getString(" No match found")+I18NUtil.getString(" Assigning to -1"),1);
      		}
		else
		{
			b=leafSyntax.getType();
		}
		return b;
	}

/**
 * Called when we need to set table type of variables
 */
	String setTable(Attribute attrs, Device device)
	{
		if(attrs.getAttributeType() == 2)
		{
			Attribute[] attributes = attrs.getAttributeList();
			int length = attributes.length;
			String indexSuffix = attrs.getAttribute("index");
			if(indexSuffix == null)
			{
				indexSuffix = "";
			}
			if(!indexSuffix.trim().equals("") && !indexSuffix.startsWith("."))
			{
				indexSuffix = "." + indexSuffix;
			}
			return (String)setValues(attributes, device, true, indexSuffix);
		}
		return null;
	}

/**
 * sends the request to the agent, gets and returns the response.
 */
	private Object configure(SnmpProperty property, Device device, boolean isTable)
	{
		ManagementServerResultEvent result;
		if(device.hasAttribute("community"))
			property.setWriteCommunity(device.getAttribute("community"));
		if(device.getTimeout() > 0)
			property.setTimeout(device.getTimeout());
		if( device.hasAttribute("varbindCount"))
			property.setVarBindCount((device.getAttribute("varbindCount")));

		 property.setTargetHost(device.getDeviceName());
		 property.setTargetPort(device.getPort());

		String version = device.getAttribute("version");
		if(version == null || (version.trim().length() == 0))
		{
			property.setVersion("v1");
		}
		else
		{
			property.setVersion(version);
		}
		if("v2c".equals(version) || "v3".equals(version))
		{
			if(device.hasAttribute("maxRepetitions"))
				property.setMaxRepetitions(device.getAttribute("maxRepetitions"));
			if(device.hasAttribute("nonRepeaters"))
				property.setNonRepeaters(device.getAttribute("nonRepeaters"));
		}
		if("v3".equals(version))
		{
			if(device.hasAttribute("maxRepetitions"))
				property.setMaxRepetitions(device.getAttribute("maxRepetitions"));
			if(device.hasAttribute("nonRepeaters"))
				property.setNonRepeaters(device.getAttribute("nonRepeaters"));
			
			
			
			if(device.hasAttribute("userName"))
			{
				property.setUserName(device.getAttribute("userName")); 
	  		}
	  		if(device.hasAttribute("contextName"))
			{
				property.setContextName(device.getAttribute("contextName"));
			}
			if(device.hasAttribute("contextID"))
			{
				property.setContextID(device.getAttribute("contextID"));
			}
	  		if(device.hasAttribute("authProtocol")) 
	  		{
				property.setAuthProtocol(device.getAttribute("authProtocol")); 
	  		}
	  		if(device.hasAttribute("authPassword"))
			{
				property.setAuthPassword(device.getAttribute("authPassword"));
			}
			
			if(device.hasAttribute("privPassword"))
			{
				property.setPrivPassword(device.getAttribute("privPassword"));
			}

			// A standalone config server sends the v3 database flag as "false"; any other sends
			// "true".
			if(ConfigServer.isStandAlone )
        		{
            			property.setV3DatabaseFlag("false");
        		}
        		else
        		{
            			property.setV3DatabaseFlag("true");
        		}
	  	}
		if(sessionID != null)
		{
			property.setSessionId(sessionID);
			property.setInterPacketDelay(configTask.getAttribute("interPacketDelay"));
		}
		property.setAttemptComplete("true");
		property.setOperationType(Property.OP_WRITE);

		result = ms.syncSend(property);
		if(result == null)
		{
			ConfigLogger.CONFIGERR.log(I18NUtil.getString("Device: ") + device.getDeviceName() + I18NUtil.getString(" ManagementServer Result Event is null"), 1);
			return null;
		}
		// Table writes report one string: the error text, or "Success" when there is none.
		if(isTable)
		{
			String errString = result.getErrString();
			if(errString != null)
			{
				return errString;
			}
			return "Success";
		}
		Hashtable messageHash  =  (Hashtable )result.getErrObject();

		if (ConfigLogger.DEBUG)
		{
			ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + device.getDeviceName() + I18NUtil.getString(" Success Code: ") + result.getSuccessCode(),1);
        		ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + device.getDeviceName() + I18NUtil.getString(" Error String: ") + result.getErrString(),1);
			ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + device.getDeviceName() + I18NUtil.getString(" Result Hashtable: ") + messageHash ,1); 
		}
        	// A complete, error-free non-partial write yields an empty table.
        	if(!isPartialSet && result.getSuccessCode()  ==  ManagementServerResultEvent.SUCCESS && result.getErrString() == null && messageHash == null)
		{
			return new Hashtable();
		}
		else if(result.getSuccessCode()== ManagementServerResultEvent.NOSUCCESS && result.getErrString() != null  && messageHash  ==  null)
		{
			int length = property.getObjectIDList().length;
			Hashtable hashtable = new Hashtable(length);
			for(int i = 0; i < length; i++)
			{
				hashtable.put(new Integer(i), result.getErrString());
			}
			return hashtable;
		}
		else if(messageHash != null && !messageHash.isEmpty()) 
		{
/**
 * Replace each error code with its message text; code 22 means the request timed out.
 */
			for(Enumeration e = messageHash.keys(); e.hasMoreElements();)
     		{
				Integer key = (Integer)e.nextElement();
				Integer value = (Integer)messageHash.get(key);
				
				// Entries must hold Integer codes; only the low byte is used, both for the timeout
				// test and for the message lookup.
				int code = value.byteValue();
				String errorMsg = "Timed Out";
				if( code != 22)
				{
					errorMsg = SnmpException.exceptionString((value).byteValue());
				}
				messageHash.put(key,errorMsg);
     		}
     		return messageHash;
      }
      // Any other outcome returns the table as received, which can be null or empty, for example a
      // successful partial write with no per-value errors.
      return messageHash;
	}
}
