/*
 * Pushes configuration to network devices over a CLI (telnet-style) session and reads
 * configuration back, using the ManagementServer singleton for sessions and synchronous command
 * sends. configureDevice splits the requested attributes into runs of plain CLI attributes (type
 * 1) and group attributes (type 3); each run goes through setList to configure, and groups
 * recurse. Before its own commands, each run or upload sends an "enable" command that answers a
 * "Password:" prompt with the enable password. Sessions are shared through the static
 * ConfigProvider.deviceSessionMap when session maintenance is on for the user; otherwise they are
 * kept on the Device or opened per upload. getCurrentConfiguration flattens the attributes into
 * one command list and writes the replies back with setResult.
 */
package com.adventnet.management.config.telnet;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.cli.CLIProperty;
import com.adventnet.management.config.AttributeEvent;
import com.adventnet.management.config.ConfigException;
import com.adventnet.management.config.ConfigLogger;
import com.adventnet.management.config.ConfigProvider;
import com.adventnet.management.config.ConfigUtil;
import com.adventnet.management.config.ConfigurationUpload;
import com.adventnet.management.config.I18NUtil;
import com.adventnet.management.config.SessionMaintainer;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.Device;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;

public class TelnetConfigProvider extends ConfigProvider {
    
    static int count ;
    public TelnetConfigProvider () {
        super () ;
    }
    
    
    /** 
     *<p> Configures the device for the given attribute values </p> 
     */ 
    public AttributeResult[] configureDevice (String groupIdentifier , Attribute[] reqAttrs, Device devInfo) {
        int size = reqAttrs.length;
        // Set to 1 while unsent CLI attributes are waiting in cliAttrsList.
        int flag = 0;
        AttributeResult[] resultValues = new AttributeResult[size] ;
        Vector cliAttrsList = new Vector () ;
        int startIndex =0;
        int endIndex =0;
        for (int ii=0 ; ii < size ; ii++) {
            int type = reqAttrs[ii].getAttributeType() ;
            // 1 = CLI attribute, 3 = group attribute
            if (type == 1) {
                cliAttrsList.addElement(reqAttrs[ii]) ;
                flag = 1;
            } else if (type == 3) {
                // Flushes the pending CLI run first, so commands reach the device in request
                // order, before and after the group.
                if(flag == 1) {
                    endIndex = ii;
                    setList(resultValues , cliAttrsList , devInfo, endIndex, startIndex) ;
                    flag = 0;                       
                }
                
                if(ConfigLogger.DEBUG)
                    ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + devInfo.getDeviceName() + I18NUtil.getString(" Configuring Group Attribute Started"), 1);         
                
                Attribute[] groupAttributes = reqAttrs[ii].getAttributeList() ;
                AttributeResult[] groupResults = null;
                if(groupAttributes != null && groupAttributes.length != 0) {
                    // Recursion uses the same rules for the group's members, so nested groups are
                    // handled too; groupResults stays null for an empty group.
                    groupResults  = configureDevice (groupIdentifier , groupAttributes , devInfo) ;
                }
                else {
                    if(ConfigLogger.DEBUG)
                        ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + devInfo.getDeviceName() + I18NUtil.getString(" No Attributes defined in this group"), 1);
                }
                
                resultValues[ii] = new AttributeResult(groupResults);
                // The next CLI run starts just after this group; its results are placed from here
                // on.
                startIndex=ii+1;
                if(ConfigLogger.DEBUG)
                    ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + devInfo.getDeviceName() + I18NUtil.getString(" Configuring Group Attribute Finished"), 1);         
            }
            
        }
        // Sends the CLI attributes that trail the last group, or all of them when there was no
        // group.
        if(flag == 1){
            endIndex = size;
            setList(resultValues , cliAttrsList , devInfo, endIndex, startIndex);
        }
        return resultValues ;
        
    }
    
    /**
     * Copies the pending run into an array, configures it, then empties the shared Vector so the
     * next run starts fresh. An empty list sends nothing.
     */
    private void setList(AttributeResult[] resultValues , Vector cliAttrsList , Device devInfo, int endIndex, int startIndex ) {
        int ssize = cliAttrsList.size() ;
        if (ssize > 0) {
            Attribute[] cliAttrs = new Attribute[ssize] ;
            for (int jj=0 ; jj < ssize ; jj++) {
                cliAttrs[jj] = (Attribute) cliAttrsList.elementAt(jj) ;
            }
            configure (cliAttrs , devInfo , resultValues, endIndex, startIndex);
            cliAttrsList.removeAllElements() ;
        }
    }
    
    /**
     * Gives every still-empty slot in [startIndex, endIndex) the same message; status is 0 only
     * for the exact string "Success", otherwise -1. k walks reqAttrs from 0 as i walks the result
     * slots, so reqAttrs must be the batch that begins at startIndex. Slots already filled by
     * device replies are left as they are.
     */
    private void fillResultString(AttributeResult[] results , String resultString , int endIndex, int startIndex, Attribute[] reqAttrs,String devName) {
        int status = -1;
        if(resultString.equals("Success"))
            status = 0; 
        int k=0;
        for (int i=startIndex; i<endIndex; i++) {
            if (results[i] == null) {
                results[i] = new AttributeResult (reqAttrs[k].getIdentifier() , status , resultString) ;
                if(ConfigLogger.DEBUG)
                    ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Device: ") + devName + I18NUtil.getString(" Attribute: ") + reqAttrs[k].getIdentifier() + I18NUtil.getString("  Message: ") + resultString , 1);
            }
            k++;
        }
    }
    
    /**
     * Builds the event for one attribute. For a group, it also builds one child event for each
     * member, pairing member i with groupResult[i], so the group result must have at least as many
     * entries as the group has members.
     */
    public AttributeEvent generateEvent (String methodType , String requestId , Device devInfo , Attribute attr , AttributeResult result , boolean stopOnError) {
        AttributeEvent evt = getEvent(methodType , requestId , devInfo , attr , result , stopOnError);
        int type = attr.getAttributeType();
        if(type == 3) {
            Attribute[] groupAttr =attr.getAttributeList();
            AttributeResult[] groupResult=result.getGroupResult();
            
            if(groupAttr != null && groupAttr.length != 0) {
                int minSize = groupAttr.length;
                TelnetAttributeEvent[] groupEvent =new TelnetAttributeEvent[minSize];
                for(int i=0;i<minSize;i++){
                    groupEvent[i]=getEvent(methodType , requestId , devInfo , groupAttr[i] , groupResult[i] , stopOnError);
                }
                evt.setGroupEvents(groupEvent);
            }            
        }
        evt.setAttributeType(type);
        return evt ;
    }
    
    /**
     * The reported value is setValue, unless that is missing, empty or a single space; then the
     * value attribute is used.
     */
    private TelnetAttributeEvent getEvent(String methodType , String requestId , Device devInfo , Attribute attr , AttributeResult result , boolean stopOnError) {
        String identifier = attr.getAttribute ("identifier") ;
        String label = attr.getAttribute ("label") ;
        String value = attr.getAttribute ("setValue") ;
        if(value == null || value.equals("") || value.equals(" "))
            value = attr.getAttribute("value");
        return new TelnetAttributeEvent (methodType , requestId , devInfo.getDeviceName() , identifier , label , value , result.getStatus() , result.getMessage() , stopOnError) ;
    }
    
    // identifier represents the name of the CLI command
    void configure (Attribute[] reqAttrs, Device devInfo , AttributeResult[] allResults, int endIndex, int startIndex) {
        ManagementServer ms = ManagementServer.getInstance () ;
        
        
        int size = reqAttrs.length ;
        
        // Open an Administrative Session
        String[] adminCommandList = new String[] {"enable"} ;
        // The admin step sends "enable" and waits for the device's enablePrompt.
        String[] adminPromptList = new String[] {devInfo.getAttribute("enablePrompt")} ; 
        
        CLIProperty adminProps = new CLIProperty () ;
        
        // The custom protocol setting goes into the CLI properties, so the server can choose the
        // transport from it.
        if(devInfo.hasAttribute("CUSTOM_PROTOCOL"))
            adminProps.setUserProperty("CUSTOM_PROTOCOL",devInfo.getAttribute("CUSTOM_PROTOCOL"));
        
        adminProps.setProperties(devInfo.getProperties()) ;
        adminProps.setTargetHost (devInfo.getDeviceName()) ;
        
        adminProps.setCommandList (adminCommandList) ;
        adminProps.setPromptList (adminPromptList) ;
        
        // Get the session based on the SessionMaintenance Criteria
        SessionMaintainer sm = SessionMaintainer.getInstance () ;
        // The key is user@device@port, so each user gets one shared session per device endpoint.
        String sessionKey = userName + "@" + devInfo.getDeviceName () + "@" + devInfo.getPort () ;
        String emsSessionID ;
        
        if (sm.isSessionMaintained (userName)) {
            // Get the sessionID associated with the UserName-DeviceName pair from the Static Map
            synchronized (ConfigProvider.deviceSessionMap) {
                if (!ConfigProvider.deviceSessionMap.containsKey (sessionKey)) {
                    emsSessionID = ms.establishSession (adminProps) ;
                    if (emsSessionID == null) {
                        // Session establishment failed. Terminate the methodCall
                        fillResultString(allResults,"Request Timed Out",endIndex,startIndex,reqAttrs,devInfo.getDeviceName());
                        return ;
                    }
                    ConfigProvider.deviceSessionMap.put (sessionKey , emsSessionID) ;
                } else {
                    emsSessionID = (String) ConfigProvider.deviceSessionMap.get (sessionKey) ;
                }
            }
        } else if (!devInfo.hasAttribute ("sessionID")) {
            emsSessionID = ms.establishSession (adminProps) ;
            if (emsSessionID == null) {
                // Session establishment failed. Terminate the methodCall
                fillResultString(allResults,"Request timed out",endIndex,startIndex,reqAttrs,devInfo.getDeviceName());
                return ;
            }
            // Stored so later batches on the same Device skip session setup.
            devInfo.setAttribute ("sessionID" , emsSessionID) ;
        } else {
            emsSessionID = devInfo.getAttribute ("sessionID") ;
        }
        
        adminProps.setSessionId (emsSessionID) ;
        Properties password = new Properties() ;
        
        String password1 = devInfo.getAttribute("enablePassword");
        // The prompt action answers the device's "Password:" prompt with the enable password and a
        // carriage return.
        password.setProperty ("Password:" , password1 + "\r") ;
        adminProps.setPromptAction (password) ;
        
        // The enable exchange must run before the configuration commands, since they need the
        // privileged mode. Its result is overwritten below and not checked.
        ManagementServerResultEvent mser = ms.syncSend (adminProps) ;
        String prompt = devInfo.getAttribute ("enablePrompt") ;
        
        // After enable, the enable prompt becomes the expected shell prompt for later commands; an
        // empty or missing prompt leaves the previous shellPrompt as it was.
        if ((prompt != null) && (!prompt.equals (""))) {
            devInfo.setAttribute ("shellPrompt", prompt) ;
        }
        
        String commandList[] = new String[size] ;
        String promptList[] = new String[size] ;
        
        CLIProperty cliProps = new CLIProperty () ;
        cliProps.setSessionId (emsSessionID) ;
        
        // The same prompt is also placed in the properties table passed to the server, so the CLI
        // send sees it as well as the Device attribute.
        Hashtable devProps = devInfo.getProperties () ;
        if ((prompt != null) && (!prompt.equals (""))) {
            devProps.put ("shellPrompt", prompt) ;
        }
        cliProps.setProperties (devProps) ;
        cliProps.setTargetHost (devInfo.getDeviceName()) ;
        
        for (int ii=0 ; ii < size ; ii++) {
            BaseElement element = reqAttrs[ii] ;
            // The command is identifier followed directly by cmdArgs, with no separator, so
            // cmdArgs must carry its own leading space if one is needed. If only one of them is
            // present, that one is sent alone.
            if(element.hasAttribute("identifier") && element.hasAttribute("cmdArgs"))
                commandList[ii] = new StringBuffer().append(element.getAttribute ("identifier")).append(element.getAttribute ("cmdArgs")).toString();
            else if(element.hasAttribute("identifier"))
                commandList[ii] = element.getAttribute ("identifier");
            else if(element.hasAttribute("cmdArgs"))
                commandList[ii] = element.getAttribute ("cmdArgs");     
            
            // An attribute's own value is the prompt that ends its reply; otherwise the device
            // shell prompt is used.
            if(element.hasAttribute("value"))
                promptList[ii] = element.getAttribute ("value");
            else if ((devInfo.hasAttribute("shellPrompt"))) 
                promptList[ii] = devInfo.getAttribute("shellPrompt");
        }
        cliProps.setCommandList (commandList) ;
        cliProps.setPromptList (promptList) ;
        mser = ms.syncSend (cliProps) ;
        
        if (mser != null && mser.getResult() != null) {
        
            // Both tables are keyed by the command's Integer position in commandList. The error
            // table holds a numeric status string for each key, which is parsed into the result
            // status.
            Hashtable errorTable = (Hashtable) mser.getErrObject();
            
            Hashtable results = (Hashtable)mser.getResult();
            Enumeration keys = results.keys();
            
            while(keys.hasMoreElements()) {
                
                Integer key = (Integer)keys.nextElement();
                String vValue = (String)results.get(key);
                String errorValue = (String)errorTable.get (key);
                // key + startIndex turns the batch position into the slot in the caller's full
                // result array.
                allResults[key.intValue()+startIndex] = new AttributeResult (reqAttrs[key.intValue()].getIdentifier() , Integer.parseInt(errorValue) , vValue);
            }
            if (ConfigLogger.DEBUG) {
                // Only non-null slots are logged, since commands the server did not answer leave
                // their slots empty here.
                for (int jj=0 ; jj < reqAttrs.length ; jj++) {
                    if(allResults[jj+startIndex] != null)
                        ConfigLogger.CONFIGOUT.log (I18NUtil.getString ("Device: ") + devInfo.getDeviceName() + I18NUtil.getString (" Attribute: ") + allResults[jj+startIndex].getIdentifier() + I18NUtil.getString (" Message: ") + allResults[jj+startIndex].getMessage () , 1) ;
                }
            }
        } else {
            // A null event means nothing came back, so the message is a timeout; otherwise the
            // server's error string is used for every open slot.
            fillResultString(allResults,mser == null ? "Request timed out" : mser.getErrString(),endIndex,startIndex,reqAttrs,devInfo.getDeviceName());
        }
        
    }
    
    
    /**
     * Reads the current configuration by running each attribute's command and storing the reply as
     * the attribute's value. The attributes returned are deep copies, so the caller's reqAttrs
     * stay unchanged. If the provider configuration names an UPLOAD class for telnet, that class
     * is loaded by reflection and does the whole upload instead, and any failure there is rethrown
     * as a ConfigException.
     */
    public Attribute[] getCurrentConfiguration (Device devInfo , Attribute[] reqAttrs) throws ConfigException {
        String customClass = ConfigUtil.getConfigProvider().getValue("telnet", "UPLOAD");
        if(customClass != null) {
            try {
                ConfigurationUpload cu = (ConfigurationUpload) Class.forName(customClass).newInstance();
                return cu.uploadConfiguration(configTask);
            }catch(Exception e) {
                throw new ConfigException(e.getMessage());                   
            }
        }
        
        if ((reqAttrs == null) || (reqAttrs.length == 0)) {
            throw new ConfigException (I18NUtil.getString ("No Attributes defined for Uploading Configuration")) ;
        }
        
        int size = reqAttrs.length ;
        Attribute[] tempAttrs = new Attribute[size] ;
        
        try {
            // clone the reqAttrs so that they are not modified
            for (int ii=0 ; ii < size ; ii++) {
                Element ele = reqAttrs[ii].getElement () ;
                // The DOM element is deep-cloned, so setResult writes its values into the copies
                // only.
                tempAttrs[ii] = new Attribute((Element) ele.cloneNode (true)) ;
            } 
        } catch (Exception exp) {
            if (ConfigLogger.DEBUG) {
                exp.printStackTrace () ;
            }
            throw new ConfigException (exp.toString()) ;
        }
        
        ManagementServer ms = ManagementServer.getInstance () ;
        
        CLIProperty cliProperty = new CLIProperty () ;
        
        // Unlike configure, this uses one CLIProperty for session setup, the enable step and the
        // upload commands, and sets the target port explicitly.
        if(devInfo.hasAttribute("CUSTOM_PROTOCOL"))
            cliProperty.setUserProperty("CUSTOM_PROTOCOL",devInfo.getAttribute("CUSTOM_PROTOCOL"));
        
        cliProperty.setProperties (devInfo.getProperties ()) ;
        cliProperty.setTargetHost (devInfo.getDeviceName()) ;
        cliProperty.setTargetPort (devInfo.getPort()) ;
        
        Properties pp = new Properties () ;
        
        String password1 = devInfo.getAttribute("enablePassword");
        pp.setProperty ("Password:" , password1 + "\r") ;
        cliProperty.setPromptAction (pp) ;
        
        // Get the session based on the SessionMaintenance Criteria
        SessionMaintainer sm = SessionMaintainer.getInstance () ;
        
        String sessionID ;
        String sessionKey = userName + "@" + devInfo.getDeviceName () +"@" + devInfo.getPort () ;
        
        // Session setup follows the same shared-map rules as configure. Without session
        // maintenance, a new session is opened each time rather than reused from the Device, and a
        // failure throws instead of filling results.
        if (sm.isSessionMaintained (userName)) {
            // Get the sessionID associated with the UserName-DeviceName pair from the Static Map
            synchronized (ConfigProvider.deviceSessionMap) {
                if (!ConfigProvider.deviceSessionMap.containsKey (sessionKey)) {
                    sessionID = ms.establishSession (cliProperty) ;
                    if (sessionID == null) {
                        // Session establishment failed. Terminate the methodCall
                        throw new ConfigException(I18NUtil.getString("Could not establish Session")) ;
                    }
                    ConfigProvider.deviceSessionMap.put (sessionKey , sessionID) ;
                } else {
                    sessionID = (String) ConfigProvider.deviceSessionMap.get (sessionKey) ;
                }
            }
        } else { 
            sessionID = ms.establishSession (cliProperty) ;
            if (sessionID == null) {
                // Session establishment failed. Terminate the methodCall
                throw new ConfigException(I18NUtil.getString("Could not establish Session")) ;
            }
        }
        cliProperty.setSessionId (sessionID) ;
        
        
        // Administrative login
        String[] commandList = new String[]{"enable"} ;
        String[] promptList = new String[]{devInfo.getAttribute("enablePrompt")} ;
        
        cliProperty.setCommandList (commandList) ;
        cliProperty.setPromptList (promptList) ;
        
        // The enable exchange runs on the new or shared session before the upload commands; its
        // result is not inspected.
        ms.syncSend (cliProperty) ;
        String prompt = devInfo.getAttribute ("enablePrompt") ;
        if ((prompt != null) && (!prompt.equals (""))) {
            devInfo.setAttribute ("shellPrompt", prompt) ;
        }
        
        Vector inputCommands = new Vector () ;
        Vector inputPrompts = new Vector () ;
        
        // Flattens the attributes into one ordered command list: each type-1 attribute adds one
        // entry, and each group adds one entry per member, one level deep. setResult depends on
        // this exact order to match replies back to attributes.
        for (int ii=0 ; ii < size ; ii++) {
            int type = tempAttrs[ii].getAttributeType() ;
            if (type == 1) {
                if(tempAttrs[ii].hasAttribute("identifier") && tempAttrs[ii].hasAttribute("cmdArgs"))
                    inputCommands.addElement(new StringBuffer().append(tempAttrs[ii].getAttribute ("identifier")).append(tempAttrs[ii].getAttribute ("cmdArgs")).toString());
                else if(tempAttrs[ii].hasAttribute("identifier"))
                    inputCommands.addElement((tempAttrs[ii]).getAttribute ("identifier"));
                else if(tempAttrs[ii].hasAttribute("cmdArgs"))
                    inputCommands.addElement((tempAttrs[ii]).getAttribute ("cmdArgs"));
                
                if (tempAttrs[ii].hasAttribute("value"))
                    inputPrompts.addElement ((tempAttrs[ii]).getAttribute ("value")) ;
                else if ((devInfo.hasAttribute("shellPrompt")))
                    inputPrompts.addElement (devInfo.getAttribute("shellPrompt")) ;
                else
                    inputPrompts.addElement (null) ;
            } else if (type == 3) {
                Attribute[] groupAttrs = tempAttrs[ii].getAttributeList() ;
                if ((groupAttrs != null) && (groupAttrs.length != 0)) {
                    for (int jj=0 ; jj < groupAttrs.length ; jj++) {
                        if(groupAttrs[jj].hasAttribute("cmdArgs") && groupAttrs[jj].hasAttribute("identifier"))
                            inputCommands.addElement(new StringBuffer().append(groupAttrs[jj].getAttribute ("identifier")).append(groupAttrs[jj].getAttribute ("cmdArgs")).toString());
                        else if(groupAttrs[jj].hasAttribute("cmdArgs"))
                            inputCommands.addElement((groupAttrs[jj]).getAttribute ("cmdArgs"));
                        else if(groupAttrs[jj].hasAttribute("identifier"))
                            inputCommands.addElement((groupAttrs[jj]).getAttribute ("identifier"));
                        
                        if (groupAttrs[jj].hasAttribute("value"))
                            inputPrompts.addElement ((groupAttrs[jj]).getAttribute ("value")) ;
                        else if ((devInfo.hasAttribute("shellPrompt"))) 
                            inputPrompts.addElement (devInfo.getAttribute("shellPrompt")) ;
                        else
                            inputPrompts.addElement (null) ;
                    }
                }
            }
        }
        if (inputCommands.size () == 0) {
            // A session missing from the shared map was opened just for this call, so it is closed
            // before throwing. Shared sessions stay open for reuse.
            if (!ConfigProvider.deviceSessionMap.containsKey (sessionKey)) {
                ms.terminateSession (sessionID) ;
            }
            throw new ConfigException (I18NUtil.getString ("No Attributes defined for Uploading Configuration")) ;
        }
        // Vectors are copied into arrays of equal length, so command i and prompt i always travel
        // together.
        String[] inputCLIs = new String[inputCommands.size ()] ;
        String[] inputPromptList = new String[inputPrompts.size ()] ;
        
        for (int ii=0 ; ii < inputCommands.size () ; ii++) {
            inputCLIs[ii] = (String) inputCommands.elementAt (ii) ;
            inputPromptList[ii] = (String) inputPrompts.elementAt (ii) ;
        }
        
        cliProperty.setCommandList (inputCLIs) ;
        cliProperty.setPromptList (inputPromptList) ;
        
        Hashtable devProps = devInfo.getProperties ();
        if ((prompt != null) && (!prompt.equals (""))) {
            devProps.put ("shellPrompt", prompt) ;
        }
        
        cliProperty.setProperties (devProps);
        
        ManagementServerResultEvent mser = ms.syncSend (cliProperty) ;
        
        // The same rule as above: a session not held in the shared map is closed as soon as the
        // upload send returns.
        if(!ConfigProvider.deviceSessionMap.containsKey (sessionKey)) {
            ms.terminateSession (sessionID) ;
        }
        if (mser == null) {
            throw new ConfigException (I18NUtil.getString ("Configuration Upload failed for ") + devInfo.getDeviceName() + I18NUtil.getString ( " ( ManagementServer Result Event is null )")) ;
        }
        
        Hashtable returnVal = (Hashtable) mser.getResult () ;
        
        if (returnVal == null) {
            throw new ConfigException (I18NUtil.getString ("Configuration Upload failed for ") + devInfo.getDeviceName()+" ( " + mser.getErrString() +" )") ;
        }
        
        Vector results = new Vector () ;
        // Every command starts with "No Response Received"; replies then overwrite their own
        // positions, so commands that get no reply keep this text.
        for (int ii=0 ; ii < inputCommands.size () ; ii++) {
            results.add (ii , "No Response Received") ;
        }
        
        Enumeration keys = returnVal.keys () ;
        while (keys.hasMoreElements ()) {
            Integer indexVal = (Integer) keys.nextElement () ;
            String value = (String) returnVal.get (indexVal) ;
            // The Integer key is auto-unboxed to the list index.
            results.set (indexVal , value) ;
        }
        return setResult (tempAttrs , results , 0) ;
    }
    
    
    /**
     * Walks the attributes in the same order used for flattening, giving each type-1 attribute the
     * next reply. For a group, it recurses with the current index and then moves past one reply
     * per member. Example: [cli, group of 2, cli] takes reply 0, replies 1 and 2 for the group,
     * then reply 3. The index changed inside the recursive call is not returned, so the skip after
     * a group is based on the member count alone.
     */
    private Attribute[] setResult (Attribute[] attrs, Vector results , int index) {
        for (int ii=0 ; ii < attrs.length ; ii++) {
            
            if (attrs[ii].getAttributeType() == 1) {
                attrs[ii].setAttribute ("value" , (String) results.elementAt (index)) ;
                index++ ;
            }
            if (attrs[ii].getAttributeType() == 3) {
                
                Attribute[] groupAttr = attrs[ii].getAttributeList();
                if((groupAttr != null) && (groupAttr.length != 0)){
                    setResult(groupAttr , results , index);
                    index = index + groupAttr.length ;
                }
            }
        }
        return attrs;
    }
}
