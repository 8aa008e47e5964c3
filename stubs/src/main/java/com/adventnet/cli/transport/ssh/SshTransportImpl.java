// Stand-in for the CLI API: the SSH transport (password login, an interactive shell), on JSch.
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.OutputStream;

public class SshTransportImpl implements CLITransportProvider
{
    private Session session;
    private ChannelShell channel;
    private InputStream in;
    private OutputStream out;

    public void open(CLIProtocolOptions options, int timeout) throws Exception
    {
        session = new JSch().getSession(options.getLoginName(), options.getRemoteHost(), options.getRemotePort());
        session.setPassword(options.getPassword());
        // a stand-in device has a new host key on every start; there is no known_hosts to check it against
        session.setConfig("StrictHostKeyChecking", "no");
        session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
        session.connect(timeout);
        channel = (ChannelShell)session.openChannel("shell");
        if (options instanceof SshProtocolOptionsImpl && ((SshProtocolOptionsImpl)options).getTerminalType() != null)
            channel.setPtyType(((SshProtocolOptionsImpl)options).getTerminalType());
        in = channel.getInputStream();
        out = channel.getOutputStream();
        channel.connect(timeout);
    }

    public InputStream getInputStream()
    {
        return in;
    }

    public OutputStream getOutputStream()
    {
        return out;
    }

    public void close() throws Exception
    {
        if (channel != null)
            channel.disconnect();
        if (session != null)
            session.disconnect();
    }
}
