package com.adventnet.management;

/**
 * The component of a property (Property.getComponent) that takes its results or errors.
 */
public interface ProtocolListener {
    void processError(Property p, byte errStat, String errString);

    void setProtocolResult(Property p, Object result);
}
