/*
 * Holds the settings for one command-line session over telnet (host, port, login name and
 * password, the login, password and shell prompts) plus the commands to run with their expected
 * prompts, and converts them to and from a Hashtable. setProperties takes the keys it knows out of
 * the table it is given, and every key left over becomes a user property. getProperties builds a
 * new table with the same key names plus the user properties. Setting host, port or login name
 * clears the cached session key, so getSessionKey rebuilds it; the protocol provider uses that key
 * to find a session it can share.
 */
package com.adventnet.management.cli;

import com.adventnet.management.Property;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class CLIProperty extends Property implements Serializable{

public CLIProperty() {
    // Tags every instance as a CLI property through the base-class propertyType field.
    setPropertyType("CLI");
}

public void setTargetHost(String host){
    this.targetHost = host;
    // Host is part of the session key, so the cached key must be dropped here or the property
    // would keep pointing at the old session.
    sessionKey = null;
}

public String getTargetHost(){
    return this.targetHost;
}

public void setCommandList(String[] cmdlist){
   this.commandList = cmdlist;
}

public String[] getCommandList(){
   return this.commandList;
}

public void setPromptList(String[] promptlist){
   this.promptList = promptlist;
}

public String[] getPromptList(){
   return this.promptList;
}

/**
 * Replaces the whole command list with a one-element array, so any earlier commands are discarded.
 */
public void setCommand(String command){
    this.commandList = new String[1];
    this.commandList[0] = command;
}

public String getCommand(){
    if (commandList != null && commandList.length > 0)
        return this.commandList[0];
    else return null;
}

public void setTargetPort(String port){
    this.port = port;
    sessionKey = null;
}

public String getTargetPort(){
    return this.port;
}

public void setPassword(String password){
    this.password = password;
}

public String getPassword(){
    return this.password;
}

public void setLoginName(String loginName){
    this.loginName = loginName;
    sessionKey = null;
}


public String getLoginName(){
    return this.loginName;
}

public String getLoginPrompt(){
    return this.loginPrompt;
}

public void setLoginPrompt(String prompt){
    this.loginPrompt = prompt;
}

public String getPasswordPrompt(){
    return this.passwordPrompt;
}

public void setPasswordPrompt(String prompt){
    this.passwordPrompt = prompt;
}


public String getShellPrompt(){
    return this.shellPrompt;
}

public void setShellPrompt(String prompt){
    this.shellPrompt = prompt;
}

public Properties getPromptAction(){
    return this.promptAction;
}

public void setPromptAction(Properties promptAction){
    this.promptAction = promptAction;
}


public boolean isPerformPing (){
  return this.performPing;
}

public void setPerformPing (boolean performPing){
  this.performPing = performPing;
}
/**
 * getProperties returns a fresh table, so the source property is not changed even though
 * setProperties removes entries from the table it receives.
 */
public void copy(Property property){
    setProperties(((CLIProperty)property).getProperties());
}//end of copy
/**
 * Changes the caller's table: each recognised key is removed, so after the call it holds only the
 * keys that became user properties.
 */
public void setProperties(java.util.Hashtable properties){
     if(properties != null){
      String value;
      if ( (value=(String)properties.remove("sessionId")) != null){
          setSessionId(value);
      }
      if ( (value=(String)properties.remove("host")) != null){
        setTargetHost(value);
      }
      
            if ((value = (String)properties.remove("port")) != null)
                setTargetPort(value);
            // Prompts and password are assigned directly rather than through setters; none of them
            // is part of the session key, so the cached key can stay.
            if ((value = (String)properties.remove("loginPrompt")) != null)
               this.loginPrompt = value;
            if ((value = (String)properties.remove("loginName")) != null)
               setLoginName(value);
            if ((value = (String)properties.remove("password")) != null)
               this.password = value;
            if ((value = (String)properties.remove("passwordPrompt")) != null)
               this.passwordPrompt = value;
            if ((value = (String)properties.remove("shellPrompt")) != null)
               this.shellPrompt = value;
            // Inverse of getProperties, which stores the timeout as text, e.g. 1000 becomes
            // "1000"; a value that is not a number throws NumberFormatException from parseInt.
            if ((value = (String)properties.remove("timeout")) != null)
               setTimeout(Integer.parseInt(value));
            // An entry that is an empty string is not taken here, so it stays in the table and is
            // stored as a user property by the loop below.
            if (properties.get("commandList") != null && !properties.get("commandList").toString().equals("")) 
                setCommandList((String[])properties.remove("commandList"));
            if (properties.get("promptList") != null && !properties.get("promptList").toString().equals("")) 
                setPromptList((String[])properties.remove("promptList"));
            if (properties.get("promptAction") != null)
                setPromptAction((Properties)properties.remove("promptAction"));
            // Only the text "true", in any letter case, gives true; any other value gives false.
            if (properties.get("performPing") != null)
                setPerformPing(new Boolean(properties.remove("performPing").toString()).booleanValue());
          Enumeration keys = properties.keys();
            while(keys.hasMoreElements()){
                Object key = keys.nextElement();
                // Every remaining value is cast to String; setUserProperty skips null values and
                // stores a value of "null", in any letter case, as an empty string.
                setUserProperty((String)key, (String)properties.get(key));
            }//end of while keys.hasmoreElements
    }//end of if
}//end of setProperties

public Hashtable getProperties(){
    Hashtable properties = new Hashtable();
    if(getSessionId() != null)
        properties.put("sessionId",getSessionId());
    if(getTargetHost() != null)
        properties.put("host",getTargetHost());
    if(getTargetPort() != null)
        properties.put("port",getTargetPort());
    if(getCommandList() != null)
        properties.put("commandList",getCommandList());
    if(getLoginName() != null)
        properties.put("loginName",getLoginName());
    if(getLoginPrompt() != null)
        properties.put("loginPrompt",getLoginPrompt());
    if(getPassword() != null)
        properties.put("password",getPassword());
    if(getPasswordPrompt() != null)
        properties.put("passwordPrompt",getPasswordPrompt());
    if(getShellPrompt() != null)
        properties.put("shellPrompt",getShellPrompt());
       // Timeout is always written, as a string, because it is an int with a base-class default
       // and can never be null.
       properties.put("timeout",(new Integer(getTimeout())).toString());
    if(getPromptList() != null)
        properties.put("promptList",getPromptList());
    if(getPromptAction() != null)
        properties.put("promptAction",getPromptAction());
     properties.put("performPing",(new Boolean(isPerformPing())).toString());
    // User properties are added last, so a user key with the same name as a built-in key replaces
    // the built-in value.
    Hashtable userProperties = getUserProperties();
    if (userProperties != null) {
        Enumeration keys = userProperties.keys();
          while(keys.hasMoreElements()){
              String key = (String )keys.nextElement();
              properties.put(key, (String)userProperties.get(key));
              }//end of while keys.hasmoreElements
            }
    return properties;
}
/**
 * Overrides the base-class accessors with this class's own sessionId field, so the base-class
 * sessionId field stays at its default for CLI properties.
 */
public void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }
    public String getSessionId(){
        return sessionId;
    }
    public String getCombinedPropKey(){
      return null;
    }
    public String getEventKey(){
        // Events are keyed the same way as sessions, so every property that shares a session also
        // shares its event key.
        return getSessionKey();
    }
    /**
     * The key is computed once and cached until host, port or login change. Example: host "h1",
     * port "23" and login "root" give "h123root". loginName starts as "", so the else branch runs
     * only after loginName is set to null.
     */
    public String getSessionKey(){
        // An empty cached key counts as missing, so it is computed again.
        if(sessionKey != null && sessionKey.length() > 0)
            return sessionKey;
       if(loginName != null )  
        sessionKey=new StringBuffer().append(targetHost).append(port).append(loginName).toString();
else
    sessionKey=new StringBuffer().append(targetHost).append(port).toString();
        return sessionKey;
    }
private String loginName = "";

private String loginPrompt = "";

private String password = "";

private String passwordPrompt = "";

private String shellPrompt = "";

private String targetHost = "";

private String[] commandList = null;

private String[] promptList = null;

private String port = "";

private Properties promptAction = null;

private Hashtable tableList = null;

private String sessionId = "";

private boolean performPing = false;

private String sessionKey = null;
}
