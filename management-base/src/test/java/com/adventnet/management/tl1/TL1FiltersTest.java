package com.adventnet.management.tl1;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.MSNotification;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.client.xml.MCTableResult;
import com.adventnet.management.tl1.parser.TL1AutonomousFilter;
import com.adventnet.management.tl1.parser.TL1AutonomousMessageParseUtility;
import com.adventnet.management.tl1.parser.TL1ParseUtility;
import com.adventnet.management.tl1.parser.TL1ResponseFilter;
import com.adventnet.management.tl1.parser.TL1ResponseMessageParseUtility;
import com.adventnet.management.tl1.parser.TL1TextBlockParseUtility;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.message.TL1TextBlock;
import com.adventnet.tl1.ne.TL1NetworkElement;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The TL1 filters and parse utilities on replies of the TL1 network element stand-in.
 */
public class TL1FiltersTest
{
    static TL1NetworkElement ne;
    static TL1ProtocolProvider provider;
    static TL1Property p;

    @BeforeAll
    static void start() throws Exception
    {
        ne = new TL1NetworkElement(0);
        ne.start();
        provider = new TL1ProtocolProvider();
        p = TL1ProtocolProviderTest.prop(ne, "RTRV-EQPT", "ALL", "");
        p.setSessionId(provider.establishSession(p));
    }

    @AfterAll
    static void stop() throws Exception
    {
        provider.close();
        ne.stop();
    }

    static TL1ResponseMessage send(String code, String aid, String payload) throws Exception
    {
        p.setCommandCode(code);
        p.setAccessId(aid);
        p.setMessagePayloadBlock(payload);
        p.setRequestID(provider.genReqID());
        return (TL1ResponseMessage) provider.syncSend(p).getResult();
    }

    static Object filter(int resultType, String index, String... identifiers) throws Exception
    {
        TL1Property f = new TL1Property();
        f.setResultType(resultType);
        if (index != null)
        {
            f.setUserProperty("Index", index);
        }
        f.setResponseMessageIdentifiers(identifiers);
        return new TL1ResponseFilter().getFilteredObject(f, send("RTRV-EQPT", "ALL", ""), "localhost");
    }

    static String row(Object o)
    {
        return Arrays.asList((Object[]) o).toString();
    }

    @Test
    void responseFilters() throws Exception
    {
        TL1ResponseMessage m = send("RTRV-EQPT", "ALL", "");
        assertEquals(m.toString(), new TL1DefaultFilter().getFilteredObject(p, m, null));

        Object[] ids = (Object[]) filter(Property.RESULT_STRING, null, "ParseType=response.header.sid",
            "ParseType=response.responseid.ctag", "ParseType=response.responseid.completioncode");
        assertEquals("[NE1, " + p.getRequestID() + ", COMPLD]", row(ids));

        Object[] text = (Object[]) filter(Property.RESULT_STRING, null, "ParseType=response.textblock");
        assertEquals(m.getTextBlock().toString(), text[0]);
        assertTrue(text[0].toString().endsWith("\"SLOT-3\""));

        // the lines have 2, 2 and 1 ':'-groups
        MCTableResult table = (MCTableResult) filter(Property.RESULT_OBJECT, null, "ParseType=response.textblock");
        assertEquals(2, table.lastRowCntVal);
        assertEquals("[SLOT-1, OC48, IS, 40, 60]", row(table.rowArray[0]));
        assertEquals("[SLOT-3, NULL, NULL, NULL, NULL]", row(table.rowArray[2]));

        Vector byName = (Vector) filter(Property.RESULT_STRING, null,
            "ParameterId=PST:ParameterType=STRING:ParseType=response.textblock.paramblock.param",
            "ParameterId=TYPE:ParameterType=STRING:ParseType=response.textblock.paramblock.param");
        assertEquals("[IS, OC48]", row(byName.elementAt(0)));
        assertEquals("[NULL, NULL]", row(byName.elementAt(2)));

        Object[] instance = (Object[]) filter(Property.RESULT_STRING, "1",
            "ParameterId=TYPE:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance");
        assertEquals("[OC12]", row(instance));

        Vector position = (Vector) filter(Property.RESULT_STRING, null,
            "ParameterId=0:ParameterType=POSITION:ParseType=response.textblock.paramblock.param");
        assertEquals("[SLOT-3]", row(position.elementAt(2)));

        Object[] line = (Object[]) filter(Property.RESULT_STRING, "1", "ParseType=response.textblock.textblockinstance");
        assertEquals("[\"SLOT-2:TYPE=OC12,PST=IS,TEMP=35,TEMPTH=60\"]", row(line));

        // each identifier may name its own Index
        Object[] own = (Object[]) filter(Property.RESULT_STRING, null,
            "ParameterId=TYPE:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=0",
            "ParameterId=TYPE:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance:Index=1");
        assertEquals("[OC48, OC12]", row(own));
    }

