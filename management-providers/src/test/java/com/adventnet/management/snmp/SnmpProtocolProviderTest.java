/*
 * Exercises SnmpProtocolProvider against a live agent: synchronous GET, GETNEXT, GETBULK and SET
 * in v1, v2c and v3, asynchronous sends with callbacks, stored responses and combined sends,
 * sessions, trap registration, and routing through ManagementServer. The tests share one static
 * provider, made before all tests and closed after them. Its callback listener feeds the shared
 * results queue, so asynchronous tests clear the queue first and read events in arrival order.
 * Helpers build request properties, each with a fresh request ID, and unwrap successful results.
 */
package com.adventnet.management.snmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.MSNotification;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SNMP requests through SnmpProtocolProvider against Debian's snmpd (see snmpd.conf beside the
 * tests), at the system properties snmp.agent.host / snmp.agent.port (default 127.0.0.1:11161).
 */
public class SnmpProtocolProviderTest
{
    static final String HOST = System.getProperty("snmp.agent.host", "127.0.0.1");
    static final String PORT = System.getProperty("snmp.agent.port", "11161");
    /**
     * Numeric OIDs in the system group, plus the interface count; GETNEXT and GETBULK start from
     * SYS itself.
     */
    static final String SYS = ".1.3.6.1.2.1.1", DESCR = SYS + ".1.0", OBJECTID = SYS + ".2.0",
        UPTIME = SYS + ".3.0", CONTACT = SYS + ".4.0", LOCATION = SYS + ".6.0",
        IFNUMBER = ".1.3.6.1.2.1.2.1.0";

    static SnmpProtocolProvider provider;
    /**
     * Read with timed polls, which return null on timeout, so a missing callback fails an
     * assertion instead of hanging the test.
     */
    static BlockingQueue<ManagementServerResultEvent> results = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception
    {
        provider = new SnmpProtocolProvider();
        provider.addMSCallbackListener(e -> results.add(e));
    }

    @AfterAll
    static void stop()
    {
        provider.close();
    }

    /**
     * Each call takes a new request ID from genReqID, so properties can be told apart in callbacks
     * and in receive. The write community is set here too, so any property can be turned into a
     * SET.
     */
    static SnmpProperty prop(String version, int op, String... oids)
    {
        SnmpProperty p = new SnmpProperty();
        p.setTargetHost(HOST);
        p.setTargetPort(PORT);
        p.setVersion(version);
        p.setCommunity("public");
        p.setWriteCommunity("private");
        p.setOperationType(op);
        p.setObjectIDList(oids);
        p.setTimeout(5000);
        p.setRequestID(provider.genReqID());
        return p;
    }

    /**
     * Every object gets write type 4, and the values pair with the OIDs by position.
     */
    static SnmpProperty set(String[] oids, String... values)
    {
        SnmpProperty p = prop("v2c", Property.OP_WRITE, oids);
        byte[] types = new byte[oids.length];
        Arrays.fill(types, (byte) 4);
        p.setWriteTypes(types);
        p.setWriteValues(values);
        return p;
    }

    /**
     * Checking the error string first turns a failed request into a test failure that shows its
     * text.
     */
    static Object[] values(ManagementServerResultEvent e)
    {
        assertNull(e.getErrString(), "error");
        return (Object[]) e.getResult();
    }

    /**
     * Requests sent to this port get no answer, which the timeout cases rely on.
     */
    static int freePort() throws Exception
    {
        try(DatagramSocket s = new DatagramSocket(0))
        {
            return s.getLocalPort();
        }
    }

    @Test
    void getGetNextAndGetBulkInV1AndV2c() throws Exception
    {
        for(String v : new String[] { "v1", "v2c" })
        {
            Object[] get = values(provider.syncSend(prop(v, Property.OP_READ, DESCR, OBJECTID)));
            assertEquals(2, get.length);
            // The object ID value prints in dotted numeric form.
            assertTrue(get[1].toString().startsWith(".1.3.6.1.4.1."), v + " " + get[1]);

            // Operation 5 on the group OID returns the first object after it, the description, so
            // it must equal the GET.
            Object[] next = values(provider.syncSend(prop(v, 5, SYS)));
            assertEquals(get[0], next[0], v);

            SnmpProperty bulk = prop(v, 6, SYS);
            bulk.setMaxRepetitions("3");
            Object[] rows = values(provider.syncSend(bulk));
            // v1 has no GETBULK: the stand-in sends a GETNEXT
            assertEquals(v.equals("v1") ? 1 : 3, rows.length, v);
            assertEquals(get[0], rows[0], v);

            // RESULT_OBJECT returns Java types by syntax: uptime as Long and the interface count
            // as Integer.
            SnmpProperty objects = prop(v, Property.OP_READ, UPTIME, IFNUMBER);
            objects.setResultType(Property.RESULT_OBJECT);
            Object[] o = values(provider.syncSend(objects));
            assertTrue(o[0] instanceof Long && o[1] instanceof Integer, v + " " + Arrays.toString(o));
        }
    }

