/*
 * Runs a MainSocketSession on the server side of a loopback socket, with a TcpSessionTransportImpl
 * as the client. A reader thread queues every PDU the server sends, and a pinger sends keep-alives
 * every 50 ms. MainSocketSession.keepalive_window_size and the received queue are static, so they
 * are shared by every session and every test. The window is put back after all tests. Later tests
 * send results with MsUtils.sendMSResult or msSendException, read the PDU from the socket, and
 * pass its data to MCResponseHandler, recording what it hands to the client.
 */
package com.adventnet.management.mstransport;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.Event;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.ProtocolListener;
import com.adventnet.management.client.ClientEvent;
import com.adventnet.management.client.MCServerException;
import com.adventnet.management.client.ManagementClient;
import com.adventnet.management.client.xml.MCResponseHandler;
import com.adventnet.management.client.xml.MCTableResult;
import com.adventnet.management.client.xml.MCXmlProcessor;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.management.transport.TcpSessionTransportImpl;
import com.adventnet.management.xml.MSXmlProcessor;
import com.adventnet.management.xml.MsResultArgs;
import com.adventnet.management.xml.MsUtils;
import com.adventnet.management.xml.Values;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * A MainSocketSession serving a client over a socket on 127.0.0.1; the client reads the PDUs and
 * hands them to MCResponseHandler.
 */
class MsTransportTest {

    static ServerSocket server;
    static int savedWindow;
    /**
     * Every session registered by connect() adds the PDUs it receives here. Polls therefore take
     * them in the order the clients wrote them.
     */
    static final BlockingQueue<SesssionRecvByteMap> received = new LinkedBlockingQueue<>();

    /** The client end of one served session. */
    static class Conn {
        TcpSessionTransportImpl client = new TcpSessionTransportImpl();
        String id;
        BlockingQueue<MsPDU> pdus = new LinkedBlockingQueue<>();
        /**
         * volatile because the pinger thread reads it while the test thread clears it.
         */
        volatile boolean keepAlive = true;

        void write(int type, String data) throws Exception {
            // Client PDUs always carry request id 0. Only their type and data matter to these
            // tests.
            byte[] b = MsPDU.serializeMsPDU(new MsPDU(type, data.getBytes(), 0));
            client.write(b, b.length);
        }

        MsPDU next() throws Exception {
            MsPDU p = pdus.poll(5, TimeUnit.SECONDS);
            assertNotNull(p, "no PDU from the server");
            return p;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        savedWindow = MainSocketSession.keepalive_window_size;
        // A shorter keep-alive window, so a silent client is cleaned up within the 5 s that
        // assertCleanedUp waits.
        MainSocketSession.keepalive_window_size = 100;
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        MainSocketSession.keepalive_window_size = savedWindow;
    }

    /** Connects a client, serves it, and learns the session id from a first SYNC PDU. */
    static Conn connect() throws Exception {
        Conn c = new Conn();
        // The client connects before accept() is called on the same thread. The backlog holds the
        // connection, so accept() returns at once instead of blocking forever.
        c.client.open(new String[]{"127.0.0.1", Integer.toString(server.getLocalPort())});
        MainSocketSession session = new MainSocketSession(new TcpSessionTransportImpl(server.accept()), "test");
        // The listener is registered before the session thread starts, so the SYNC below cannot be
        // missed.
        session.registerForResponses(received::add);
        new Thread(session).start();
        // Reads until the socket fails, which ends the thread quietly. It is a daemon, so a
        // leftover reader never keeps the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                while(true)
                    c.pdus.add(MsPDU.deSerializeMsPDU(c.client.read()));
            } catch(Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Sends a keep-alive every 50 ms until keepAlive is cleared or a write fails.
        Thread pinger = new Thread(() -> {
            try {
                while(c.keepAlive) {
                    c.write(MsPDU.OP_KEEP_ALIVE, "");
                    Thread.sleep(50);
                }
            } catch(Exception e) {
            }
        });
        pinger.setDaemon(true);
        pinger.start();
        c.write(MsPDU.OP_SYNC, "hello");
        // The session id is assigned by the server. The only way the client learns it is from the
        // sessionIdStr of the first message it sends.
        SesssionRecvByteMap m = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(m);
        assertEquals("hello", new String(m.recvBytes));
        c.id = m.sessionIdStr;
        return c;
    }

