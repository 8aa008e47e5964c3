/*
 * Runs TelnetConfigProvider against a CLI device started once for the class. load builds task XML
 * around the device's telnet port and returns the ConfigTask, its Device and its top-level
 * Attributes in one array. attributes() drops the first two entries. provider() sets the user name
 * and task on an anonymous subclass. Alive-connection counts show two behaviours. An unretained
 * user's session closes after each call. A user retained by SessionMaintainer keeps one session
 * until terminateSession.
 */
package com.adventnet.management.config.telnet;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.device.CLIDevice;
import com.adventnet.management.config.AttributeEvent;
import com.adventnet.management.config.ConfigUtil;
import com.adventnet.management.config.ConfigurationUpload;
import com.adventnet.management.config.SessionMaintainer;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.Device;
import com.adventnet.management.config.xml.SAP;

import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TelnetConfigProvider configures and reads the CLI device stand-in through the ManagementServer. */
public class TelnetConfigProviderTest
{
    /**
     * Hostname and interface edits persist on this device across calls and tests.
     */
    static CLIDevice device;

    @BeforeAll
    static void start() throws Exception
    {
        device = new CLIDevice(0, 0);
        device.start();
    }

    @AfterAll
    static void stop() throws Exception
    {
        device.stop();
    }

    /** The task's Device (element 0) and its top-level Attributes, read from a task file. */
    static Object[] load(String attributes) throws Exception
    {
        // The order is fixed: task, then Device, then Attributes whose parent is the task element.
        // Nested group members are left inside their group.
        String xml = "<ConfigTask taskName=\"cfg\" protocol=\"telnet\"><Device host=\"127.0.0.1\" port=\""
            + device.getTelnetPort() + "\" loginName=\"admin\" password=\"admin\" loginPrompt=\"login:\""
            + " passwordPrompt=\"Password:\" shellPrompt=\"&gt;\" enablePassword=\"secret\" enablePrompt=\"#\""
            + " timeout=\"2000\"/>" + attributes + "</ConfigTask>";
        ConfigTask task = new ConfigTask(SAP.loadTemplate(xml, "ConfigTask"));
        Vector list = new Vector();
        list.add(task);
        list.add(task.getSubTagsByName("Device").get(0));
        for (Object o : task.getSubTagsByName("Attribute"))
        {
            if (((Attribute)o).getElement().getParentNode() == task.getElement())
                list.add(o);
        }
        return list.toArray();
    }

    static Attribute[] attributes(Object[] loaded)
    {
        // For a load with three top-level attributes the array has 5 entries, so 3 are copied from
        // index 2.
        Attribute[] attrs = new Attribute[loaded.length - 2];
        System.arraycopy(loaded, 2, attrs, 0, attrs.length);
        return attrs;
    }

    static TelnetConfigProvider provider(String user, Object task)
    {
        return new TelnetConfigProvider() {
            {
                // The instance initializer runs after the superclass constructor and sets the
                // fields directly. userName is what SessionMaintainer retention is keyed on.
                userName = user;
                configTask = (ConfigTask)task;
            }
        };
    }

    public static class Upload implements ConfigurationUpload
    {
        public Attribute[] uploadConfiguration(ConfigTask task) throws Exception
        {
            // Takes the task's first Attribute, sets its value to "uploaded by" and the task name,
            // and returns it as the whole configuration.
            Attribute a = (Attribute)task.getSubTagsByName("Attribute").get(0);
            a.setAttribute("value", "uploaded by " + task.getTaskName());
            return new Attribute[] {a};
        }
    }

