/*
 * Checks that the ManagementServer singleton routes a CLIProperty to the CLI provider. The test
 * starts its own CLI device, opens a telnet session through the server, runs a synchronous command
 * on it and closes it. Each step is checked against the resource manager's alive-connection count.
 * The try/finally stops the device even when an assertion fails.
 */
package com.adventnet.management.cli;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.cli.CLIResourceManager;
import com.adventnet.cli.device.CLIDevice;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** ManagementServer routes CLI properties to the CLI provider. */
class ManagementServerCLIRoutingTest
{
    @Test
    void establishSyncSendAndTerminateRouteToTheCLIProvider() throws Exception
    {
        CLIDevice device = new CLIDevice(0, 0);
        device.start();
        try
        {
            CLIResourceManager manager = CLIResourceManager.getInstance();
            // The count is taken as a baseline, since other tests may leave connections open.
            int alive = manager.getAliveConnectionsCount();
            CLIProperty p = new CLIProperty();
            p.setTargetHost("localhost");
            p.setTargetPort(String.valueOf(device.getTelnetPort()));
            p.setLoginName("admin");
            p.setPassword("admin");
            p.setLoginPrompt("login:");
            p.setPasswordPrompt("Password:");
            p.setShellPrompt(">");
            p.setTimeout(2000);
            ManagementServer ms = ManagementServer.getInstance();
            String id = ms.establishSession(p);
            assertNotNull(id);
            assertEquals(alive + 1, manager.getAliveConnectionsCount());

            p.setCommandList(new String[] {"show hostname"});
            p.setPromptList(new String[] {">"});
            ManagementServerResultEvent r = ms.syncSend(p);
            // A freshly started device reports the hostname Router.
            assertEquals("Router", ((Hashtable)r.getResult()).get(0));
            assertEquals("0", ((Hashtable)r.getErrObject()).get(0));
            // The count is unchanged, so syncSend reused the session opened by establishSession.
            assertEquals(alive + 1, manager.getAliveConnectionsCount());

            // The session is closed by the returned id, not by the property.
            ms.terminateSession(id);
            assertEquals(alive, manager.getAliveConnectionsCount());
        }
        finally
        {
            device.stop();
        }
    }
}