    static void assertCleanedUp(String id) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), for the session to leave
        // MainSocketSession's table. It then checks that MSXmlProcessor's record is gone as well.
        for(int i = 0; i < 100 && MainSocketSession.getSessionFromId(id) != null; i++)
            Thread.sleep(50);
        assertNull(MainSocketSession.getSessionFromId(id));
        assertFalse(MSXmlProcessor.isSessionOpen(id));
    }

    @Test
    void sessionServesOneClient() throws Exception {
        Conn c = connect();
        assertNotNull(MainSocketSession.getSessionFromId(c.id));
        assertTrue(MSXmlProcessor.isSessionOpen(c.id));
        c.write(MsPDU.OP_ASYNC, "async");
        SesssionRecvByteMap m = received.poll(5, TimeUnit.SECONDS);
        assertEquals(MsPDU.OP_ASYNC, m.respType);
        assertEquals(c.id, m.sessionIdStr);
        assertEquals("async", new String(m.recvBytes));

        MainSocketSession session = MainSocketSession.getSessionFromId(c.id);
        // Three sends with request ids 1 to 3 must arrive in that order, each with its own id and
        // data.
        for(int i = 1; i <= 3; i++)
            session.send(MsPDU.serializeMsPDU(new MsPDU(MsPDU.OP_ASYNC, ("r"+i).getBytes(), i)));
        for(int i = 1; i <= 3; i++) {
            MsPDU p = c.next();
            assertEquals(i, p.mcReqID);
            assertEquals("r"+i, new String(p.dataBytes));
        }

        // keep-alives hold the session open well past the keep-alive timeout (about 1.2 s)
        Thread.sleep(1500);
        assertNotNull(MainSocketSession.getSessionFromId(c.id));
        // A CLOSE from the client is enough to remove the session from both tables.
        c.write(MsPDU.OP_CLOSE, "");
        assertCleanedUp(c.id);
    }

    @Test
    void lostSocketOrSilentClientIsCleanedUp() throws Exception {
        Conn lost = connect();
        // The pinger is stopped and the socket closed, so the server's read fails.
        lost.keepAlive = false;
        lost.client.close();
        assertCleanedUp(lost.id);

        Conn silent = connect();
        // Here the socket stays open and only the keep-alives stop, so cleanup has to come from
        // the keep-alive timeout.
        silent.keepAlive = false;
        assertCleanedUp(silent.id);
    }

    /** Records what MCResponseHandler hands to the client. */
    static class Recorder implements ManagementClient, ProtocolListener {
        List<Object[]> calls = new ArrayList<>();

        public void callback(ManagementServerResultEvent r) { calls.add(new Object[]{"callback", r}); }
        public void msNotify(Event e) { calls.add(new Object[]{"msNotify", e}); }
        public void processConnectionUp(Properties p) { calls.add(new Object[]{"up", p}); }
        public void processConnectionDown(Properties p) { calls.add(new Object[]{"down", p}); }
        public void sendExceptionToAppln(Property p, MCServerException e) { calls.add(new Object[]{"exception", p, e}); }
        public void processError(Property p, byte stat, String err) { calls.add(new Object[]{"error", p, err}); }
        public void setProtocolResult(Property p, Object o) { calls.add(new Object[]{"result", p, o}); }
    }

    /**
     * Set by client() at the start of each test, and read by args() and deliver().
     */
    static Conn conn;
    static Recorder rec;
    static MCResponseHandler handler;

    static MsResultArgs args(int resultType, int reqId, String protocol) {
        MsResultArgs a = new MsResultArgs();
        a.resultType = resultType;
        a.mcReqID = Integer.toString(reqId);
        a.protocol = new String[]{protocol};
        a.resultDescriptor = "ResultDescriptor";
        // The session id tells MsUtils which connection gets the result. Request ids travel as
        // decimal strings.
        a.sessionId = conn.id;
        a.respType = MsPDU.OP_ASYNC;
        return a;
    }

    /** Sends through MsUtils and the socket; returns what the handler gave the client, or null. */
    static Object[] deliver(MsResultArgs a) throws Exception {
        rec.calls.clear();
        MsUtils.sendMSResult(a);
        MsPDU p = conn.next();
        assertEquals(Integer.parseInt(a.mcReqID), p.mcReqID);
        handler.ProcessMSAsyncResponse(p.dataBytes);
        assertTrue(rec.calls.size() <= 1);
        return rec.calls.isEmpty() ? null : rec.calls.get(0);
    }

    static Object result(Object[] call) {
        assertEquals("callback", call[0]);
        return ((ManagementServerResultEvent) call[1]).getResult();
    }

    /**
     * One row of Values. values() with no arguments gives a 1x0 array.
     */
    static Values[][] values(Object... v) {
        Values[][] vs = new Values[1][v.length];
        for(int i = 0; i < v.length; i++)
            vs[0][i] = new Values(v[i]);
        return vs;
    }

    static Properties props(String... kv) {
        Properties p = new Properties();
        for(int i = 0; i < kv.length; i += 2)
            p.put(kv[i], kv[i+1]);
        return p;
    }

    static void client() throws Exception {
        conn = connect();
        rec = new Recorder();
        handler = new MCResponseHandler(rec);
    }

    @Test
    void everyResultTypeReachesTheClient() throws Exception {
        client();
        // object array: no value, one value, several values
        MCXmlProcessor.putMCProperty(1, new TL1Property());
        MsResultArgs a = args(0, 1, "TL1");
        a.values = values();
        assertArrayEquals(new Object[0], (Object[]) result(deliver(a)));
        assertNull(MCXmlProcessor.getMCProperty(1));
        MCXmlProcessor.putMCProperty(2, new TL1Property());
        a = args(0, 2, "TL1");
        a.values = values(7);
        assertArrayEquals(new Object[]{7}, (Object[]) result(deliver(a)));
        MCXmlProcessor.putMCProperty(2, new TL1Property());
        a.values = values("a", 2L, true, "caf\u00e9");
        assertArrayEquals(new Object[]{"a", 2L, true, "caf\u00e9"}, (Object[]) result(deliver(a)));

        // table in two chunks to the request's ProtocolListener
        TL1Property tableReq = new TL1Property();
        // With a component set, a table result goes to its setProtocolResult as an MCTableResult,
        // not to callback.
        tableReq.setComponent(rec);
        MCXmlProcessor.putMCProperty(3, tableReq);
        a = args(1, 3, "TL1");
        a.colCntVal = 2;
        a.firstRowCntVal = 0;
        a.lastRowCntVal = 1;
        a.table = new Object[][]{{"r0", 10}, {"r1", 11}};
        Object[] call = deliver(a);
        assertEquals("result", call[0]);
        assertSame(tableReq, call[1]);
        MCTableResult t = (MCTableResult) call[2];
        assertEquals(0, t.isEndOfTable);
        assertArrayEquals(new Object[][]{{"r0", 10}, {"r1", 11}}, t.rowArray);
        // isEndOfTable 0 means more rows will follow, so the request stays registered until the
        // EOT_REACHED chunk removes it.
        assertSame(tableReq, MCXmlProcessor.getMCProperty(3));
        a.firstRowCntVal = 2;
        a.lastRowCntVal = 2;
        a.isEndOfTable = MCTableResult.EOT_REACHED;
        a.table = new Object[][]{{"r2", null}};
        t = (MCTableResult) deliver(a)[2];
        assertEquals(MCTableResult.EOT_REACHED, t.isEndOfTable);
        assertEquals(2, t.firstRowCntVal);
        assertEquals(2, t.lastRowCntVal);
        // A null cell comes back as an empty string.
        assertArrayEquals(new Object[][]{{"r2", ""}}, t.rowArray);
        assertNull(MCXmlProcessor.getMCProperty(3));

        // XML document
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement("config")).appendChild(doc.createElement("port")).setTextContent("23");
        // Ids 4 to 6 are never registered with putMCProperty, yet the document, vector and
        // hashtable results below still reach callback.
        a = args(3, 4, "TL1");
        a.values = values(doc);
        Document got = (Document) result(deliver(a));
        assertEquals("config", got.getDocumentElement().getTagName());
        assertEquals("23", got.getDocumentElement().getTextContent());

        // vector, empty and not
        a = args(4, 5, "TL1");
        // With no length or table set, the result is an empty Vector. With rows, each element is
        // one row as an Object[].
        assertEquals(new Vector(), result(deliver(a)));
        a.length = 2;
        a.rowCntVal = 2;
        a.colCntVal = 2;
        a.table = new Object[][]{{"x", 1}, {"y", 2}};
        Vector v = (Vector) result(deliver(a));
        assertEquals(2, v.size());
        assertArrayEquals(new Object[]{"y", 2}, (Object[]) v.get(1));

        // hashtable
        Hashtable h = new Hashtable();
        h.put(5, "up");
        h.put(6, "down");
        a = args(6, 6, "TL1");
        a.length = 2;
        a.values = values(h);
        Hashtable expected = new Hashtable();
        expected.put("5", "up");
        expected.put("6", "down");
        // The integer keys 5 and 6 come back as the strings "5" and "6".
        assertEquals(expected, result(deliver(a)));

        // events: object array to a ClientEvent, table to a TL1Event, vector
        a = args(2, 7, ClientEvent.class.getName());
        a.prop = new Properties[]{props("Text", "link down", "port", "3")};
        a.values = values("ifDown");
        call = deliver(a);
        assertEquals("msNotify", call[0]);
        Event e = (Event) call[1];
        assertInstanceOf(ClientEvent.class, e);
        assertEquals("link down", e.getText());
        assertEquals("3", e.getUserProperty("port"));
        assertEquals("7", e.getUserProperty("mcReqID"));
        assertArrayEquals(new Object[]{"ifDown"}, (Object[]) e.getObject());

        a = args(2, 8, TL1Event.class.getName());
        a.prop = new Properties[]{props("Text", "LOS", "Severity", "1")};
        // Sub-type 1 carries a table. The event's object is an MCTableResult, and Severity "1" is
        // expected to become TL1Event.CRITICAL_ALARM.
        a.eventSubType = 1;
        a.colCntVal = 1;
        a.firstRowCntVal = 0;
        a.lastRowCntVal = 0;
        a.isEndOfTable = MCTableResult.EOT_REACHED;
        a.table = new Object[][]{{"AID-1"}};
        TL1Event te = (TL1Event) deliver(a)[1];
        assertEquals("LOS", te.getText());
        assertEquals(TL1Event.CRITICAL_ALARM, te.getSeverity());
        assertArrayEquals(new Object[][]{{"AID-1"}}, ((MCTableResult) te.getObject()).rowArray);

        a = args(2, 9, ClientEvent.class.getName());
        a.prop = new Properties[]{props("Text", "rows")};
        // Sub-type 4 sends rows as for a vector, but the event's object is an Object[] of row
        // arrays.
        a.eventSubType = 4;
        a.length = 1;
        a.rowCntVal = 1;
        a.colCntVal = 2;
        a.table = new Object[][]{{"a", 1}};
        e = (Event) deliver(a)[1];
        assertArrayEquals(new Object[]{new Object[]{"a", 1}}, (Object[]) e.getObject());

        // session notices
        a = args(2, 10, ClientEvent.class.getName());
        a.prop = new Properties[]{props("host", "ne1")};
        a.eventSubType = -1;
        // A session notice goes to processConnectionUp or processConnectionDown with the event
        // properties plus "mcReqID", not to msNotify.
        a.sessionEvent = "up";
        call = deliver(a);
        assertEquals("up", call[0]);
        assertEquals("ne1", ((Properties) call[1]).get("host"));
        assertEquals("10", ((Properties) call[1]).get("mcReqID"));
        a.sessionEvent = "down";
        assertEquals("down", deliver(a)[0]);
        conn.write(MsPDU.OP_CLOSE, "");
    }

    @Test
    void serverExceptionReachesTheApplication() throws Exception {
        client();
        TL1Property request = new TL1Property();
        MCXmlProcessor.putMCProperty(20, request);
        TL1Property served = new TL1Property();
        served.setRequestID(20);
        // The server side property names the client session in its MSSessionId user property.
        // Request id 20 lets the client find the request it registered.
        served.setUserProperty(MSXmlProcessor.MS_SESSION_ID, conn.id);
        served.setTargetHost("127.0.0.1");
        served.setTargetPort("3083");
        MsUtils.msSendException(new IllegalStateException("no such NE"), "TL1", "NE1", "syncSend", 1, served);
        handler.ProcessMSAsyncResponse(conn.next().dataBytes);
        Object[] call = rec.calls.get(0);
        assertEquals("exception", call[0]);
        assertSame(request, call[1]);
        MCServerException e = (MCServerException) call[2];
        assertEquals("java.lang.IllegalStateException", e.getServerName());
        assertEquals("no such NE", e.getServerMessage());
        // The server's stack trace crosses the socket as text, so it still names this test method.
        assertTrue(e.getServerStackTrace().contains("serverExceptionReachesTheApplication"));
        // The result joins the request id, host and port with colons.
        assertEquals("20:127.0.0.1:3083", MsUtils.getSessionHostPortId("20", served));
        conn.write(MsPDU.OP_CLOSE, "");
    }

    @Test
    void refusedReplies() throws Exception {
        client();
        // an object array for a request the client does not know
        MsResultArgs a = args(0, 30, "TL1");
        // Id 30 was never registered, so the object array is dropped and no call is made.
        a.values = values("late");
        assertNull(deliver(a));
        // an event class that is not an Event
        a = args(2, 31, "java.lang.String");
        a.prop = new Properties[]{props("Text", "x")};
        a.eventSubType = -1;
        assertNull(deliver(a));
        // after stop() even a hashtable result, which needs no request, is dropped
        a = args(6, 32, "TL1");
        a.values = values(new Hashtable());
        // deliver still reads each PDU, even when the handler drops it, so later replies stay
        // matched to their PDUs.
        assertNotNull(deliver(a));
        handler.stop();
        assertNull(deliver(a));
        conn.write(MsPDU.OP_CLOSE, "");
    }
}
