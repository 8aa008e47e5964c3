// Stand-in for the CLI API: a command sent over a CLISession, or the device's reply to it.
package com.adventnet.cli;

import java.util.Properties;

public class CLIMessage
{
    private String data;
    private String cliPrompt = null;
    private Properties promptAction = null;
    private boolean commandEcho = true;
    private int msgID = 0;
    private int requestTimeout = 0;
    private boolean partialResponse = false;

    public CLIMessage(String data)
    {
        this.data = data;
    }

    /** The command of a request, or the output of a reply. */
    public Object getData()
    {
        return data;
    }

    public int getMsgID()
    {
        return msgID;
    }

    public void setMsgID(int msgID)
    {
        this.msgID = msgID;
    }

    /** True when the reply ended by timeout, or when the device answered with an error line. */
    public boolean getPartialResponse()
    {
        return partialResponse;
    }

    public void setPartialResponse(boolean partialResponse)
    {
        this.partialResponse = partialResponse;
    }

    /** The prompt that ends the reply; null means the session's shell prompt. */
    public String getCLIPrompt()
    {
        return cliPrompt;
    }

    public void setCLIPrompt(String prompt)
    {
        this.cliPrompt = prompt;
    }

    /** Prompts met while the reply comes (keys) and the text to answer each with (values, sent as given). */
    public Properties getCLIPromptAction()
    {
        return promptAction;
    }

    public void setCLIPromptAction(Properties promptAction)
    {
        this.promptAction = promptAction;
    }

    /** With false, the device's echo of the command is left out of the reply. */
    public boolean getCommandEcho()
    {
        return commandEcho;
    }

    public void setCommandEcho(boolean commandEcho)
    {
        this.commandEcho = commandEcho;
    }

    /** Milliseconds to wait for the prompt; 0 or less means the session's default. */
    public int getRequestTimeout()
    {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout)
    {
        this.requestTimeout = requestTimeout;
    }
}
