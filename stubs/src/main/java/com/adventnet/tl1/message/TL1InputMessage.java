// Stand-in for the TL1 API: an input (command) message VERB-MOD:TID:AID:CTAG:GENERAL:PAYLOAD;
package com.adventnet.tl1.message;

public class TL1InputMessage extends TL1Message
{
    private String commandCode;
    private String targetId;
    private String accessId;
    private String correlationTag;
    private String generalBlock;
    private String payload;
    private boolean appendFront = false;
    private boolean appendEnd = false;
    private String appendFrontString = "";
    private String appendEndString = "";

    /**
     * @param generalBlock null when the message has no general block
     * @param payload null when the message has no payload
     */
    public TL1InputMessage(String commandCode, String targetId, String accessId, String correlationTag,
        String generalBlock, String payload)
    {
        this.commandCode = commandCode;
        this.targetId = targetId;
        this.accessId = accessId;
        this.correlationTag = correlationTag;
        this.generalBlock = generalBlock;
        this.payload = payload;
    }

    public String getCommandCode()
    {
        return commandCode;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public String getAccessId()
    {
        return accessId;
    }

    public String getCorrelationTag()
    {
        return correlationTag;
    }

    public String getPayload()
    {
        return payload;
    }

    public void setAppendFront(boolean appendFront)
    {
        this.appendFront = appendFront;
    }

    public void setAppendFrontString(String s)
    {
        appendFrontString = s;
    }

    public void setAppendEnd(boolean appendEnd)
    {
        this.appendEnd = appendEnd;
    }

    public void setAppendEndString(String s)
    {
        appendEndString = s;
    }

    /**
     * The command text; the front and end strings, when enabled, go before and after it.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (appendFront)
        {
            sb.append(appendFrontString);
        }
        sb.append(commandCode).append(':').append(targetId).append(':').append(accessId);
        sb.append(':').append(correlationTag);
        if (generalBlock != null || payload != null)
        {
            sb.append(':').append(generalBlock == null ? "" : generalBlock);
            if (payload != null)
            {
                sb.append(':').append(payload);
            }
        }
        sb.append(';');
        if (appendEnd)
        {
            sb.append(appendEndString);
        }
        return sb.toString();
    }
}