    @Test
    void getFailuresGiveTimeoutOrTheAgentsError() throws Exception
    {
        // a wrong community and a stopped agent both leave the request unanswered
        SnmpProperty wrongCommunity = prop("v2c", Property.OP_READ, DESCR);
        wrongCommunity.setCommunity("wrong");
        // A short timeout keeps the wait for the unanswered request at half a second.
        wrongCommunity.setTimeout(500);
        ManagementServerResultEvent e = provider.syncSend(wrongCommunity);
        assertEquals(ManagementServerResultEvent.NOSUCCESS, e.getSuccessCode());
        assertEquals("Timed Out", e.getErrString());

        // In v1 a missing object fails the whole request with error status 2, whose text
        // getErrorString gives as well.
        ManagementServerResultEvent missing = provider.syncSend(prop("v1", Property.OP_READ, SYS + ".99.0"));
        assertEquals(ManagementServerResultEvent.NOSUCCESS, missing.getSuccessCode());
        assertEquals("noSuchName", missing.getErrString());
        assertEquals(2, missing.getErrStat());
        assertEquals("noSuchName", provider.getErrorString((byte) 2));

        // v2c answers a missing object in the value, and its error text comes along
        ManagementServerResultEvent v2c = provider.syncSend(prop("v2c", Property.OP_READ, DESCR, SYS + ".99.0"));
        assertTrue(v2c.getErrString().startsWith("Error: noSuchObject"), v2c.getErrString());
    }

    @Test
    void setWritesValuesAndReportsReadOnlyObjects() throws Exception
    {
        String contact = "ops-" + System.nanoTime();
        // values fails on any error string, so this checks that the write succeeded before reading
        // it back.
        values(provider.syncSend(set(new String[] { CONTACT }, contact)));
        assertEquals(contact, values(provider.syncSend(prop("v2c", Property.OP_READ, CONTACT)))[0]);

        // A read-only object yields NOSUCCESS, and the error text puts a number before the agent's
        // error name.
        ManagementServerResultEvent readOnly = provider.syncSend(set(new String[] { DESCR }, "x"));
        assertEquals(ManagementServerResultEvent.NOSUCCESS, readOnly.getSuccessCode());
        assertEquals("1-notWritable", readOnly.getErrString());

        // attemptComplete sends through getCompletePDU (first reading snmpSilentDrops)
        SnmpProperty complete = set(new String[] { LOCATION, CONTACT }, "lab-" + contact, "ops-1");
        complete.setAttemptComplete("true");
        assertEquals(2, values(provider.syncSend(complete)).length);
        // Reading back in v1 shows the combined SET reached the agent.
        assertEquals("lab-" + contact, values(provider.syncSend(prop("v1", Property.OP_READ, LOCATION)))[0]);
    }

    @Test
    void partialSetReportsSuccessPartialAndNoSuccess() throws Exception
    {
        // With partialSet the result becomes a String[][], row 0 holding the OIDs and row 1 the
        // values written, as the expected array below shows.
        SnmpProperty all = set(new String[] { LOCATION, CONTACT }, "lab-2", "ops-2");
        all.setPartialSet(true);
        ManagementServerResultEvent e = provider.syncSend(all);
        assertEquals(ManagementServerResultEvent.SUCCESS, e.getSuccessCode());
        assertEquals("lab-2", ((String[][]) e.getResult())[1][0]);

        SnmpProperty some = set(new String[] { LOCATION, DESCR }, "lab-3", "x");
        some.setPartialSet(true);
        some.setVarBindCount("1");
        e = provider.syncSend(some);
        assertEquals(ManagementServerResultEvent.PARTIAL, e.getSuccessCode());
        // The error table maps the failing object's position in the OID list, 1 for DESCR here, to
        // the agent's error code 17, which the table model reports as notWritable.
        assertEquals(Integer.valueOf(17), ((Hashtable) e.getErrObject()).get(Integer.valueOf(1)));
        // Only the object that was written stays in the result.
        assertArrayEquals(new String[][] { { LOCATION }, { "lab-3" } }, (String[][]) e.getResult());

        SnmpProperty none = set(new String[] { DESCR }, "x");
        none.setPartialSet(true);
        e = provider.syncSend(none);
        assertEquals(ManagementServerResultEvent.NOSUCCESS, e.getSuccessCode());
        // With nothing writable the code is NOSUCCESS and the table holds the one failed object.
        assertEquals(1, ((Hashtable) e.getErrObject()).size());
    }

