package com.adventnet.management.tl1;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.MSCallbackListener;
import com.adventnet.management.MSConnectionListener;
import com.adventnet.management.MSNotification;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.ne.TL1NetworkElement;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The TL1 requests through TL1ProtocolProvider against the TL1 network element stand-in.
 */
public class TL1ProtocolProviderTest
{
    static TL1NetworkElement ne;
    static TL1ProtocolProvider provider;
    /**
     * Each prop call pre-increments this counter, so the first property gets tag 501 and the next
     * gets 502.
     */
    static int ctag = 500;

    @BeforeAll
    static void startElement() throws Exception
    {
        // The element is created with port 0, and the tests never assume a port number; they read
        // it back with getPort.
        ne = new TL1NetworkElement(0);
        ne.start();
        provider = new TL1ProtocolProvider();
    }

    @AfterAll
    static void stopElement() throws Exception
    {
        provider.close();
        ne.stop();
    }

    static TL1Property prop(TL1NetworkElement ne, String code, String aid, String payload)
    {
        TL1Property p = new TL1Property();
        p.setTargetHost("127.0.0.1");
        p.setTargetPort(Integer.toString(ne.getPort()));
        p.setTargetId("NE1");
        p.setCommandCode(code);
        p.setAccessId(aid);
        p.setMessagePayloadBlock(payload);
        p.setTimeout(3000);
        // The request id set here is also the correlation tag that the element echoes in its
        // response.
        p.setRequestID(++ctag);
        return p;
    }

