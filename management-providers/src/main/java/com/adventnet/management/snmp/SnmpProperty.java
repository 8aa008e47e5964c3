/*
 * Carries the parameters of one SNMP request between the config providers and ManagementServer.
 * Setters store values as given, except where keep() holds the old value when null is passed.
 * getProperties flattens these fields, along with the inherited session, write, operation, group
 * and user settings, into a Hashtable under fixed key names. setProperties consumes such a table,
 * and any unknown keys become user properties; copy chains the two methods together.
 * getCombinedPropKey and getSessionKey build identity strings from the host, the port, the
 * version, and either the community or the v3 user.
 */
package com.adventnet.management.snmp;

import com.adventnet.management.Property;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Input for one SNMP operation: agent address, version and security, the OIDs and, for a SET,
 * the write types and values. Numbers and flags are kept as Strings, as SetConfigValue hands them
 * over. Its type is "SNMP", and its fields round-trip through the Hashtable form used by
 * setProperties and getProperties.
 */
public class SnmpProperty extends Property implements Serializable
{
    /**
     * Result type: enumerated values (or every value when no MIB is loaded) as objects, the rest
     * as MIB-formatted Strings.
     */
    public static int RESULT_USERTYPE = 4;

    /** JDBC settings for a v3 user database (used when the v3 database flag is "true"). */
    public String DriverName = null;
    /**
     * The four database fields are not put into getProperties, so copy does not carry them over.
     */
    public String URL = null;
    public String DBUserName = null;
    public String DBPassword = null;

    /**
     * Defaults when nothing is set: agent localhost on port 161, local port 162, community public,
     * SNMP v1.
     */
    private String targetHost = "localhost";
    private String targetPort = "161";
    private String localPort = "162";
    private String community = "public";
    /**
     * A null writeCommunity is allowed and is then left out of getProperties.
     */
    private String writeCommunity = null;
    private String version = "v1";
    private String[] objectIDList = null;
    private String index = null;
    private String tableOID = null;
    /**
     * Counts are held as decimal strings as well, and keep() stops null from replacing these
     * defaults.
     */
    private String maxRepetitions = "50";
    private String nonRepeaters = "0";
    private String varBindCount = "";
    /**
     * Flags such as attemptComplete and v3DatabaseFlag are the strings "true" or "false", not
     * booleans.
     */
    private String attemptComplete = "false";
    private String interPacketDelay = null;
    private String userName = "";
    private String authProtocol = "";
    private String authPassword = null;
    private String privPassword = null;
    private String contextName = "";
    private String contextID = "";
    private String v3DatabaseFlag = "false";
    private String v3ConfigTable = null;
    private String mibsToBeLoaded = null;
    private String mibToBeUnLoaded = "";
    /**
     * These are real booleans. getProperties turns them into "true"/"false", and setProperties
     * turns them back with Boolean.valueOf.
     */
    private boolean partialSet = false;
    private boolean sendPDUByGroup = false;
    /**
     * This flag is not in the key table, so neither getProperties nor copy carries it.
     */
    private boolean initialized = false;

    public SnmpProperty()
    {
        setPropertyType("SNMP");
    }

    /** Fields the provider reads without a null check keep their value when given null. */
    private static String keep(String value, String old)
    {
        // Example: setTargetPort(null) on the default leaves "161", while setTargetPort("1161")
        // stores "1161".
        return (value == null) ? old : value;
    }

