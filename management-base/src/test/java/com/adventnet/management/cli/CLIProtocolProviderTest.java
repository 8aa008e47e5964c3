/*
 * Drives CLIProtocolProvider over telnet against a CLIDevice that is started once for the whole
 * class and stopped after it. The port is read from the device, not fixed. Each test builds its
 * request with property(), which varies only the password. syncSend reports one status and one
 * output per command in two Hashtables keyed by the command's index, with "0" for success and "-1"
 * for failure. send answers through the callback listener, and unsolicited device output reaches
 * the notify listener. A session that is opened should be closed with terminateSession, because
 * CLIResourceManager counts the live connections.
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

/** The CLIProtocolProvider of management-base over telnet against the CLI device stand-in. */
class CLIProtocolProviderTest
{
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
     * Holds everything a login needs: host, port, user, the three prompts and a 2000 ms timeout.
     * Only the password is a parameter, so a caller can make the login fail on purpose.
     */
    static CLIProperty property(String password)
    {
        CLIProperty p = new CLIProperty();
        p.setTargetHost("127.0.0.1");
        p.setTargetPort(String.valueOf(device.getTelnetPort()));
        p.setLoginName("admin");
        p.setPassword(password);
        p.setLoginPrompt("login:");
        p.setPasswordPrompt("Password:");
        p.setShellPrompt(">");
        p.setTimeout(2000);
        return p;
    }

    @Test
    void syncSendRunsCommandsWithPromptsAndPromptAction() throws Exception
    {
        CLIProtocolProvider provider = new CLIProtocolProvider();
        CLIProperty p = property("admin");
        // Commands and prompts are parallel arrays: command i is finished when prompt i is seen.
        // "enable" asks for a password, which the promptAction below answers with "secret\r"
        // before "#" appears. The last command waits for "NOPROMPT", which the device never
        // prints.
        p.setCommandList(new String[] {"enable", "interface 7 description to-core", "show running-config", "shwo version", "show hostname"});
        p.setPromptList(new String[] {"#", "#", "#", "#", "NOPROMPT"});
        Properties action = new Properties();
        action.setProperty("Password:", "secret\r");
        p.setPromptAction(action);
        // Shortens the wait for the prompt that never comes, so the command at index 4 gives up
        // after about one second.
        p.setTimeout(1000);
        ManagementServerResultEvent r = provider.syncSend(p);
        Hashtable status = (Hashtable)r.getErrObject();
        Hashtable output = (Hashtable)r.getResult();
        // The status and output tables use Integer keys, so a lookup with the int 0 autoboxes and
        // finds the entry.
        assertEquals("0", status.get(0));
        assertEquals("0", status.get(1));
        assertEquals("0", status.get(2));
        assertTrue(((String)output.get(2)).contains("interface 7\n description to-core"), (String)output.get(2));
        // The misspelled command still gets its prompt, but it is marked "-1", and its output is
        // only the device's error line.
        assertEquals("-1", status.get(3));
        assertEquals("% Unknown command: shwo version", output.get(3));
        // the prompt never comes: a timeout gives the output so far
        assertEquals("-1", status.get(4));
        assertTrue(((String)output.get(4)).startsWith("Router"), (String)output.get(4));
        provider.terminateSession(p);

        // a wrong enable password: the device's error line follows the answered prompt
        p.setCommandList(new String[] {"enable"});
        // A refused enable leaves the device at the user prompt ">", so that is the prompt to wait
        // for.
        p.setPromptList(new String[] {">"});
        action.setProperty("Password:", "wrong\r");
        assertEquals("-1", ((Hashtable)provider.syncSend(p).getErrObject()).get(0));
        provider.terminateSession(p);
    }

    @Test
    void sendAnswersByCallbackAndUnsolicitedOutputByNotification() throws Exception
    {
        // send runs in the background: it returns the request id at once, and the reply arrives
        // later on the callback listener. The test therefore waits on blocking queues.
        CLIProtocolProvider provider = new CLIProtocolProvider();
        LinkedBlockingQueue<ManagementServerResultEvent> replies = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<MSNotification> notes = new LinkedBlockingQueue<>();
        provider.addMSCallbackListener(replies::add);
        provider.addMSNotifyListener(notes::add);
        CLIProperty p = property("admin");
        p.setCommand("show hostname");
        p.setPromptList(new String[] {">"});
        p.setRequestID(41);
        assertEquals(41, provider.send(p));
        ManagementServerResultEvent reply = replies.poll(3, TimeUnit.SECONDS);
        assertEquals(41, reply.getRequestID());
        assertTrue(reply.getResult().toString().endsWith("Router"), reply.getResult().toString());

        CLIProperty reg = property("admin");
        reg.setRequestID(42);
        // Registers request 42 for notifications. The "debug on" run below makes the device print
        // unsolicited lines, which come back as an MSNotification whose requestId is the string
        // "42".
        provider.registerForNotification(reg);
        p.setCommand("debug on");
        provider.syncSend(p);
        MSNotification note = notes.poll(3, TimeUnit.SECONDS);
        assertEquals("42", note.requestId);
        assertTrue(note.notifResult.toString().startsWith("%DEBUG: Router"), note.notifResult.toString());

        provider.unregisterForNotification(reg);
        provider.syncSend(p);
        // After unregistering, the same command must give no notification within one second.
        assertNull(notes.poll(1, TimeUnit.SECONDS));
        provider.terminateSession(p);
    }

    @Test
    void establishAndTerminateSessionWithinTheConnectionLimit() throws Exception
    {
        CLIResourceManager manager = CLIResourceManager.getInstance();
        int alive = manager.getAliveConnectionsCount();
        int max = manager.getSystemWideMaxConnections();
        CLIProtocolProvider provider = new CLIProtocolProvider();
        // A failed login returns null and must not leave a counted connection behind.
        assertNull(provider.establishSession(property("wrong")));
        assertEquals(alive, manager.getAliveConnectionsCount());

        CLIProperty p = property("admin");
        // at the system-wide limit the provider raises it by one for its own session
        manager.setSystemWideMaxConnections(alive);
        try
        {
            assertEquals(p.getSessionKey(), provider.establishSession(p));
            assertEquals(alive + 1, manager.getAliveConnectionsCount());
            assertEquals(alive + 1, manager.getSystemWideMaxConnections());
        }
        finally
        {
            manager.setSystemWideMaxConnections(max);
        }
        // The syncSend below uses the session that establishSession just opened. Terminating it
        // must bring the live count back to where it started.
        p.setCommand("show hostname");
        p.setPromptList(new String[] {">"});
        assertEquals("0", ((Hashtable)provider.syncSend(p).getErrObject()).get(0));
        provider.terminateSession(p);
        assertEquals(alive, manager.getAliveConnectionsCount());
    }
}