    @Test
    void v3GetWithUsmUser() throws Exception
    {
        // The USM user name, MD5 and the password authenticate the request; its value must match
        // the v2c read.
        SnmpProperty p = prop("v3", Property.OP_READ, DESCR);
        p.setUserName("mduser");
        p.setAuthProtocol("MD5");
        p.setAuthPassword("mdpassword1");
        Object[] v3 = values(provider.syncSend(p));
        assertEquals(values(provider.syncSend(prop("v2c", Property.OP_READ, DESCR)))[0], v3[0]);
        // The same property is reused for a bulk read of three rows, then with a wrong password,
        // which the digest check rejects with the text below.
        p.setOperationType(6);
        p.setObjectIDList(new String[] { SYS });
        p.setMaxRepetitions("3");
        assertEquals(3, values(provider.syncSend(p)).length);

        p.setAuthPassword("wrongpassword");
        ManagementServerResultEvent e = provider.syncSend(p);
        assertEquals(ManagementServerResultEvent.NOSUCCESS, e.getSuccessCode());
        assertEquals("Wrong Digest Error", e.getErrString());
    }

    @Test
    void asyncSendReceiveCheckResponsesAndCombineSend() throws Exception
    {
        // Earlier tests may have left callbacks in the shared queue.
        results.clear();
        SnmpProperty p = prop("v2c", Property.OP_READ, DESCR);
        int id = provider.send(p);
        ManagementServerResultEvent e = results.poll(10, TimeUnit.SECONDS);
        assertEquals(id, e.getRequestID());
        Object descr = values(e)[0];
        // After the callback the response is also kept under its ID and listed by checkResponses
        // until receive takes it.
        assertTrue(Arrays.stream(provider.checkResponses()).anyMatch(i -> i == id));

        assertEquals(descr, values(provider.receive(id))[0]);
        assertFalse(Arrays.stream(provider.checkResponses()).anyMatch(i -> i == id));

        SnmpProperty dead = prop("v2c", Property.OP_READ, DESCR);
        dead.setTargetPort(String.valueOf(freePort()));
        dead.setTimeout(300);
        // A timeout on the asynchronous path reaches the callback with a different text than the
        // synchronous "Timed Out".
        provider.send(dead);
        assertEquals("Failed. Request Timed out.", results.poll(10, TimeUnit.SECONDS).getErrString());

        SnmpProperty a = prop("v2c", Property.OP_READ, DESCR), b = prop("v2c", Property.OP_READ, CONTACT, DESCR);
        // Distinct request IDs let each callback be matched to its property.
        assertNotEquals(a.getRequestID(), b.getRequestID());
        provider.combineSend(new Property[] { a, b });
        // Callbacks are expected in the order the properties were given, a then b.
        ManagementServerResultEvent ra = results.poll(10, TimeUnit.SECONDS), rb = results.poll(10, TimeUnit.SECONDS);
        assertEquals(a.getRequestID(), ra.getRequestID());
        assertEquals(descr, ((Object[]) ra.getResult())[0].toString());
        assertEquals(b.getRequestID(), rb.getRequestID());
        assertEquals(2, ((Object[]) rb.getResult()).length);
        // the provider still sends plain requests afterwards, also after a combined send that failed
        assertEquals(descr, values(provider.syncSend(prop("v2c", Property.OP_READ, DESCR)))[0]);
        // An unresolvable name makes combineSend throw rather than call back.
        assertThrows(Exception.class, () -> provider.combineSend(new Property[] { prop("v2c", Property.OP_READ, "noSuchName.0") }));
        assertEquals(descr, values(provider.syncSend(prop("v2c", Property.OP_READ, DESCR)))[0]);
        // a combined send that times out calls back each request
        provider.combineSend(new Property[] { dead });
        assertEquals("Failed. Request Timed out.", results.poll(10, TimeUnit.SECONDS).getErrString());
    }

