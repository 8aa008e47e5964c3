package com.adventnet.management.xml;

import java.util.Properties;

/**
 * One event entry read back from a server message: the message's root element name, the event
 * class name, the request id, the session notice ("up"/"down", or null), the event properties
 * and the object the event carries.
 */
public class ProtocolPropertiesMap {

    public String root;
    public String msProtocol;
    public String mcReqID;
    public String msSesReq;
    public Properties msProps;
    public Object msObject;
}
