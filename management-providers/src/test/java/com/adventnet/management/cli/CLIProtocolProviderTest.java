/*
 * Tests the CLI protocol provider over telnet and SSH against one local CLI device. The device is
 * created with ports 0, 0, and its telnet and SSH ports are read back after start. It is shared by
 * every test and stopped once at the end. The property helper builds connection settings for
 * either transport. The tests then check synchronous sends, an asynchronous send with callback and
 * notification listeners, and explicit session setup and teardown. Output and status come back as
 * tables keyed by command index. Each test ends the sessions it opened, so the resource manager's
 * alive-connection count is left where it started.
 */
package com.adventnet.management.cli;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.device.CLIDevice;
import com.adventnet.management.MSNotification;
import com.adventnet.management.ManagementServerResultEvent;

import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The CLIProtocolProvider of management-providers over telnet and over SSH against the CLI device stand-in. */
class CLIProtocolProviderTest
{
    /**
     * State left on the device by one session, such as a changed hostname, is seen by later
     * sessions and tests.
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

    /**
     * The password is a parameter so a test can try a wrong one. Telnet needs the login and
     * password prompts. SSH sets no prompts and instead names its transport class and terminal
     * type through user properties.
     */
    static CLIProperty property(boolean ssh, String password)
    {
        CLIProperty p = new CLIProperty();
        p.setTargetHost("127.0.0.1");
        p.setLoginName("admin");
        p.setPassword(password);
        p.setShellPrompt(">");
        p.setTimeout(2000);
        if (ssh)
        {
            p.setTargetPort(String.valueOf(device.getSshPort()));
            p.setUserProperty("CUSTOM_PROTOCOL", "com.adventnet.cli.transport.ssh.SshTransportImpl");
            p.setUserProperty("terminalType", "vt220");
        }
        else
        {
            p.setTargetPort(String.valueOf(device.getTelnetPort()));
            p.setLoginPrompt("login:");
            p.setPasswordPrompt("Password:");
        }
        return p;
    }

    @Test
    void syncSendOverTelnetAndSsh() throws Exception
    {
        CLIProtocolProvider provider = new CLIProtocolProvider();
        Properties action = new Properties();
        // When a command such as enable draws a Password: prompt, the provider sends the mapped
        // reply "secret" plus a carriage return. It then waits for the command's own prompt.
        action.setProperty("Password:", "secret\r");
        CLIProperty telnet = property(false, "admin");
        telnet.setCommandList(new String[] {"enable", "hostname core-1", "show hostname"});
        // Prompt list entries pair with commands by index; after enable the device prompt changes
        // from > to #.
        telnet.setPromptList(new String[] {"#", "#", "#"});
        telnet.setPromptAction(action);
        ManagementServerResultEvent r = provider.syncSend(telnet);
        // Both tables are keyed by Integer command index. Status "0" marks success, and index 2
        // (show hostname) returns the name set at index 1.
        assertEquals("0", ((Hashtable)r.getErrObject()).get(1));
        assertEquals("core-1", ((Hashtable)r.getResult()).get(2));

        CLIProperty ssh = property(true, "admin");
        ssh.setCommandList(new String[] {"show terminal", "enable", "show running-config", "hostname"});
        // show terminal runs before enable, so its expected prompt is still >. Its output reports
        // the vt220 type passed as a user property.
        ssh.setPromptList(new String[] {">", "#", "#", "#"});
        ssh.setPromptAction(action);
        r = provider.syncSend(ssh);
        Hashtable output = (Hashtable)r.getResult();
        Hashtable status = (Hashtable)r.getErrObject();
        assertEquals("Terminal type is vt220", output.get(0));
        assertEquals("0", status.get(1));
        // The running config already holds hostname core-1, set by the telnet session, because
        // both transports reach the same device.
        assertEquals("hostname core-1\nend", output.get(2));
        // hostname with no argument fails: its status is "-1" and its output is the device's error
        // line.
        assertEquals("-1", status.get(3));
        assertEquals("% Unknown command: hostname", output.get(3));
        provider.terminateSession(telnet);
        provider.terminateSession(ssh);
    }

    @Test
    void sendAndNotificationsOverSsh() throws Exception
    {
        // Queues collect the callbacks so the test can wait on them with a timeout.
        CLIProtocolProvider provider = new CLIProtocolProvider();
        LinkedBlockingQueue<ManagementServerResultEvent> replies = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<MSNotification> notes = new LinkedBlockingQueue<>();
        provider.addMSCallbackListener(replies::add);
        provider.addMSNotifyListener(notes::add);
        CLIProperty p = property(true, "admin");
        p.setCommand("debug on");
        p.setPromptList(new String[] {">"});
        p.setRequestID(7);
        // send returns before the reply arrives; the reply comes back through the callback
        // listener.
        provider.send(p);
        assertTrue(replies.poll(3, TimeUnit.SECONDS).getResult().toString().endsWith("Debugging is on"));
        // the session was opened by send; its unsolicited line came before anyone registered
        assertNull(notes.poll(600, TimeUnit.MILLISECONDS));

        p.setRequestID(8);
        // Notifications for this session are delivered tagged with the request ID in force at
        // registration, 8.
        provider.registerForNotification(p);
        provider.syncSend(p);
        MSNotification note = notes.poll(3, TimeUnit.SECONDS);
        assertEquals("8", note.requestId);
        assertTrue(note.notifResult.toString().startsWith("%DEBUG: "), note.notifResult.toString());
        provider.unregisterForNotification(p);
        // After unregistering, the same command produces no notification within a second.
        provider.syncSend(p);
        assertNull(notes.poll(1, TimeUnit.SECONDS));
        provider.terminateSession(p);
    }

    @Test
    void establishAndTerminateSessionOverSsh() throws Exception
    {
        CLIResourceManager manager = CLIResourceManager.getInstance();
        int alive = manager.getAliveConnectionsCount();
        CLIProtocolProvider provider = new CLIProtocolProvider();
        // A wrong password makes establishSession return null rather than throw.
        assertNull(provider.establishSession(property(true, "wrong")));
        CLIProperty p = property(true, "admin");
        // On success the returned id is the property's own session key, and one connection stays
        // alive until terminateSession.
        assertEquals(p.getSessionKey(), provider.establishSession(p));
        assertEquals(alive + 1, manager.getAliveConnectionsCount());
        provider.terminateSession(p);
        assertEquals(alive, manager.getAliveConnectionsCount());
    }
}
