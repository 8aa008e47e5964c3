// Stand-in for the CLI API: telnet options (login and password prompts of the device, ping first).
package com.adventnet.cli.transport;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions
{
    private String loginPrompt;
    private String passwdPrompt;
    private boolean performPing = false;

    public TelnetProtocolOptionsImpl()
    {
        setRemotePort(23);
    }

    public String getLoginPrompt()
    {
        return loginPrompt;
    }

    public void setLoginPrompt(String loginPrompt)
    {
        this.loginPrompt = loginPrompt;
    }

    public String getPasswdPrompt()
    {
        return passwdPrompt;
    }

    public void setPasswdPrompt(String passwdPrompt)
    {
        this.passwdPrompt = passwdPrompt;
    }

    public boolean getPerformPing()
    {
        return performPing;
    }

    public void setPerformPing(boolean performPing)
    {
        this.performPing = performPing;
    }
}