    @Test
    void parseUtilities() throws Exception
    {
        TL1ResponseMessage m = send("RTRV-EQPT", "ALL", "");
        String marked = m.toString().replace("\r\n", "\u0000").replace("\n", "<LF>").replace("\u0000", "<CR>\n<LF>");
        TL1ResponseMessage back = TL1ParseUtility.convertResponse(new ManagementServerResultEvent(1, marked));
        assertEquals(m.toString(), back.toString());
        assertEquals(m.toString(), TL1ParseUtility.convertResponse((Object) m.toString()).toString());
        assertNull(TL1ParseUtility.convertResponse((Object) "not TL1"));

        String[] header = TL1ResponseMessageParseUtility.getResponseMessageHeaderItems(back);
        assertEquals("NE1", header[0]);
        assertTrue(header[1].matches("\\d\\d-\\d\\d-\\d\\d") && header[2].matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("[" + p.getRequestID() + ", COMPLD]", row(TL1ResponseMessageParseUtility.getResponseIDItems(back)));
        assertEquals("M  " + p.getRequestID() + " COMPLD", TL1ResponseMessageParseUtility.getResponseID(back));

        TL1TextBlock block = back.getTextBlock();
        assertEquals("\"SLOT-3\"", TL1TextBlockParseUtility.getTextBlockLineAsString(block, 2));
        assertEquals("[SLOT-1, OC48, IS, 40, 60]", row(TL1TextBlockParseUtility.getTextBlockLineAsArray(block, 0)));
        assertEquals("[40, 35, NULL]", row(TL1TextBlockParseUtility.getTextBlockParamAsArray(block, "TEMP", "STRING")));
        Vector v = TL1TextBlockParseUtility.getTextBlockParamsAsVector(block, new String[] {"TYPE", "TEMP"},
            new String[] {"STRING", "STRING"});
        assertEquals("[OC12, 35]", row(v.elementAt(1)));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> TL1TextBlockParseUtility.getTextBlockLineAsString(block, 3));

        // a denial: an unquoted error code line and a comment line
        TL1ResponseMessage deny = send("RTRV-EQPT", "SLOT-9", "");
        assertEquals("DENY", TL1ResponseMessageParseUtility.getResponseCompletionCode(deny));
        Object[][] rows = TL1TextBlockParseUtility.getTextBlockArray(deny.getTextBlock());
        assertEquals(1, rows.length);
        assertEquals("[IIAC]", row(rows[0]));

        // an unquoted line among quoted ones keeps its own width and adds no column to them
        String mixed = m.toString().replace("   \"SLOT-2", "   IIAC\r\n   \"SLOT-2");
        rows = TL1TextBlockParseUtility.getTextBlockArray(TL1ParseUtility.convertResponse((Object) mixed).getTextBlock());
        assertEquals("[SLOT-1, OC48, IS, 40, 60]", row(rows[0]));
        assertEquals("[IIAC]", row(rows[1]));
        assertEquals("[SLOT-3, NULL, NULL, NULL, NULL]", row(rows[3]));
        // a text block of a comment line alone gives an empty table
        String comment = deny.toString().replace("   IIAC\r\n", "");
        assertEquals(0, TL1TextBlockParseUtility.getTextBlockArray(TL1ParseUtility.convertResponse((Object) comment).getTextBlock()).length);
    }

    @Test
    void autonomousFilterAndUtilities() throws Exception
    {
        Vector notes = new Vector();
        provider.addMSNotifyListener(notes::addElement);
        provider.registerForNotification(p);
        send("ED-EQPT", "SLOT-2", "PST=OOS");
        TL1ProtocolProviderTest.waitFor(() -> notes.size() == 1);
        TL1AutonomousMessage alarm = (TL1AutonomousMessage) ((MSNotification) notes.elementAt(0)).notifResult;
        send("ED-EQPT", "SLOT-2", "PST=IS");

        assertEquals("NE1", TL1AutonomousMessageParseUtility.getMessageSourceID(alarm));
        assertEquals("NE1", TL1AutonomousMessageParseUtility.getMessageHeaderProperties(alarm).getProperty("SourceId"));
        java.util.Properties id = TL1AutonomousMessageParseUtility.getMessageAutoIDProperties(alarm);
        assertEquals("**", id.getProperty("AlarmCode"));
        assertEquals("REPT ALM EQPT", id.getProperty("OutputCode"));
        assertEquals(id.getProperty("ATag"), TL1AutonomousMessageParseUtility.getMessageAutoIdATag(alarm));
        assertTrue(TL1AutonomousMessageParseUtility.getMessageAutoIDString(alarm).startsWith("** "));

        TL1Event event = (TL1Event) new TL1EventFilter().filterEvent(alarm);
        assertEquals(alarm.toString(), TL1ParseUtility.convertNotification(event).toString());
        TL1Property f = new TL1Property();
        f.setResultType(Property.RESULT_OBJECT);
        f.setUserProperty("ColumnNames", "AID,TYPE,NTFCNCDE,CONDTYPE,SRVEFF,DATE,TIME,DESC");
        TL1Event out = (TL1Event) new TL1AutonomousFilter().getFilteredObject(f, event, "localhost");
        assertEquals("AID,TYPE,NTFCNCDE,CONDTYPE,SRVEFF,DATE,TIME,DESC", out.getUserProperties().get("ColumnNames"));
        Object[] r = ((MCTableResult) out.getObject()).rowArray[0];
        assertEquals("[SLOT-2, EQPT, MJ, OOS, SA]", Arrays.asList(r).subList(0, 5).toString());
        assertEquals("Out of service", r[7]);
        f.setResultType(Property.RESULT_STRING);
        out = (TL1Event) new TL1AutonomousFilter().getFilteredObject(f, event, "localhost");
        assertEquals(alarm.getTextBlock().toString(), out.getObject());
    }
}
