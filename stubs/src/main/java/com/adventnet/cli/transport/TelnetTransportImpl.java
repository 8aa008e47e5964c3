// Stand-in for the CLI API: the telnet transport, on Apache Commons Net's TelnetClient.
package com.adventnet.cli.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetTransportImpl implements CLITransportProvider
{
    private TelnetClient client;

    /**
     * Connects only, unlike the CLI API's telnet transport, which also logs in by answering the
     * login and password prompts with the options' credentials.
     */
    public void open(CLIProtocolOptions options, int timeout) throws Exception
    {
        if (options instanceof TelnetProtocolOptionsImpl && ((TelnetProtocolOptionsImpl)options).getPerformPing()
            && !InetAddress.getByName(options.getRemoteHost()).isReachable(timeout))
            throw new Exception("Host " + options.getRemoteHost() + " is not reachable");
        client = new TelnetClient();
        client.setConnectTimeout(timeout);
        client.connect(options.getRemoteHost(), options.getRemotePort());
        client.setTcpNoDelay(true);
    }

    public InputStream getInputStream()
    {
        return client.getInputStream();
    }

    public OutputStream getOutputStream()
    {
        return client.getOutputStream();
    }

    public void close() throws Exception
    {
        if (client != null && client.isConnected())
            client.disconnect();
    }
}
