package com.adventnet.management.config;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.device.CLIDevice;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.SAP;
import com.adventnet.management.transaction.PreparedStatementWrapper;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration server started by ConfigServer.main on a free port, used by a client through
 * the stub it gets from the registry, against the CLI device stand-in and snmpd.
 */
public class DeviceConfigurationAPITest
{
    static CLIDevice device;
    static DeviceConfigurationAPI api;
    /**
     * The host:port form, which the server uses to name the telnet device in getDevices, getStatus
     * and getPendingDevices.
     */
    static String cli;

    /** Collects the events; while hold is set, the first event waits for it. */
    static class Events implements ConfigTaskListener
    {
        LinkedBlockingQueue<AttributeEvent> queue = new LinkedBlockingQueue<AttributeEvent>();
        /**
         * When set, each call into processEvent blocks after queuing its event until the latch
         * opens or 5 seconds pass. This holds the task in RUNNING.
         */
        CountDownLatch hold;

        public void processEvent(AttributeEvent event)
        {
            queue.add(event);
            // An interrupt is ignored; the event is already queued.
            try
            {
                if(hold != null)
                    hold.await(5, TimeUnit.SECONDS);
            }
            catch(InterruptedException e)
            {
            }
        }

        AttributeEvent next() throws Exception
        {
            // Fails with "no event" after 5 seconds instead of handing back null.
            AttributeEvent e = queue.poll(5, TimeUnit.SECONDS);
            assertNotNull(e, "no event");
            return e;
        }
    }

