package com.adventnet.management.xml;

import com.adventnet.management.Property;
import com.adventnet.management.mstransport.MsPDU;

import java.util.Properties;

/**
 * Sends an exception raised on the server to the client that made the request, as an
 * ExceptionDescriptor event result.
 */
public class MsException {

    private String requestType;
    private String entityName;
    private String method;

    public MsException(String aRequestType, String aEntityName, String aMethod, int aMo) {
        requestType = aRequestType;
        entityName = aEntityName;
        method = aMethod;
    }

    /**
     * props holds Name, StackTrace and Message. The client session is the prop's MSSessionId user
     * property and the request id is the prop's.
     */
    public void sendExceptionResult(Property prop, Properties props) {
        MsResultArgs args = new MsResultArgs();
        args.resultDescriptor = "ExceptionDescriptor";
        args.resultType = 2;
        args.eventSubType = -1;
        args.prop = new Properties[]{props};
        args.protocol = new String[]{requestType+":"+entityName+":"+method};
        args.sessionId = prop.getUserProperty(MSXmlProcessor.MS_SESSION_ID);
        args.mcReqID = Integer.toString(prop.getRequestID());
        args.respType = MsPDU.OP_ASYNC;
        MsUtils.sendMSResult(args);
    }
}
