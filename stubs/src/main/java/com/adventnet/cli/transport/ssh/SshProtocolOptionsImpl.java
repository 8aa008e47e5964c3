// Stand-in for the CLI API: SSH options (password login, terminal type of the shell).
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class SshProtocolOptionsImpl extends CLIProtocolOptions
{
    private String terminalType;

    public SshProtocolOptionsImpl()
    {
        setRemotePort(22);
    }

    public String getTerminalType()
    {
        return terminalType;
    }

    public void setTerminalType(String terminalType)
    {
        this.terminalType = terminalType;
    }
}