    @BeforeAll
    static void start() throws Exception
    {
        device = new CLIDevice(0, 0);
        device.start();
        cli = "127.0.0.1:" + device.getTelnetPort();
        int port;
        // The socket is closed before ConfigServer.main, so the port is free for the registry and
        // server to bind.
        try(ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        ConfigServer.main(new String[] {String.valueOf(port)});
        api = (DeviceConfigurationAPI)LocateRegistry.getRegistry("127.0.0.1", port).lookup("DeviceConfigurationAPI");
    }

    @AfterAll
    static void stop() throws Exception
    {
        device.stop();
    }

    static String telnetDevice(int port)
    {
        // &gt; becomes > when the XML is parsed, matching the device's user prompt. After enable,
        // "secret" answers the password and # is expected.
        return "<Device host=\"127.0.0.1\" port=\"" + port + "\" loginName=\"admin\" password=\"admin\""
            + " loginPrompt=\"login:\" passwordPrompt=\"Password:\" shellPrompt=\"&gt;\" enablePassword=\"secret\""
            + " enablePrompt=\"#\" timeout=\"2000\"/>";
    }

    static String telnetTask(String name, String attributes)
    {
        return "<ConfigTask taskName=\"" + name + "\" protocol=\"telnet\">" + telnetDevice(device.getTelnetPort())
            + attributes + "</ConfigTask>";
    }

    static String snmpTask(String name, String attributes)
    {
        return "<ConfigTask taskName=\"" + name + "\" protocol=\"snmp\"><Device host=\"127.0.0.1\" port=\"11161\""
            + " community=\"private\" version=\"v2c\" timeout=\"2000\"/>" + attributes + "</ConfigTask>";
    }

    static Events listen(String task) throws Exception
    {
        Events events = new Events();
        // The listener is exported as a remote object on an anonymous port, so the server can call
        // it back. It is registered under a single task name.
        api.registerTaskListener(task, (ConfigTaskListener)UnicastRemoteObject.exportObject(events, 0));
        return events;
    }

    static String waitDone(String task) throws Exception
    {
        // Polls every 20 ms for up to 8 seconds. If the task is still running at the deadline,
        // RUNNING is returned.
        long end = System.currentTimeMillis() + 8000;
        while(DeviceConfigurationAPIImpl.RUNNING.equals(api.getStatus(task)) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return api.getStatus(task);
    }

    @Test
    void createGetDevicesAndRemoveTasks() throws Exception
    {
        // The api is the RMI stub class, so every call below crosses the remote interface.
        assertEquals(DeviceConfigurationAPIImpl_Stub.class, api.getClass());
        String xml = telnetTask("t-crud", "<Attribute identifier=\"show hostname\"/>");
        api.createTask(xml);
        assertThrows(TaskExistsException.class, () -> api.createTask(xml));
        // Unclosed XML and a root other than ConfigTask are both rejected with ConfigException.
        assertThrows(ConfigException.class, () -> api.createTask("<ConfigTask taskName=\"x\">"));
        assertThrows(ConfigException.class, () -> api.createTask("<Device host=\"h\"/>"));
        // getTask returns the stored XML exactly as given.
        assertEquals(xml, api.getTask("t-crud"));
        assertEquals(DeviceConfigurationAPIImpl.NOT_EXECUTED, api.getStatus("t-crud"));
        Vector devices = api.getDevices("t-crud");
        assertEquals(1, devices.size());
        assertEquals(cli, devices.get(0));
        api.removeTask("t-crud");
        assertThrows(TaskNotFoundException.class, () -> api.getTask("t-crud"));
        assertThrows(TaskNotFoundException.class, () -> api.executeTask("t-crud"));
        // A second removal of the same name throws ConfigException.
        assertThrows(ConfigException.class, () -> api.removeTask("t-crud"));
        api.createTask("<ConfigTask taskName=\"t-empty\" protocol=\"telnet\"/>");
        // A task with no device and no attributes is accepted on creation but refused on
        // execution.
        assertThrows(InvalidTaskException.class, () -> api.executeTask("t-empty"));
    }

    @Test
    void executeTelnetTaskWithListenerAndStatus() throws Exception
    {
        api.createTask(telnetTask("t-exec", "<Attribute identifier=\"hostname \" cmdArgs=\"edge-1\"/>"
            + "<Attribute identifier=\"interface 1 description \" cmdArgs=\"uplink\"/><Attribute identifier=\"bogus\"/>"));
        Events events = listen("t-exec");
        // The latch is set before executing, so the first event holds the run open.
        events.hold = new CountDownLatch(1);
        api.executeTask("t-exec");
        AttributeEvent first = events.next();
        // the task waits in the first event: it and its device are pending
        assertEquals(DeviceConfigurationAPIImpl.RUNNING, api.getStatus("t-exec"));
        // While held, the task and its device show as pending, and a second execute of the same
        // task is refused.
        assertTrue(api.getPendingTasks().contains("t-exec"));
        assertEquals(cli, api.getPendingDevices("t-exec").get(0));
        assertThrows(TaskExistsException.class, () -> api.executeTask("t-exec"));
        events.hold.countDown();
        assertEquals("t-exec", first.getRequestId());
        // The identifier keeps its trailing space as written.
        assertEquals("hostname ", first.getIdentifier());
        assertEquals(0, first.getStatus());
        assertEquals(0, events.next().getStatus());
        AttributeEvent bogus = events.next();
        assertEquals(-1, bogus.getStatus());
        // The bogus command fails with the device's error text, which starts with %.
        assertTrue(bogus.getMessage().startsWith("%"), bogus.getMessage());
        // One failed attribute makes both the task and its device FAILED; once finished, neither
        // remains pending.
        assertEquals(DeviceConfigurationAPIImpl.FAILED, waitDone("t-exec"));
        assertEquals(DeviceConfigurationAPIImpl.FAILED, api.getStatus("t-exec", cli));
        assertFalse(api.getPendingTasks().contains("t-exec"));
        assertEquals(0, api.getPendingDevices("t-exec").size());

        api.deregisterTaskListener("t-exec");
        // The two-argument execute returns the execution id as a numeric string. After
        // deregistering, the listener gets no events from this run.
        String id = api.executeTask("t-exec", 1);
        assertTrue(Integer.parseInt(id) > 0);
        waitDone("t-exec");
        assertNull(events.queue.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void executeSnmpTask() throws Exception
    {
        // nanoTime makes the written value unique, so a match on read-back cannot come from an
        // earlier run.
        String location = "cfg-" + System.nanoTime();
        api.createTask(snmpTask("s-exec", "<Attribute identifier=\".1.3.6.1.2.1.1.6.0\" type=\"STRING\" value=\""
            + location + "\"/>"));
        Events events = listen("s-exec");
        api.executeTask("s-exec");
        AttributeEvent event = events.next();
        assertEquals(0, event.getStatus(), event.getMessage());
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, waitDone("s-exec"));
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, api.getStatus("s-exec", "127.0.0.1:11161"));
        // s-read carries no value; getDeviceConfiguration fills in the value now on the agent.
        api.createTask(snmpTask("s-read", "<Attribute identifier=\".1.3.6.1.2.1.1.6.0\" type=\"STRING\"/>"));
        String read = "<Attribute identifier=\".1.3.6.1.2.1.1.6.0\" type=\"STRING\" value=\"" + location + "\"/>";
        assertTrue(api.getDeviceConfiguration("s-read").contains(read));

        // sysUpTime cannot be set: the device fails and gets back the location read before
        api.createTask(snmpTask("s-back", "<Attribute identifier=\".1.3.6.1.2.1.1.6.0\" type=\"STRING\" value=\"other\"/>"
            + "<Attribute identifier=\".1.3.6.1.2.1.1.3.0\" type=\"TIMETICKS\" value=\"5\"/>")
            .replace("protocol=", "rollback=\"true\" protocol="));
        // The execution id keys the audit rows queried below.
        int id = Integer.parseInt(api.executeTask("s-back", 0));
        assertEquals(DeviceConfigurationAPIImpl.FAILED, waitDone("s-back"));
        // The one device has a single audit row, and its rollback is recorded as Success.
        assertArrayEquals(new String[] {"Success"}, row("select ROLLBACKSTATUS from DeviceAudit where EXECUTIONID=?", id));
        // The earlier value is back in place of "other", so the rollback rewrote it.
        assertTrue(api.getDeviceConfiguration("s-read").contains(read));
    }

    @Test
    void executeTemplateTaskFillsValues() throws Exception
    {
        // ${name} is filled from the Properties given to executeTemplateTask.
        api.createTask(telnetTask("t-tmpl", "<Attribute identifier=\"hostname \" cmdArgs=\"${name}\"/>"
            + "<Attribute identifier=\"show hostname\"/>"));
        Events events = listen("t-tmpl");
        Properties values = new Properties();
        values.setProperty("name", "tmpl-7");
        api.executeTemplateTask("t-tmpl", values);
        events.next();
        // The second event, for show hostname, carries the substituted name as its message.
        assertEquals("tmpl-7", events.next().getMessage());
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, waitDone("t-tmpl"));
        // Executing without a value for name, or with an unknown task, throws ConfigException.
        assertThrows(ConfigException.class, () -> api.executeTemplateTask("t-tmpl", new Properties()));
        assertThrows(ConfigException.class, () -> api.executeTemplateTask("t-none", values));
    }

    @Test
    void taskOfSubTasksRunsEachProtocol() throws Exception
    {
        // The parent has no protocol or device of its own; its two children are complete telnet
        // and SNMP tasks.
        api.createTask("<ConfigTask taskName=\"combo\">"
            + telnetTask("combo-cli", "<Attribute identifier=\"interface 4 description \" cmdArgs=\"combo\"/>")
            + snmpTask("combo-snmp", "<Attribute identifier=\".1.3.6.1.2.1.1.6.0\" type=\"STRING\" value=\"combo\"/>")
            + "</ConfigTask>");
        // getDevices on the parent gathers the devices of both sub-tasks.
        assertEquals(2, api.getDevices("combo").size());
        Events events = listen("combo");
        api.executeTask("combo");
        AttributeEvent cliEvent = events.next();
        AttributeEvent snmpEvent = events.next();
        // Events carry the sub-task's name as request id, with the CLI sub-task reported first.
        assertEquals("combo-cli", cliEvent.getRequestId());
        assertEquals(0, cliEvent.getStatus(), cliEvent.getMessage());
        assertEquals("combo-snmp", snmpEvent.getRequestId());
        assertEquals(0, snmpEvent.getStatus(), snmpEvent.getMessage());
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, waitDone("combo"));

        // tags nested in sub-tasks are removed by name too
        ConfigTask parent = new ConfigTask(SAP.loadTemplate("<ConfigTask taskName=\"p\">" + snmpTask("s", "") + "</ConfigTask>", "ConfigTask"));
        // Called on the parent, the removal also reaches the Device inside the nested task.
        parent.removeSubTagsByName("Device");
        assertTrue(parent.getSubTagsByName("Device").isEmpty());
    }

