package com.adventnet.management.config.xml;

import java.io.Serializable;

/**
 * The outcome of configuring one attribute: status 0 for success, -1 for failure, and the device's
 * reply or the error as message. A group's result holds its members' results and succeeds when
 * they all do.
 */
public class AttributeResult implements Serializable
{
    private String identifier;
    private int status;
    private String message;
    private AttributeResult[] groupResult;

    public AttributeResult(String identifier, int status, String message)
    {
        this.identifier = identifier;
        this.status = status;
        this.message = message;
    }

    public AttributeResult(AttributeResult[] groupResult)
    {
        this.groupResult = groupResult;
        status = 0;
        if (groupResult != null)
        {
            for (int i = 0; i < groupResult.length; i++)
            {
                if (groupResult[i] == null || groupResult[i].getStatus() != 0)
                    status = -1;
            }
        }
        message = (status == 0) ? "Success" : "Failed";
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public int getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }

    public AttributeResult[] getGroupResult()
    {
        return groupResult;
    }
}