    /**
     * Checks up to 200 times, 50 ms apart, for about 10 s in all. The final assertTrue evaluates
     * the condition once more, so a condition that turns true after the last sleep still passes
     * and one still false fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static String code(ManagementServerResultEvent e)
    {
        // Casts the result to a response message, so it is only called where a response is
        // expected; a timed-out event has a null result and would throw here.
        return ((TL1ResponseMessage) e.getResult()).getResponseId().getCompletionCode();
    }

    @Test
    void sessionsDedicatedAndShared() throws Exception
    {
        TL1Property p = prop(ne, "RTRV-HDR", "", "");
        String id = provider.establishSession(p);
        assertEquals("TL1:127.0.0.1:" + ne.getPort(), id);
        p.setSessionId(id);
        assertEquals("COMPLD", code(provider.syncSend(p)));
        provider.terminateSession(p);
        // After termination the same session id is rejected through the event's error string
        // rather than by an exception.
        assertEquals("Invalid Session Id", provider.syncSend(p).getErrString());

        // two dedicated sessions to one element; closing one leaves the other
        TL1Property d1 = prop(ne, "RTRV-HDR", "", "");
        TL1Property d2 = prop(ne, "RTRV-HDR", "", "");
        d1.setUserProperty("DEDICATED_SESSION", "TRUE");
        d2.setUserProperty("DEDICATED_SESSION", "TRUE");
        d1.setSessionId("client1");
        d2.setSessionId("client2");
        String id1 = provider.establishSession(d1);
        String id2 = provider.establishSession(d2);
        assertEquals("TL1:client1:127.0.0.1:" + ne.getPort(), id1);
        TL1Property r = prop(ne, "RTRV-HDR", "", "");
        r.setSessionId(id1);
        assertEquals("COMPLD", code(provider.syncSend(r)));
        provider.terminateSession(d1);
        assertEquals("Invalid Session Id", provider.syncSend(r).getErrString());
        // Closing client1's session leaves client2's session usable under its own id.
        r.setSessionId(id2);
        assertEquals("COMPLD", code(provider.syncSend(r)));
        provider.terminateSession(d2);

        TL1ProtocolProvider shared = new TL1ProtocolProvider();
        // With sharing on, syncSend succeeds without an earlier establishSession call.
        shared.setShareSessions(true);
        TL1Property s = prop(ne, "RTRV-EQPT", "SLOT-1", "");
        assertEquals("COMPLD", code(shared.syncSend(s)));
        // A new tag from genReqID is taken before the second send on the same property.
        s.setRequestID(shared.genReqID());
        assertEquals("COMPLD", code(shared.syncSend(s)));
        shared.close();
    }

    @Test
    void syncSendOneAndList() throws Exception
    {
        TL1Property p = prop(ne, "RTRV-EQPT", "SLOT-1", "");
        p.setSessionId(provider.establishSession(p));
        ManagementServerResultEvent e = provider.syncSend(p);
        TL1ResponseMessage m = (TL1ResponseMessage) e.getResult();
        // The response's correlation tag is the request id written as a decimal string.
        assertEquals(Integer.toString(p.getRequestID()), m.getResponseId().getCorrelationTag());
        assertTrue(m.getTextBlock().toString().contains("SLOT-1:TYPE=OC48,PST=IS"));

        p.setCommandCode("RMV-XYZ");
        p.setRequestID(provider.genReqID());
        e = provider.syncSend(p);
        assertEquals(TL1ResponseMessage.DENIED, code(e));
        // An unknown command is denied, and the first text block line carries the IICM code.
        assertEquals("IICM", ((TL1ResponseMessage) e.getResult()).getTextBlock().getTL1LineList().elementAt(0).toString());

        // the element answers DGN-EQPT 2 s after its IP acknowledgement
        p.setCommandCode("DGN-EQPT");
        p.setRequestID(provider.genReqID());
        // The 300 ms timeout is below the element's 2 s delay, so syncSend reports "Timed Out"
        // with a null result. The timeout is restored to 3000 ms because p is reused below.
        p.setTimeout(300);
        e = provider.syncSend(p);
        assertEquals("Timed Out", e.getErrString());
        assertNull(e.getResult());
        p.setTimeout(3000);

        assertEquals(ManagementServerResultEvent.SUCCESS, sendList(p, "RTRV-HDR", "RTRV-EQPT").getSuccessCode());
        e = sendList(p, "RTRV-HDR", "RMV-XYZ");
        assertEquals(ManagementServerResultEvent.PARTIAL, e.getSuccessCode());
        // The error object is keyed by entry index as a string, so "1" is the second command's
        // completion code; the result vector still holds both replies.
        assertEquals("DENY", ((Hashtable) e.getErrObject()).get("1"));
        assertEquals(2, ((Vector) e.getResult()).size());
        assertEquals(ManagementServerResultEvent.NOSUCCESS, sendList(p, "RMV-XYZ", "RMV-ABC").getSuccessCode());
        provider.terminateSession(p);
    }

    /**
     * Builds one Hashtable per command, each aimed at SLOT-2, and sends them as one list. The
     * finally block clears the list, even if syncSend throws, so later sends on p are single
     * commands again.
     */
    static ManagementServerResultEvent sendList(TL1Property p, String... codes) throws Exception
    {
        Vector list = new Vector();
        for (String c : codes)
        {
            Hashtable h = new Hashtable();
            h.put("CommandCode", c);
            h.put("AccessId", "SLOT-2");
            list.addElement(h);
        }
        p.setPropertiesList(list);
        p.setRequestID(provider.genReqID());
        try
        {
            return provider.syncSend(p);
        }
        finally
        {
            p.setPropertiesList(null);
        }
    }

