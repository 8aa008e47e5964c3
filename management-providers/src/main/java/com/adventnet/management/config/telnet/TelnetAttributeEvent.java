package com.adventnet.management.config.telnet;

import com.adventnet.management.config.AttributeEvent;

/**
 * The event TelnetConfigProvider gives for an attribute configured over a CLI session.
 */
public class TelnetAttributeEvent extends AttributeEvent
{
    public TelnetAttributeEvent(String methodType, String requestId, String deviceName, String identifier, String label,
                                String value, int status, String message, boolean stopOnError)
    {
        super(methodType, requestId, deviceName, identifier, label, value, status, message, stopOnError);
    }
}