    @Test
    void establishedSessionCarriesRequests() throws Exception
    {
        SnmpProperty p = prop("v2c", Property.OP_READ, DESCR);
        // The returned session ID routes later requests of this property, sync and async, through
        // that session.
        String session = provider.establishSession(p);
        assertNotNull(session);
        p.setSessionId(session);
        Object descr = values(provider.syncSend(p))[0];

        results.clear();
        // A fresh ID keeps this request apart from the synchronous one.
        p.setRequestID(provider.genReqID());
        int id = provider.send(p);
        ManagementServerResultEvent e = results.poll(10, TimeUnit.SECONDS);
        assertEquals(id, e.getRequestID());
        assertEquals(descr, values(e)[0]);
        provider.terminateSession(p);

        // with no callback listener the response stays for receive on the established session
        SnmpProtocolProvider bare = new SnmpProtocolProvider();
        p.setSessionId(bare.establishSession(p));
        p.setRequestID(bare.genReqID());
        int held = bare.send(p);
        // The pause gives the response time to arrive before receive asks for it.
        Thread.sleep(500);
        assertEquals(descr, values(bare.receive(held))[0]);
        bare.close();
    }

    @Test
    void trapsReachTheNotifyListener() throws Exception
    {
        BlockingQueue<MSNotification> traps = new LinkedBlockingQueue<>();
        provider.addMSNotifyListener(n -> traps.add(n));
        int port = freePort();
        SnmpProperty p = new SnmpProperty();
        // Only the local port is needed to register, and the request ID tags each notification
        // from it.
        p.setLocalPort(String.valueOf(port));
        p.setRequestID(provider.genReqID());
        provider.registerForNotification(p);

        String to = "127.0.0.1:" + port;
        // Both traps end with LOCATION and a text value; the v1 trap also names an enterprise, an
        // agent address and trap numbers, and the v2c one a trap OID.
        trap("-v1", "-c", "public", to, ".1.3.6.1.4.1.8072", "127.0.0.1", "6", "1", "", LOCATION, "s", "v1 trap");
        trap("-v2c", "-c", "public", to, "", ".1.3.6.1.6.3.1.1.5.1", LOCATION, "s", "v2c trap");
        for(String kind : new String[] { "v1 trap", "v2c trap" })
        {
            MSNotification n = traps.poll(10, TimeUnit.SECONDS);
            assertNotNull(n, kind);
            // The notification's request ID is the registration's ID as a string.
            assertEquals(String.valueOf(p.getRequestID()), n.requestId);
            SnmpPDU pdu = (SnmpPDU) n.notifResult;
            // The PDU command differs between v1 and v2c traps.
            assertEquals(kind.startsWith("v1") ? -92 : -89, pdu.getCommand());
            int last = pdu.getVariableBindings().size() - 1;
            assertEquals(LOCATION, pdu.getObjectID(last).toString());
            assertEquals(kind, pdu.getVariable(last).toString());
        }

        // a second registration on the port in use fails, and its caller is told
        SnmpProperty busy = new SnmpProperty();
        busy.setLocalPort(String.valueOf(port));
        busy.setRequestID(provider.genReqID());
        assertThrows(RuntimeException.class, () -> provider.registerForNotification(busy));

        provider.unregisterForNotification(p);
        // Binding the port succeeds only if unregistering released it; otherwise this throws and
        // the test fails.
        new DatagramSocket(port).close();
    }

    static void trap(String... args) throws Exception
    {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "snmptrap";
        System.arraycopy(args, 0, cmd, 1, args.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // MIBS is cleared for the child process only, and every OID passed is numeric.
        pb.environment().put("MIBS", "");
        Process proc = pb.start();
        // The short-circuit skips exitValue when the wait times out; the captured output, standard
        // error included, becomes the failure message.
        assertTrue(proc.waitFor(10, TimeUnit.SECONDS) && proc.exitValue() == 0, new String(proc.getInputStream().readAllBytes()));
    }

    @Test
    void managementServerRoutesToTheSnmpProvider() throws Exception
    {
        SnmpProperty p = prop("v2c", Property.OP_READ, DESCR, CONTACT);
        assertEquals("SNMP", p.getPropertyType());
        // ManagementServer picks the provider by property type, here SNMP, and its answer must
        // match the direct provider's first value.
        ManagementServerResultEvent e = ManagementServer.getInstance().syncSend(p);
        assertEquals(values(provider.syncSend(prop("v2c", Property.OP_READ, DESCR)))[0], values(e)[0]);
    }
}