    @Test
    void sendReceiveAndCallbacks() throws Exception
    {
        // A separate provider keeps this test's pending responses and callback listener away from
        // the shared provider.
        TL1ProtocolProvider pp = new TL1ProtocolProvider();
        TL1Property p = prop(ne, "DGN-EQPT", "SLOT-2", "");
        p.setSessionId(pp.establishSession(p));
        int ctag = pp.send(p);
        assertEquals(p.getRequestID(), ctag);
        // DGN-EQPT yields two replies with the same tag, an in-progress acknowledgement and then
        // the completion, so checkResponses lists that tag twice.
        waitFor(() -> pp.checkResponses().length == 2);
        assertEquals(ctag, pp.checkResponses()[1]);
        // receive hands back queued replies in arrival order: the acknowledgement first, then the
        // COMPLD response, then null once none remain.
        assertEquals(TL1AckMessage.IN_PROGRESS, ((TL1AckMessage) pp.receive(ctag).getResult()).getAckCode());
        assertEquals("COMPLD", code(pp.receive(ctag)));
        assertNull(pp.receive(ctag));

        Vector events = new Vector();
        MSCallbackListener l = events::addElement;
        // Once a callback listener is added, replies arrive as events holding raw text. The first
        // event is in-progress and starts "IP <ctag>", and the second contains "M  <ctag> COMPLD"
        // with two spaces.
        pp.addMSCallbackListener(l);
        p.setRequestID(pp.genReqID());
        ctag = pp.send(p);
        waitFor(() -> events.size() == 2);
        ManagementServerResultEvent ip = (ManagementServerResultEvent) events.elementAt(0);
        assertEquals(ctag, ip.getRequestID());
        assertTrue(ip.isInProgress());
        assertTrue(((String) ip.getResult()).startsWith("IP " + ctag));
        assertTrue(((String) ((ManagementServerResultEvent) events.elementAt(1)).getResult()).contains("M  " + ctag + " COMPLD"));

        events.clear();
        // With a 200 ms timeout the completion comes too late, so the second event is a timeout
        // with a null result and an error naming the tag.
        p.setTimeout(200);
        p.setRequestID(pp.genReqID());
        int late = pp.send(p);
        waitFor(() -> events.size() == 2);
        ManagementServerResultEvent t = (ManagementServerResultEvent) events.elementAt(1);
        assertNull(t.getResult());
        assertEquals("Timed out for the request sent with CTag = " + late, t.getErrString());
        pp.removeMSCallbackListener(l);
        pp.terminateSession(p);
        pp.close();
    }

    @Test
    void notificationsAndConnectionLoss() throws Exception
    {
        // This test changes equipment state and finally stops the element, so it uses its own
        // element to keep the shared one untouched.
        TL1NetworkElement own = new TL1NetworkElement(0);
        own.start();
        TL1ProtocolProvider pp = new TL1ProtocolProvider();
        TL1Property p = prop(own, "ED-EQPT", "SLOT-2", "PST=OOS");
        p.setSessionId(pp.establishSession(p));
        Vector notes = new Vector();
        pp.addMSNotifyListener(notes::addElement);
        pp.registerForNotification(p);
        Vector down = new Vector();
        pp.addMSConnectionListener(down::addElement);

        assertEquals("COMPLD", code(pp.syncSend(p)));
        waitFor(() -> notes.size() == 1);
        MSNotification n = (MSNotification) notes.elementAt(0);
        // The notification's requestId is p's current request id written as a decimal string.
        assertEquals(Integer.toString(p.getRequestID()), n.requestId);
        TL1AutonomousMessage alarm = (TL1AutonomousMessage) n.notifResult;

        TL1Property wanted = new TL1Property();
        // filterProperties keeps a property whose OutputCode matches the message regardless of
        // case, and one with no OutputCode, but drops REPT EVT. The kept properties stay in order,
        // so two remain with wanted first.
        wanted.setUserProperty("OutputCode", "rept alm eqpt");
        TL1Property other = new TL1Property();
        other.setUserProperty("OutputCode", "REPT EVT");
        TL1Property any = new TL1Property();
        Vector props = new Vector();
        props.addElement(wanted);
        props.addElement(other);
        props.addElement(any);
        Vector kept = pp.filterProperties(alarm, props);
        assertEquals(2, kept.size());
        assertSame(wanted, kept.elementAt(0));

        TL1Event ev = (TL1Event) new TL1EventFilter().filterEvent(alarm);
        assertEquals(TL1Event.MAJOR_ALARM, ev.getSeverity());
        assertEquals("REPT ALM EQPT", ev.getUserProperties().get("OutputCode"));
        assertEquals("NE1", ev.getUserProperties().get("Source"));

        // TEMP 57 raises a minor alarm, 70 a critical one (clearing the minor), PST=IS clears OOS
        int[] severities = {TL1Event.MINOR_ALARM, TL1Event.NON_ALARM, TL1Event.CRITICAL_ALARM, TL1Event.NON_ALARM};
        // Three edits give four notifications: minor, a non-alarm clear, critical, then the clear
        // of OOS. With the first OOS alarm already received, five are expected, and seen skips
        // that first one.
        String[] edits = {"TEMP=57", "TEMP=70", "PST=IS"};
        int seen = 1;
        for (String edit : edits)
        {
            p.setMessagePayloadBlock(edit);
            p.setRequestID(pp.genReqID());
            assertEquals("COMPLD", code(pp.syncSend(p)));
        }
        waitFor(() -> notes.size() == 5);
        for (int i = 0; i < severities.length; i++)
        {
            Object msg = ((MSNotification) notes.elementAt(seen + i)).notifResult;
            assertEquals(severities[i], new TL1EventFilter().filterEvent(msg).getSeverity());
        }

        // a removed notify listener gets nothing
        pp.removeMSNotifyListener(notes::addElement);
        // A fixed sleep is used instead of waitFor because the expected outcome is that nothing
        // arrives, leaving the count at 5.
        p.setMessagePayloadBlock("PST=OOS");
        p.setRequestID(pp.genReqID());
        assertEquals("COMPLD", code(pp.syncSend(p)));
        Thread.sleep(500);
        assertEquals(5, notes.size());

        // Stopping the element raises one connection-loss event whose Properties carry p's session
        // id.
        own.stop();
        waitFor(() -> down.size() == 1);
        assertEquals(p.getSessionId(), ((Properties) down.elementAt(0)).getProperty("sessionId"));
        pp.close();
    }

