/*
 * Holds the record of one configured attribute exactly as passed to the constructor and hands it
 * back through getters. Only the attribute type and the member events can change after
 * construction. Being Serializable, an instance can be passed by value to the remote
 * ConfigTaskListener.processEvent.
 */
package com.adventnet.management.config;

import java.io.Serializable;

/**
 * What a config provider reports for one configured attribute: the task's method and request id,
 * the device, the attribute (identifier, label, value) and its result (status 0 success, -1
 * failure, message). A group attribute's event carries its members' events.
 */
public class AttributeEvent implements Serializable
{
    private String methodType;
    private String requestId;
    private String deviceName;
    private String identifier;
    private String label;
    private String value;
    private int status;
    private String message;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean stopOnError;
    /**
     * Starts as 1, the plain-attribute code used by the Attribute tag, until setAttributeType
     * changes it.
     */
    private int attributeType = 1;
    /**
     * Stays null unless setGroupEvents is called, so callers must check for null before walking a
     * group's members.
     */
    private AttributeEvent[] groupEvents;

    public AttributeEvent(String methodType, String requestId, String deviceName, String identifier, String label,
                          String value, int status, String message, boolean stopOnError)
    {
        this.methodType = methodType;
        this.requestId = requestId;
        this.deviceName = deviceName;
        this.identifier = identifier;
        this.label = label;
        this.value = value;
        this.status = status;
        this.message = message;
        this.stopOnError = stopOnError;
    }

    public String getMethodType()
    {
        return methodType;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getLabel()
    {
        return label;
    }

    public String getValue()
    {
        return value;
    }

    public int getStatus()
    {
        return status;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isStopOnError()
    {
        return stopOnError;
    }

    public int getAttributeType()
    {
        return attributeType;
    }

    public void setAttributeType(int attributeType)
    {
        this.attributeType = attributeType;
    }

    public AttributeEvent[] getGroupEvents()
    {
        // Returns the stored array itself, so changes a caller makes to its elements show through
        // this event.
        return groupEvents;
    }

    public void setGroupEvents(AttributeEvent[] groupEvents)
    {
        this.groupEvents = groupEvents;
    }

    public String toString()
    {
        // Leaves out the label, value, stop flag, type and member events; a null field prints as
        // "null", e.g. "set r1 null id status -1: timeout".
        return methodType + " " + requestId + " " + deviceName + " " + identifier + " status " + status + ": " + message;
    }
}
