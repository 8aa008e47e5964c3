package com.adventnet.management.xml;

import java.util.Properties;

/**
 * Everything MsUtils.sendMSResult needs to write one result to a client session.
 * resultType: 0 object array, 1 table, 2 event, 3 XML document, 4 vector, 6 hashtable;
 * eventSubType (for events): 0 object array, 1 table, 4 vector.
 */
public class MsResultArgs {

    public Properties[] prop;
    public Values[][] values;
    public String[] protocol;
    public String sessionId;
    public String mcReqID;
    public int respType;
    public String resultDescriptor;
    public int resultType;
    public int eventSubType;
    public String sessionEvent;
    public int colCntVal;
    public int rowCntVal;
    public int firstRowCntVal;
    public int lastRowCntVal;
    public String[] columns;
    public Object[][] table;
    public int isEndOfTable;
    public int length;
}