    @Test
    void sendActionThroughTransportProvider() throws Exception
    {
        TL1NetworkElement own = new TL1NetworkElement(0);
        own.start();
        TL1ProtocolProvider pp = new TL1ProtocolProvider();
        TL1Property p = prop(own, "RTRV-HDR", "", "");
        p.setUserProperty("PROTOCOL_OPTIONS_PROPERTIES", "host,port");
        p.setUserProperty("host", "127.0.0.1");
        p.setUserProperty("port", Integer.toString(own.getPort()));
        p.setUserProperty("TransportProviderClassName", "com.adventnet.tl1.transport.TL1SocketTransportProvider");
        String id = pp.establishSession(p);
        assertEquals("TL1:host:127.0.0.1:port:" + own.getPort(), id);
        p.setSessionId(id);
        assertEquals("COMPLD", code(pp.syncSend(p)));

        Vector down = new Vector();
        pp.addMSConnectionListener(down::addElement);
        // ACTION_ARGS names the user property Action, and its DISCONNECT value makes sendAction
        // drop the link, which is reported to the connection listener under the same session id.
        p.setUserProperty("ACTION_ARGS", "Action");
        p.setUserProperty("Action", "DISCONNECT");
        pp.sendAction(p);
        waitFor(() -> down.size() == 1);
        assertEquals(id, ((Properties) down.elementAt(0)).getProperty("sessionId"));
        pp.close();
        own.stop();
    }

    @Test
    void managementServerSyncSendWithResponseFilter() throws Exception
    {
        TL1Property p = prop(ne, "RTRV-EQPT", "SLOT-1", "");
        // The request goes through the ManagementServer singleton, which applies the named
        // response filter. Index 0 picks the first text block line, so TYPE gives OC48 next to the
        // completion code.
        String id = ManagementServer.getInstance().establishSession(p);
        assertNotNull(id);
        p.setSessionId(id);
        p.setFilterClass("com.adventnet.management.tl1.parser.TL1ResponseFilter");
        p.setUserProperty("Index", "0");
        p.setResponseMessageIdentifiers(new String[] {"ParseType=response.responseid.completioncode",
            "ParameterId=TYPE:ParameterType=STRING:ParseType=response.textblock.paramblock.param.paraminstance"});
        ManagementServerResultEvent e = ManagementServer.getInstance().syncSend(p);
        assertEquals("[COMPLD, OC48]", java.util.Arrays.asList((Object[]) e.getResult()).toString());
        ManagementServer.getInstance().terminateSession(id);
    }
}
