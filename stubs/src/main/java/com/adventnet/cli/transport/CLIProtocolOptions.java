// Stand-in for the CLI API: what every CLI transport needs to reach and log into a device.
package com.adventnet.cli.transport;

public abstract class CLIProtocolOptions
{
    private String remoteHost = "localhost";
    private int remotePort;
    private String loginName;
    private String password;
    private String prompt;

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost)
    {
        this.remoteHost = remoteHost;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public void setRemotePort(int remotePort)
    {
        this.remotePort = remotePort;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /** The shell prompt that ends the login and, by default, each reply. */
    public String getPrompt()
    {
        return prompt;
    }

    public void setPrompt(String prompt)
    {
        this.prompt = prompt;
    }
}