    @Test
    void configureDeviceThenReadItsConfiguration() throws Exception
    {
        int alive = CLIResourceManager.getInstance().getAliveConnectionsCount();
        // The third attribute is a group of type 3. Its second member, shutdown now, is not a
        // valid command.
        Object[] task = load("<Attribute identifier=\"hostname \" cmdArgs=\"edge-9\"/>"
            + "<Attribute identifier=\"interface 1 description \" cmdArgs=\"uplink\" attributeType=\"1\"/>"
            + "<Attribute identifier=\"wan\" attributeType=\"3\">"
            + "<Attribute identifier=\"interface 2 description \" cmdArgs=\"wan-a\" attributeType=\"1\"/>"
            + "<Attribute identifier=\"shutdown \" cmdArgs=\"now\" attributeType=\"1\"/></Attribute>");
        Device dev = (Device)task[1];
        Attribute[] attrs = attributes(task);
        TelnetConfigProvider provider = provider("alice", task[0]);
        AttributeResult[] results = provider.configureDevice("cfg", attrs, dev);
        assertEquals(3, results.length);
        assertEquals(0, results[0].getStatus());
        assertEquals(0, results[1].getStatus());
        // The group result fails because one member failed; each member's own result comes from
        // getGroupResult.
        assertEquals(-1, results[2].getStatus());
        AttributeResult[] group = results[2].getGroupResult();
        assertEquals(0, group[0].getStatus());
        assertEquals(-1, group[1].getStatus());
        assertEquals("% Unknown command: shutdown now", group[1].getMessage());

        // For a telnet group, the event is a TelnetAttributeEvent whose group events mirror the
        // member results.
        AttributeEvent event = provider.generateEvent("configure", "cfg", dev, attrs[2], results[2], true);
        assertTrue(event instanceof TelnetAttributeEvent);
        assertEquals(3, event.getAttributeType());
        assertEquals(-1, event.getGroupEvents()[1].getStatus());

        // the device of a session no longer answers: each attribute gets the error
        Object[] gone = load("<Attribute identifier=\"show hostname\"/>");
        // The port comes from a socket opened and closed at once, so nothing listens there.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        ((Device)gone[1]).setAttribute("port", String.valueOf(closed.getLocalPort()));
        ((Device)gone[1]).setAttribute("sessionID", "gone");
        assertEquals(-1, provider("alice", gone[0]).configureDevice("cfg", attributes(gone), (Device)gone[1])[0].getStatus());

        // a new read of the task, as each run gives; the session opened above is closed after it
        task = load("<Attribute identifier=\"show hostname\"/><Attribute identifier=\"all\" attributeType=\"3\">"
            + "<Attribute identifier=\"show running-config\"/></Attribute>");
        Attribute[] config = provider("alice", task[0]).getCurrentConfiguration((Device)task[1], attributes(task));
        // The hostname and interface descriptions set above are still on the device when read in
        // the new run.
        assertEquals("edge-9", config[0].getAttribute("value"));
        assertEquals("hostname edge-9\ninterface 1\n description uplink\ninterface 2\n description wan-a\nend",
            config[1].getAttributeList()[0].getAttribute("value"));
        // The count is back to its baseline, so the reading session was closed.
        assertEquals(alive, CLIResourceManager.getInstance().getAliveConnectionsCount());

        // With Upload registered as the telnet UPLOAD class, getCurrentConfiguration returns
        // Upload's attribute instead of the device's output. Clearing it in finally keeps later
        // reads going to the device.
        ConfigUtil.getConfigProvider().setValue("telnet", "UPLOAD", Upload.class.getName());
        try
        {
            config = provider("alice", task[0]).getCurrentConfiguration((Device)task[1], attributes(task));
            assertEquals("uploaded by cfg", config[0].getAttribute("value"));
        }
        finally
        {
            ConfigUtil.getConfigProvider().setValue("telnet", "UPLOAD", null);
        }
    }

    @Test
    void maintainedSessionStaysOpenUntilTerminated() throws Exception
    {
        int alive = CLIResourceManager.getInstance().getAliveConnectionsCount();
        // Retention is keyed by user name, so both providers made for bob share one session.
        SessionMaintainer.getInstance().retainSession("bob");
        Object[] task = load("<Attribute identifier=\"interface 3 description \" cmdArgs=\"lab\"/>");
        AttributeResult[] results = provider("bob", task[0]).configureDevice("cfg", attributes(task), (Device)task[1]);
        assertEquals(0, results[0].getStatus());
        task = load("<Attribute identifier=\"show running-config\"/>");
        Attribute[] config = provider("bob", task[0]).getCurrentConfiguration((Device)task[1], attributes(task));
        assertTrue(config[0].getAttribute("value").contains("interface 3\n description lab"));
        // The configure and the read together left exactly one extra connection.
        assertEquals(alive + 1, CLIResourceManager.getInstance().getAliveConnectionsCount());
        SessionMaintainer.getInstance().terminateSession("bob");
        assertFalse(SessionMaintainer.getInstance().isSessionMaintained("bob"));
        // terminateSession drops the retention and closes the session.
        assertEquals(alive, CLIResourceManager.getInstance().getAliveConnectionsCount());
    }
}