    public String getTargetHost() { return targetHost; }
    /**
     * There is no keep() here, so null is stored, and getCombinedPropKey then shows "null" for the
     * host.
     */
    public void setTargetHost(String targetHost) { this.targetHost = targetHost; }
    public String getTargetPort() { return targetPort; }
    public void setTargetPort(String targetPort) { this.targetPort = keep(targetPort, this.targetPort); }
    public String getLocalPort() { return localPort; }
    public void setLocalPort(String localPort) { this.localPort = keep(localPort, this.localPort); }
    public String getCommunity() { return community; }
    /**
     * A null community is stored as is. A non-v3 session key then ends in "null", and
     * getProperties omits the entry.
     */
    public void setCommunity(String community) { this.community = community; }
    public String getWriteCommunity() { return writeCommunity; }
    public void setWriteCommunity(String writeCommunity) { this.writeCommunity = writeCommunity; }
    public String getVersion() { return version; }
    /**
     * Version must stay non-null because getSessionKey calls equals on it; keep() ensures this for
     * values set through this setter.
     */
    public void setVersion(String version) { this.version = keep(version, this.version); }
    public String[] getObjectIDList() { return objectIDList; }
    /**
     * The caller's array itself is stored, so later changes to that array show here.
     */
    public void setObjectIDList(String[] objectIDList) { this.objectIDList = objectIDList; }
    public String getIndex() { return index; }
    public void setIndex(String index) { this.index = index; }
    public String getTableOID() { return tableOID; }
    public void setTableOID(String tableOID) { this.tableOID = tableOID; }
    public String getMaxRepetitions() { return maxRepetitions; }
    public void setMaxRepetitions(String count) { this.maxRepetitions = keep(count, maxRepetitions); }
    public String getNonRepeaters() { return nonRepeaters; }
    public void setNonRepeaters(String count) { this.nonRepeaters = keep(count, nonRepeaters); }
    public String getVarBindCount() { return varBindCount; }
    public void setVarBindCount(String varBindCount) { this.varBindCount = varBindCount; }
    public String getAttemptComplete() { return attemptComplete; }
    public void setAttemptComplete(String complete) { this.attemptComplete = keep(complete, attemptComplete); }
    public String getInterPacketDelay() { return interPacketDelay; }
    public void setInterPacketDelay(String interPacketDelay) { this.interPacketDelay = interPacketDelay; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = keep(userName, this.userName); }
    public String getAuthProtocol() { return authProtocol; }
    public void setAuthProtocol(String authProtocol) { this.authProtocol = keep(authProtocol, this.authProtocol); }
    public String getAuthPassword() { return authPassword; }
    public void setAuthPassword(String authPassword) { this.authPassword = authPassword; }
    public String getPrivPassword() { return privPassword; }
    public void setPrivPassword(String privPassword) { this.privPassword = privPassword; }
    public String getContextName() { return contextName; }
    public void setContextName(String contextName) { this.contextName = keep(contextName, this.contextName); }
    public String getContextID() { return contextID; }
    public void setContextID(String contextID) { this.contextID = keep(contextID, this.contextID); }
    public String getV3DatabaseFlag() { return v3DatabaseFlag; }
    /**
     * Unlike the other string flags this has no keep(), so null is stored and is then omitted from
     * getProperties.
     */
    public void setV3DatabaseFlag(String flag) { this.v3DatabaseFlag = flag; }
    public String getV3ConfigTable() { return v3ConfigTable; }
    public void setV3ConfigTable(String v3ConfigTable) { this.v3ConfigTable = v3ConfigTable; }
    public String getMibsToBeLoaded() { return mibsToBeLoaded; }
    public void setMibsToBeLoaded(String mibs) { this.mibsToBeLoaded = mibs; }
    public String getMibToBeUnLoaded() { return mibToBeUnLoaded; }
    public void setMibToBeUnLoaded(String mib) { this.mibToBeUnLoaded = keep(mib, mibToBeUnLoaded); }
    public boolean getPartialSet() { return partialSet; }
    public void setPartialSet(boolean partialSet) { this.partialSet = partialSet; }
    public boolean getSendPDUByGroup() { return sendPDUByGroup; }
    public void setSendPDUByGroup(boolean byGroup) { this.sendPDUByGroup = byGroup; }
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }

    /**
     * Every entry goes through here, and each key spelling must match the one setProperties takes.
     */
    private static void put(Hashtable table, String key, Object value)
    {
        if(value != null)
            table.put(key, value);
    }

    /**
     * Builds the key table that setProperties reads back. Entries that are null are left out,
     * because a Hashtable rejects null values. User properties are added last.
     */
    public Hashtable getProperties()
    {
        Hashtable table = new Hashtable();
        put(table, "TargetHost", targetHost);
        put(table, "TargetPort", targetPort);
        put(table, "LocalPort", localPort);
        put(table, "Community", community);
        put(table, "WriteCommunity", writeCommunity);
        put(table, "Version", version);
        put(table, "ObjectIDList", objectIDList);
        put(table, "Index", index);
        put(table, "TableOID", tableOID);
        put(table, "MaxRepetitions", maxRepetitions);
        put(table, "NonRepeaters", nonRepeaters);
        put(table, "VarBindCount", varBindCount);
        put(table, "AttemptComplete", attemptComplete);
        put(table, "InterPacketDelay", interPacketDelay);
        put(table, "UserName", userName);
        put(table, "AuthProtocol", authProtocol);
        put(table, "AuthPassword", authPassword);
        put(table, "PrivPassword", privPassword);
        put(table, "ContextName", contextName);
        put(table, "ContextID", contextID);
        put(table, "V3DatabaseFlag", v3DatabaseFlag);
        put(table, "V3ConfigTable", v3ConfigTable);
        put(table, "MibsToBeLoaded", mibsToBeLoaded);
        put(table, "MibToBeUnLoaded", mibToBeUnLoaded);
        // Booleans are always converted to strings, so these two entries are never omitted.
        put(table, "PartialSet", String.valueOf(partialSet));
        put(table, "SendPDUByGroup", String.valueOf(sendPDUByGroup));
        // Inherited values such as the session id or the write arrays may be null; those entries
        // are simply left out.
        put(table, "SessionId", getSessionId());
        put(table, "WriteValues", getWriteValues());
        put(table, "WriteTypes", getWriteTypes());
        // Ints become decimal strings, which setProperties parses back with Integer.parseInt.
        put(table, "OperationType", Integer.toString(getOperationType()));
        put(table, "Timeout", Integer.toString(getTimeout()));
        put(table, "Retries", Integer.toString(getRetries()));
        put(table, "ResultType", Integer.toString(getResultType()));
        put(table, "RequestID", Integer.toString(getRequestID()));
        // getGroupName and getFilterClass are dereferenced here, so they must not return null;
        // empty names are left out.
        if(!getGroupName().equals(""))
            put(table, "GroupName", getGroupName());
        if(!getFilterClass().equals(""))
            put(table, "FilterClass", getFilterClass());
        Hashtable user = getUserProperties();
        // User properties go in last, so one named like a built-in key, such as "Timeout",
        // replaces the built-in value. setProperties then reads it as that field.
        if(user != null)
            table.putAll(user);
        return table;
    }

    private static String take(Hashtable prop, String key)
    {
        // Removing the key as it is read keeps it from being turned into a user property later.
        Object value = prop.remove(key);
        // toString accepts non-String values: an Integer 5 becomes "5".
        return (value == null) ? null : value.toString();
    }

    /**
     * Each recognised key is removed as it is read, so the table passed in is modified, and the
     * keys left over become user properties. A null table is ignored.
     */
    public void setProperties(Hashtable prop)
    {
        if(prop == null)
            return;
        String v;
        if((v = take(prop, "TargetHost")) != null) setTargetHost(v);
        if((v = take(prop, "TargetPort")) != null) setTargetPort(v);
        if((v = take(prop, "LocalPort")) != null) setLocalPort(v);
        if((v = take(prop, "Community")) != null) setCommunity(v);
        if((v = take(prop, "WriteCommunity")) != null) setWriteCommunity(v);
        if((v = take(prop, "Version")) != null) setVersion(v);
        // An array value is checked with get before it is removed. It must be a String[], or the
        // cast throws ClassCastException.
        if(prop.get("ObjectIDList") != null) setObjectIDList((String[]) prop.remove("ObjectIDList"));
        if((v = take(prop, "Index")) != null) setIndex(v);
        if((v = take(prop, "TableOID")) != null) setTableOID(v);
        if((v = take(prop, "MaxRepetitions")) != null) setMaxRepetitions(v);
        if((v = take(prop, "NonRepeaters")) != null) setNonRepeaters(v);
        if((v = take(prop, "VarBindCount")) != null) setVarBindCount(v);
        if((v = take(prop, "AttemptComplete")) != null) setAttemptComplete(v);
        if((v = take(prop, "InterPacketDelay")) != null) setInterPacketDelay(v);
        if((v = take(prop, "UserName")) != null) setUserName(v);
        if((v = take(prop, "AuthProtocol")) != null) setAuthProtocol(v);
        if((v = take(prop, "AuthPassword")) != null) setAuthPassword(v);
        if((v = take(prop, "PrivPassword")) != null) setPrivPassword(v);
        if((v = take(prop, "ContextName")) != null) setContextName(v);
        if((v = take(prop, "ContextID")) != null) setContextID(v);
        if((v = take(prop, "V3DatabaseFlag")) != null) setV3DatabaseFlag(v);
        if((v = take(prop, "V3ConfigTable")) != null) setV3ConfigTable(v);
        if((v = take(prop, "MibsToBeLoaded")) != null) setMibsToBeLoaded(v);
        if((v = take(prop, "MibToBeUnLoaded")) != null) setMibToBeUnLoaded(v);
        // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" give
        // false.
        if((v = take(prop, "PartialSet")) != null) setPartialSet(Boolean.valueOf(v).booleanValue());
        if((v = take(prop, "SendPDUByGroup")) != null) setSendPDUByGroup(Boolean.valueOf(v).booleanValue());
        if((v = take(prop, "SessionId")) != null) setSessionId(v);
        // WriteValues must be a String[] and WriteTypes a byte[]; anything else throws
        // ClassCastException.
        if(prop.get("WriteValues") != null) setWriteValues((String[]) prop.remove("WriteValues"));
        if(prop.get("WriteTypes") != null) setWriteTypes((byte[]) prop.remove("WriteTypes"));
        // Numbers must be decimal strings; otherwise NumberFormatException propagates.
        if((v = take(prop, "OperationType")) != null) setOperationType(Integer.parseInt(v));
        if((v = take(prop, "Timeout")) != null) setTimeout(Integer.parseInt(v));
        if((v = take(prop, "Retries")) != null) setRetries(Integer.parseInt(v));
        if((v = take(prop, "ResultType")) != null) setResultType(Integer.parseInt(v));
        if((v = take(prop, "RequestID")) != null) setRequestID(Integer.parseInt(v));
        if((v = take(prop, "GroupName")) != null) setGroupName(v);
        if((v = take(prop, "FilterClass")) != null) setFilterClass(v);
        // whatever keys remain become user properties
        Enumeration keys = prop.keys();
        // Keys are only read here, not removed, so the caller's table ends up holding just the
        // unrecognised entries.
        while(keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            // Both key and value are turned into Strings, so a leftover Integer 7 becomes the user
            // property value "7".
            setUserProperty(key.toString(), prop.get(key).toString());
        }
    }

    /**
     * The cast means the argument must be an SnmpProperty. Method details, which the table does
     * not carry, are copied after it.
     */
    public void copy(Property property)
    {
        // getProperties builds a fresh table, so removing keys in setProperties leaves the source
        // untouched. Fields that are null in the source are absent from the table, so this object
        // keeps its current values for them rather than clearing them.
        setProperties(((SnmpProperty) property).getProperties());
        // The poll interval and method details travel outside the table, so they are copied
        // directly.
        setPollInterval(property.getPollInterval());
        setMethodDetail(property.getMethodName(), property.getMethodResultParameterIndex(),
            property.getMethodParameterClassNames(), property.getMethodParameterValues());
    }

    /**
     * Example: host "h1" and port "161" give "SNMP:h1:161".
     */
    public String getCombinedPropKey()
    {
        return "SNMP:" + targetHost + ":" + targetPort;
    }

    public String getEventKey()
    {
        // Two properties with the same host, port, version and community (or v3 user) get equal
        // event keys.
        return getSessionKey();
    }

    /**
     * The agent and who talks to it: "SNMP:host:port:version:" and the community (v1, v2c) or
     * the user name (v3). Example: "SNMP:h1:161:v2c:public".
     */
    public String getSessionKey()
    {
        // Only the exact string "v3" selects the user name; "V3", "v1", "v2c" or any other text
        // uses the community. Example: v3 with user "u1" gives "SNMP:h1:161:v3:u1".
        return getCombinedPropKey() + ":" + version + ":" + (version.equals("v3") ? userName : community);
    }
}