    @Test
    void deviceConfigurationIsReadFromTheDevice() throws Exception
    {
        api.createTask(telnetTask("t-set", "<Attribute identifier=\"hostname \" cmdArgs=\"read-me\"/>"));
        api.executeTask("t-set");
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, waitDone("t-set"));
        api.createTask(telnetTask("t-read", "<Attribute identifier=\"show hostname\"/>"));
        // The second task only reads. Its result shows the hostname left on the device by the
        // first, as the attribute's value.
        String config = api.getDeviceConfiguration("t-read");
        assertTrue(config.contains("<Attribute identifier=\"show hostname\" value=\"read-me\"/>"), config);
        assertThrows(TaskNotFoundException.class, () -> api.getDeviceConfiguration("t-none"));
    }

    @Test
    void retainedSessionsStayUntilTerminated() throws Exception
    {
        int alive = CLIResourceManager.getInstance().getAliveConnectionsCount();
        api.createTask(telnetTask("t-sess", "<Attribute identifier=\"show hostname\"/>"));
        api.executeTask("t-sess");
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, waitDone("t-sess"));
        // Without a retained session, the connection is closed after the run.
        assertEquals(alive, CLIResourceManager.getInstance().getAliveConnectionsCount());
        // After retainSession, two runs leave exactly one extra connection, so the second reused
        // the first one's session. terminateSession closes it.
        api.retainSession();
        api.executeTask("t-sess");
        waitDone("t-sess");
        api.executeTask("t-sess");
        assertEquals(DeviceConfigurationAPIImpl.SUCCESS, waitDone("t-sess"));
        assertEquals(alive + 1, CLIResourceManager.getInstance().getAliveConnectionsCount());
        api.terminateSession();
        assertEquals(alive, CLIResourceManager.getInstance().getAliveConnectionsCount());
    }

    /**
     * Runs a one-parameter query on a statement borrowed from CommonConfigToRelational and returns
     * column 1 of every row. The finally hands the statement back even if the query fails.
     */
    static String[] row(String sql, int key) throws Exception
    {
        CommonConfigToRelational cctr = CommonConfigToRelational.getInstance();
        PreparedStatementWrapper w = cctr.fetchPreparedStatement(cctr.getPreparedStatementID(sql));
        try
        {
            PreparedStatement ps = w.getPreparedStatement();
            ps.setInt(1, key);
            try(ResultSet rs = ps.executeQuery())
            {
                Vector<String> v = new Vector<String>();
                while(rs.next())
                    v.add(rs.getString(1));
                return v.toArray(new String[0]);
            }
        }
        finally
        {
            cctr.returnPreparedStatement(w);
        }
    }

    @Test
    void executionsAreAudited() throws Exception
    {
        RelationalAuditAPI audit = new RelationalAuditAPI();
        Properties task = new Properties();
        task.setProperty("executionID", "1");
        // Before init, audit calls fail with this message.
        ConfigStoreException notInit = assertThrows(ConfigStoreException.class, () -> audit.addTaskAudit(task));
        assertEquals("CommonConfigToRelational is null", notInit.getMessage());
        audit.init();
        // clearAll empties the audit data, so the largest execution id reads 0 until the next run.
        audit.clearAll();
        Vector call = new Vector();
        call.add("GET_MAX_EXECUTION_ID");
        assertEquals(Integer.valueOf(0), audit.customCall(call));

        // the first device cannot be reached, so the second is ignored
        api.createTask("<ConfigTask taskName=\"t-audit\" protocol=\"telnet\" stopOnError=\"true\">"
            + telnetDevice(1) + telnetDevice(device.getTelnetPort())
            + "<Attribute identifier=\"show hostname\"/><Attribute identifier=\"show terminal\"/></ConfigTask>");
        int id = Integer.parseInt(api.executeTask("t-audit", 0));
        assertEquals(DeviceConfigurationAPIImpl.FAILED, waitDone("t-audit"));
        assertEquals(DeviceConfigurationAPIImpl.IGNORED, api.getStatus("t-audit", cli));
        // One task row, marked Failed.
        assertArrayEquals(new String[] {"Failed"}, row("select STATUS from TaskAudit where EXECUTIONID=?", id));
        // Device rows follow device order: the unreachable first device Failed, the second
        // Ignored.
        assertArrayEquals(new String[] {"Failed", "Ignored"},
            row("select STATUS from DeviceAudit where EXECUTIONID=? order by ID", id));
        String[] ids = row("select ID from DeviceAudit where EXECUTIONID=? order by ID", id);
        // Both attributes are recorded for the failed device and none for the ignored one. The
        // failed device also gets a start time.
        assertEquals(2, row("select IDENTIFIER from AttributeAudit where ID=?", Integer.parseInt(ids[0])).length);
        assertEquals(0, row("select IDENTIFIER from AttributeAudit where ID=?", Integer.parseInt(ids[1])).length);
        assertNotNull(row("select TIMEOFSTART from DeviceAudit where ID=?", Integer.parseInt(ids[0]))[0]);
        // The largest execution id is now this run's id.
        assertEquals(Integer.valueOf(id), audit.customCall(call));
    }
}
