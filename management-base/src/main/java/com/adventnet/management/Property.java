package com.adventnet.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base for one protocol request: timing, read or write values, method details, grouping, and a
 * table of free-form user properties. Subclasses convert to and from a Hashtable and define the
 * session and event keys.
 */
public abstract class Property implements Serializable {
  private Hashtable userProperties;
public Property() {
}
public long getPollInterval(){
    return pollInterval;
}
/**
 * Each of the three setters raises a flag, so subclasses can tell a value set on purpose from the
 * 1000, 1000 and 0 defaults.
 */
public void setPollInterval(long pollInterval){
    this.pollInterval = pollInterval;
    this.pollIntervalFlag = true;
}
public int getTimeout(){
    return timeout;
}
public void setTimeout(int timeout){
    this.timeout = timeout;
    this.timeoutFlag = true;
}
public int getRetries(){
    return retries;
}
public void setRetries(int retries){
    this.retries = retries;
    this.retriesFlag = true;
}

public String getWriteValue() {
    if ((writevalues != null) && (writevalues.length > 0))
        return writevalues[0];
    return null;
}//end of getwritevalue
/**
 * A single value becomes a one-element array, so getWriteValues then returns {writeValue} and the
 * two views stay in step.
 */
public void setWriteValue(String writeValue){
    writevalues = new String[1];
    writevalues[0] = writeValue;
    this.writevalue = writevalues[0];
}//end of setwritevalue
/**
 * Gets the full set of values to write.
 * @return the set of values to write. May be <code>null</code>.
 * @see #setWriteValues
 */
public String[] getWriteValues(){
    return writevalues;
}//end of getWriteValues
/**
 * Sets the full set of values to write, i.e. groups of values.
 * @param writevalues the new set of values. May be <code>null</code>
 * for none set.
 * @see #getWriteValues
 */
public void setWriteValues(String[] writevalues){
    this.writevalues = writevalues;
    if ((this.writevalues != null) && (this.writevalues.length > 0))
	writevalue = this.writevalues[0];
    else
	writevalue = "";
}//end of setWriteValues
public void setRequestID(int reqID){
    this.reqID = reqID;
}//end of setRequestID
public int getRequestID(){
    return reqID;
}//end of getRequestID
public abstract void setProperties(Hashtable properties);
public abstract Hashtable getProperties();
public int getOperationType(){
    return operationType;
}
public void setOperationType(int operationType){
    this.operationType = operationType;
}
public int getResultType(){
    return resultType;
}
public void setResultType(int resultType){
    this.resultType = resultType;
}
public Object getComponent(){
    return component;
}
public void setComponent(Object component){
    this.component = component;
}
public String getMethodName(){
    return methodName;
}
/**
 * Changing the method name resets the result index to 0 and clears the parameter names and values,
 * so details from an earlier method never carry over.
 */
public void setMethodName(String methodName){
    this.methodName = methodName;
    this.methodResultParameterIndex = 0;
    this.methodParameterClassNames = null;
    this.methodParameterValues = null;
}
/**
 * This does nothing, and setMethodParameterClassNames does nothing either. Use setMethodDetail to
 * set these fields.
 */
protected void setMethodResultParameterIndex(int methodResultParameterIndex){
    //not used
}//end of setMethodResultParameterIndex
public int getMethodResultParameterIndex(){
    return methodResultParameterIndex;
}//end of getMethodResultParameterIndex
protected void setMethodParameterClassNames(String[] methodParameterClassNames){
    //not used
}//end of setMethodParameterClassNames
public String[] getMethodParameterClassNames(){
    return methodParameterClassNames;
}//end of getMethodParameterClassNames
public Object[] getMethodParameterValues(){
    return methodParameterValues;
}//end of getMethodParameterValues
protected void setMethodParameterValues(Object[] methodParameterValues){
    this.methodParameterValues = methodParameterValues;
}//end of setMethodParameterValues
public void setMethodDetail(String methodName, int methodResultParameterIndex, String[] methodParameterClassNames, Object[] methodParameterValues){
   this.methodName = methodName;
   this.methodResultParameterIndex = methodResultParameterIndex;
   this.methodParameterClassNames = methodParameterClassNames;
   this.methodParameterValues = methodParameterValues;
}//end of setMethodDetail
public void setGroupName(String groupName){
    this.groupName = groupName;
}//end of setGroupName
public String getGroupName(){
    return groupName;
}//end of getGroupName
public void setPropertyType(String propertyType){
    this.propertyType = propertyType;
}//end of setPropertyType
public String getPropertyType(){
    return propertyType;
}//end of getPropertyType
public void setFilterClass(String filterClass){
    this.filterClass = filterClass;
}//end of setFilterClass
public String getFilterClass(){
    return filterClass;
}//end of getFilterClass
public void setFilterParameters(String filterParameters){
    this.filterParameters = filterParameters;
}
public String getFilterParameters(){
    return filterParameters;
}
/**
 * Returns 0 when no write types are set, the same value as the default writeType.
 */
public byte  getWriteType(){
    if ((writeTypes != null) && (writeTypes.length > 0))
	return writeTypes[0];
    return 0;
}//end of getWriteType
/**
 * Like setWriteValue, this keeps the array and the single field in step, with a one-element array.
 */
public void setWriteType(byte writetype){
    writeTypes = new byte[1];
    writeTypes[0] = writetype;
    this.writeType = writeTypes[0];
}//end of setWriteType
/**
 * Gets the set of write types to use (for groups of values)
 * @return the set of write-types. May be <code>null</code>.
 * @see #setWriteTypes
 */
public byte[] getWriteTypes(){
    return writeTypes;
}//end of getWriteTypes
/**
 * Sets the set of writetypes to use for the combination of values.
 * @param writetypes the newly desired set of write types. May be <code>null</code>.
 * @see #getWriteTypes
 */
public void setWriteTypes(byte[] writetypes){
    this.writeTypes = writetypes;
    if ((this.writeTypes != null) && (this.writeTypes.length > 0))
	this.writeType = this.writeTypes[0];
    else
	this.writeType = 0;
}//end of setWriteTypes
public String getSessionId(){
    return sessionId;
}
public void setSessionId(String sessionId){
    this.sessionId = sessionId;
}

public abstract String getCombinedPropKey();

public abstract String getEventKey();

public abstract String getSessionKey();

/**
 * Null keys and values are ignored. The table is created on first use. The text "null" in any case
 * is stored as "", so getUserProperty returns "" for it, not null.
 */
public void setUserProperty(String  key, String value){
    if(key == null || value == null)
        return;
    if(userProperties == null)
        userProperties = new Hashtable();
    if (!value.equalsIgnoreCase("null"))
        userProperties.put(key, value);
    else userProperties.put(key, "");
}//end of setUserProperty
public String getUserProperty(String  key){
    if(userProperties == null)
        return null;
    if(userProperties.get(key) != null)
        return userProperties.get(key).toString();
    else
        return null;
}//end of getUserProperty
/**
 * The cast assumes every stored value is a String; setUserProperty only ever stores Strings.
 */
public String removeUserProperty(String key){
    if(userProperties == null)
        return null;
    return (String)userProperties.remove(key)  ;
}//end of removeUserProperty
public Hashtable getUserProperties(){
    return userProperties;
}//end of getUserProperties
public void addSubProperty(String OID, String propertyType,String operationType,ArrayList properties){
   
}
public Object getProtocolPDU(){
    return null;
}
public void setProtocolPDU(Object pdu){
    
}
public abstract void copy(Property property);

/**
 * These constants are public static but not final, so any code can reassign them.
 */
public static int RESULT_INT = 0;
public static int RESULT_LONG = 1;
public static int RESULT_STRING = 2;
public static int RESULT_OBJECT = 3;

public static int OP_READ = 0;
public static int OP_WRITE = 1;

private long pollInterval =1000;
private int timeout =1000;
private int retries =0;
protected boolean pollIntervalFlag = false;
protected boolean timeoutFlag = false;
protected boolean retriesFlag = false;
private int reqID =0;
private int operationType = OP_READ;
private String writevalue = "";
private String[] writevalues = null;
private String methodName = null;
private String groupName = "";
private int resultType = RESULT_STRING;
private int methodResultParameterIndex = 0;
private String[] methodParameterClassNames = null;
private Object[] methodParameterValues = null;
private Object component;
private String propertyType = "";
private String filterClass = "";
private String filterParameters = "";
private byte writeType = 0;
private byte[] writeTypes = null;
private String sessionId = "";
}
