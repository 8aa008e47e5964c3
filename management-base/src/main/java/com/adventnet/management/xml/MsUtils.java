/*
 * Builds an XML document describing one management result and sends it, packed into an MsPDU, to
 * the socket session named by a session id. sendMSResult takes every input from an MsResultArgs,
 * makes a root element named by the result descriptor, and adds one attributeDescriptors block per
 * entry; what goes in each block depends on resultType, and for events on eventSubType. The
 * finished document becomes a string and then bytes, is wrapped with the response type and request
 * id, and is written to the session. getSessionHostPortId builds a device:host:port key from a
 * property's target host and port. msSendException turns an exception into name, stack-trace and
 * message properties for MsException. A static debug flag set through setDebug gates the trace
 * logging in every branch.
 */
package com.adventnet.management.xml;

import com.adventnet.management.Property;
import com.adventnet.management.mstransport.MainSocketSession;
import com.adventnet.management.mstransport.MsPDU;
import com.adventnet.management.util.MSLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MsUtils {


    /**
     * Shared by all callers in the JVM; it only switches the MSOUT trace messages on or off and
     * never changes the XML that is built.
     */
    private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }


    //to send the MS result only to a particular session.
    public static void sendMSResult(MsResultArgs args) throws RuntimeException {
        // The argument bundle is copied into locals here, but the branches below also read further
        // fields such as resultType, table and colCntVal straight from args.
        Properties[] prop = args.prop;
        Values[][] values = args.values;
        String[] protocol = args.protocol;
        String sessionId = args.sessionId;
        String mcReqID = args.mcReqID;
        int respType = args.respType;
        String resultDescriptor = args.resultDescriptor;



        Node attribute = null;
        Node myRoot = null;
        Document doc = null;
        int len = 0;

        try 
        {
            // Each call builds its own empty DOM document, so no nodes are shared between calls.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();   //creating an empty document
        }
        catch(Exception e)	
        {
            MSLogger.MSERR.fail(" MsUtils : Exception in constructing xml document : sendMSResult "+e,e);
        }

        // The root tag is not fixed: it is whatever resultDescriptor holds, and every entry below
        // hangs under it.
        myRoot = doc.createElement(resultDescriptor);  	//creating the root element
        doc.appendChild(myRoot);

        // table (1) and vector (4) results may come without properties
        if( prop != null)
            len = prop.length;
        else
            if(args.resultType != 1 &&  args.resultType != 4)
                if(values == null) {
                    // Reached only when prop is null, the type is neither table nor vector, and
                    // values is null as well; nothing is built or sent.
                    MSLogger.MSERR.log(" MsUtils : Result  Has  NULL Properties ",1);
                    return;
                } else {
                }
            else
                len = 1;

        // When values is present its length replaces the count taken from prop. For example, two
        // properties and three value rows give three entries, and a table result with both arrays
        // null gives one.
        if(values != null)
            len = values.length;
        // Each pass emits one attributeDescriptors element, and protocol[index] is read on every
        // pass, so protocol needs at least len entries.
        for(int index = 0;index< len;index++)
        {
            attribute = doc.createElement("attributeDescriptors"); 
            myRoot.appendChild(attribute);

            Element prot = doc.createElement("protocolMap");      //element protocolMap
            attribute.appendChild(prot);
            prot.setAttribute("name",protocol[index]);

            Element mcRequestId = doc.createElement("mcReqIDMap");                 //element specific to each Result
            attribute.appendChild(mcRequestId);
            // The same request id is stamped on every entry; it is also parsed as an int for the
            // PDU header at the end.
            mcRequestId.setAttribute("mcReqID", mcReqID);

            // Type 3 needs values[index][0].object to hold a DOM Document. importNode deep-copies
            // its root element, because DOM does not allow a node from another document to be
            // appended directly.
            if(args.resultType == 3)
            {
                    if (DEBUG) {
                        MSLogger.MSOUT.log("MsUtils : SENT XML_RESULT To MC SessionId:"+sessionId,4);
                    }
                Node result = doc.createElement("XmlResult");
                attribute.appendChild(result);
                result.appendChild(doc.importNode(((Document)values[index][0].object).getDocumentElement(),true));
            }
            else if(args.resultType == 0)
            {
                    if (DEBUG) {
                        MSLogger.MSOUT.log("MsUtils : SENT OBJECT_ARRAY_RESULT To MCSessionId:"+sessionId,4);
                    }
                // Type 0 turns each Values in this row into an element named Value through
                // XmlParseUtil.
                Element[] resultValue = XmlParseUtil.createNodeFromValuesArray(doc,values[index],"Value");
                Element result=null;
                // The wrapper tag depends on the count: zero or one element gives ResultValue, and
                // two or more give ResultValueArray. For example, three values produce
                // ResultValueArray with length="3".
                if(resultValue.length ==1 || resultValue.length ==0 )
                {
                    result = doc.createElement("ResultValue");
                    result.setAttribute("length",Integer.toString(resultValue.length));
                }
                else if(resultValue.length >1)
                {
                    result = doc.createElement("ResultValueArray");
                    result.setAttribute("length",Integer.toString(resultValue.length));
                }
                else
                {
                    MSLogger.MSERR.log("MsUtils : Invalid SIMPLE_RESULT in MsUtils",1);
                    return;
                }


                attribute.appendChild(result);
                for(int i=0;i<resultValue.length;i++)
                       result.appendChild(resultValue[i]);
            }
            else if(args.resultType == 2)
            {
                if(DEBUG)
                    MSLogger.MSOUT.log("MsUtils : SENT EVENT To MC SessionId:"+sessionId,4);
                // For events, the session event string is added as a sessionMap element only when
                // it is set. The event's properties then follow as an attribute node.
                if(args.sessionEvent != null)
                {
                    Element sessionMap = doc.createElement("sessionMap");
                    attribute.appendChild(sessionMap);
                    sessionMap.setAttribute("sessionMap",args.sessionEvent); 
                }
                // prop[index] is read unconditionally for events, so event results need a
                // properties entry per iteration.
                attribute.appendChild(XmlParseUtil.createNodeFromPropertiesWithKey(doc, prop[index], "attribute"));
                // Event sub-type 0 builds the same ResultValue or ResultValueArray wrapper as
                // result type 0.
                if(args.eventSubType == 0)
                {
                    if (DEBUG) {
                        MSLogger.MSOUT.log("MsUtils : SENT OBJECT_ARRAY_RESULT To MCSessionId:"+sessionId,4);
                    }
                    Element[] resultValue = XmlParseUtil.createNodeFromValuesArray(doc,values[index],"Value");
                    Element result=null;
                    if(resultValue.length ==1 || resultValue.length ==0 )
                    {
                        result = doc.createElement("ResultValue");
                        result.setAttribute("length",Integer.toString(resultValue.length));
                    }
                    else if(resultValue.length >1)
                    {
                        result = doc.createElement("ResultValueArray");
                        result.setAttribute("length",Integer.toString(resultValue.length));
                    }
                    else
                    {
                        MSLogger.MSERR.log("MsUtils : Invalid SIMPLE_RESULT in MsUtils",1);
                        return;
                    }


                    attribute.appendChild(result);
                    for(int i=0;i<resultValue.length;i++)
                        result.appendChild(resultValue[i]);

                } 
                else if(args.eventSubType == 1)
                {
                    if(DEBUG)
                        MSLogger.MSOUT.log("MsUtils : SENT TABLE_RESULT To MC SessionId:"+sessionId,4);
                    // Event sub-type 1 builds the same ResultTable layout as result type 1.
                    int colCntVal = args.colCntVal;
                    int rowCntVal = args.rowCntVal;
                    int firstRowCntVal = args.firstRowCntVal;
                    int lastRowCntVal = args.lastRowCntVal;
                    String[] columns = args.columns; 
                    Object[][] table = args.table;
                    int isEndOfTable = args.isEndOfTable;

                    Element resultTable = doc.createElement("ResultTable");
                    attribute.appendChild(resultTable);
                    resultTable.setAttribute("firstRowCntVal",Integer.toString(firstRowCntVal));
                    resultTable.setAttribute("lastRowCntVal",Integer.toString(lastRowCntVal));
                    resultTable.setAttribute("isEndOfTable",Integer.toString(isEndOfTable));

                    if(firstRowCntVal!= -1 && lastRowCntVal != -1 )
                        for(int i=0;i< lastRowCntVal - firstRowCntVal+ 1;i++)
                        {
                            Element tableElement = doc.createElement("TableEntry");
                            tableElement.setAttribute("rows",Integer.toString(lastRowCntVal - firstRowCntVal+ 1));
                            tableElement.setAttribute("columns",Integer.toString(colCntVal));
                            for(int j=0;j<colCntVal;j++)
                            {
                                Node eachRow = null;
                                if(table[i][j] instanceof Number)
                                    eachRow = doc.createElement("ValueInt");
                                else
                                    eachRow = doc.createElement("Value");
                                // A null cell is replaced by an empty string in the caller's own
                                // table array, so args.table is changed in place. The element
                                // still gets an empty text node rather than failing on toString.
                                if(table[i][j] == null)
                                    table[i][j]="";
                                eachRow.appendChild(doc.createTextNode(table[i][j].toString()));
                                tableElement.appendChild(eachRow);
                            }
                            resultTable.appendChild(tableElement);
                        }

                }
                else if(args.eventSubType == 4)
                {
                    if(DEBUG)
                        MSLogger.MSOUT.log("MsUtils : SENT VECTOR_RESULT To MC SessionId:"+sessionId,4);
                    int length = args.length;
                    // When the vector is empty, an empty VectorArray is added and break leaves the
                    // per-entry loop. Any later entries are skipped and the document goes straight
                    // to sending.
                    if(length == 0)
                    {
                        attribute.appendChild(doc.createElement("VectorArray"));
                        break;
                    }
                    int colCntVal = args.colCntVal;
                    int rowCntVal = args.rowCntVal;
                    int firstRowCntVal = args.firstRowCntVal;
                    int lastRowCntVal = args.lastRowCntVal;
                    String[] columns = args.columns; 
                    Object[][] table = args.table;
                    int isEndOfTable = args.isEndOfTable;

                    Node vectorArray = doc.createElement("VectorArray");
                    attribute.appendChild(vectorArray);

                    // Vector rows run from 0 to rowCntVal - 1 with no first or last bounds. Each
                    // TableEntry carries only a columns attribute.
                    for(int i=0;i< rowCntVal;i++)
                    {
                        Element tableElement = doc.createElement("TableEntry");
                        tableElement.setAttribute("columns",Integer.toString(colCntVal));
                        for(int j=0;j<colCntVal;j++)
                        {
                            Node eachRow = null;
                            if(table[i][j] instanceof Number)
                                eachRow = doc.createElement("ValueInt");
                            else
                                eachRow = doc.createElement("Value");
                            eachRow.appendChild(doc.createTextNode(table[i][j].toString()));
                            tableElement.appendChild(eachRow);
                        }
                        vectorArray.appendChild(tableElement);
                    }   
                }
            }
            else if(args.resultType == 1)
            {
                if(DEBUG)
                    MSLogger.MSOUT.log("MsUtils : SENT TABLE_RESULT To MC SessionId:"+sessionId,4);
                // The table branch takes its shape entirely from args; the colCntVal cells of each
                // row are read from table[i].
                int colCntVal = args.colCntVal;
                int rowCntVal = args.rowCntVal;
                int firstRowCntVal = args.firstRowCntVal;
                int lastRowCntVal = args.lastRowCntVal;
                String[] columns = args.columns; 
                Object[][] table = args.table;
                int isEndOfTable = args.isEndOfTable;

                Element resultTable = doc.createElement("ResultTable");
                attribute.appendChild(resultTable);
                resultTable.setAttribute("firstRowCntVal",Integer.toString(firstRowCntVal));
                resultTable.setAttribute("lastRowCntVal",Integer.toString(lastRowCntVal));
                resultTable.setAttribute("isEndOfTable",Integer.toString(isEndOfTable));

                // Rows are written only when both bounds differ from -1. The row count is last -
                // first + 1, read from table starting at index 0. For example, first 5 and last 9
                // give five TableEntry elements from table[0] to table[4], each marked rows="5".
                if(firstRowCntVal!= -1 && lastRowCntVal != -1 )
                    for(int i=0;i< lastRowCntVal - firstRowCntVal+ 1;i++)
                    {
                        Element tableElement = doc.createElement("TableEntry");
                        tableElement.setAttribute("rows",Integer.toString(lastRowCntVal - firstRowCntVal+ 1));
                        tableElement.setAttribute("columns",Integer.toString(colCntVal));
                        for(int j=0;j<colCntVal;j++)
                        {
                            Node eachRow = null;
                            // Number cells are tagged ValueInt and all other cells Value. A null
                            // cell fails the instanceof test, so it becomes Value before being
                            // blanked below.
                            if(table[i][j] instanceof Number)
                                eachRow = doc.createElement("ValueInt");
                            else
                                eachRow = doc.createElement("Value");
                            if(table[i][j] == null)
                                table[i][j]="";
                            eachRow.appendChild(doc.createTextNode(table[i][j].toString()));
                            tableElement.appendChild(eachRow);
                        }
                        resultTable.appendChild(tableElement);
                    }

            }
            else if(args.resultType == 4)
            {
                if(DEBUG)
                    MSLogger.MSOUT.log("MsUtils : SENT VECTOR_RESULT To MC SessionId:"+sessionId,4);
                // The vector branch mirrors event sub-type 4. A length of 0 adds an empty
                // VectorArray and ends the entry loop.
                int length = args.length;
                if(length ==0)
                {
                    attribute.appendChild(doc.createElement("VectorArray"));
                    break;
                }
                int colCntVal = args.colCntVal;
                int rowCntVal = args.rowCntVal;
                int firstRowCntVal = args.firstRowCntVal;
                int lastRowCntVal = args.lastRowCntVal;
                String[] columns = args.columns; 
                Object[][] table = args.table;
                int isEndOfTable = args.isEndOfTable;

                Node vectorArray = doc.createElement("VectorArray");
                attribute.appendChild(vectorArray);

                for(int i=0;i< rowCntVal;i++)
                {
                    Element tableElement = doc.createElement("TableEntry");
                    tableElement.setAttribute("columns",Integer.toString(colCntVal));
                    for(int j=0;j<colCntVal;j++)
                    {
                        Node eachRow = null;
                        if(table[i][j] instanceof Number)
                            eachRow = doc.createElement("ValueInt");
                        else
                            eachRow = doc.createElement("Value");
                        eachRow.appendChild(doc.createTextNode(table[i][j].toString()));
                        tableElement.appendChild(eachRow);
                    }
                    vectorArray.appendChild(tableElement);
                }   
            }
            else if(args.resultType == 6)
            {
                // Type 6 always reads the Hashtable from values[0][0], whatever the index. Each
                // key becomes an attribute named "index" plus the key, holding String.valueOf of
                // its value. For example, key 7 with value "up" gives index7="up".
                Element hashTable = doc.createElement("java.util.Hashtable");
                attribute.appendChild(hashTable);

                if(args.length == 0)
                    break;

                Hashtable hashValue = (Hashtable)args.values[0][0].object ;
                Enumeration enu = hashValue.keys();
                while(enu.hasMoreElements())
                {
                    Object key = enu.nextElement();
                    String keyName = String.valueOf(key);
                    String entry = String.valueOf(hashValue.get(key));
                    hashTable.setAttribute("index"+keyName,entry);
                }
            }
        }
        // The document is serialized by XmlParseUtil.msXmlTransform. getBytes then encodes it with
        // the platform default charset.
        String xmlResultCompact = XmlParseUtil.msXmlTransform(doc);
        byte[] arr = xmlResultCompact.getBytes();
        XmlParseUtil.dumpBytesinXMLFileForDEBUG(arr,"mstx");

        // The session is looked up only after the XML is built. If no session has this id, the
        // result is dropped without any log entry.
        MainSocketSession mainSessionObj = MainSocketSession.getSessionFromId(sessionId);
        if(mainSessionObj ==  null )
            return;

        // Integer.parseInt throws NumberFormatException for a non-numeric mcReqID. That happens
        // outside the try, so it reaches the caller.
        MsPDU xml = new MsPDU(respType, arr, Integer.parseInt(mcReqID));
        try {
            // A failed send is logged and its stack trace printed, but the exception is not
            // rethrown.
            mainSessionObj.send(MsPDU.serializeMsPDU(xml));
        } catch(Exception e) {
            MSLogger.MSERR.fail("MsUtils : Exception while sending to session",e);
            e.printStackTrace();
        }

    }

    /**
     * Returns "deviceId:host:port" only when both TargetHost and TargetPort are present, otherwise
     * "". For example, device "d1" with host "h" and port 161 gives "d1:h:161".
     */
    public static String getSessionHostPortId(String deviceId,Property source) {
        Hashtable properties = source.getProperties();
        String host = "";
        String port="";
        if(properties.get("TargetHost") != null  && properties.get("TargetPort") != null )
        {
            host = properties.get("TargetHost").toString();
            port = properties.get("TargetPort").toString();
        }
        else
            return "";
        return deviceId+":"+host+":"+port;
    }

    public static void msSendException(Exception ex,String requestType, String entityName, String method, int mo, Property prop) 
    {
        // The stack trace is captured as a string by printing it into a PrintStream that wraps an
        // in-memory byte buffer.
        ByteArrayOutputStream os1 = new ByteArrayOutputStream();
        PrintStream pStream1 = new PrintStream(os1);
        Properties props = new Properties();
        MsException mSException = new MsException(requestType,entityName,method,1);
        Object[] obj= new Object[3];
        ex.printStackTrace(pStream1);
        obj[1]= os1.toString();
        obj[0] =  ex.getClass().getName();
        obj[2] = ex.getMessage(); 
        // A null message becomes the text "NULL" because Properties, being a Hashtable, throws on
        // a null value in put.
        if(obj[2]==null)
            obj[2]="NULL";
        props.put("Name",obj[0]);
        props.put("StackTrace",obj[1]);
        props.put("Message",obj[2]);
        // The three properties Name, StackTrace and Message go to MsException together with the
        // caller's Property, which sends the exception result.
        mSException.sendExceptionResult(prop,props);
    }
}
