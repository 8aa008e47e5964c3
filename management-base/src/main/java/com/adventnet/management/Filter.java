package com.adventnet.management;

/**
 * Turns a protocol result into the form the caller wants. A property names its filter class
 * (Property.setFilterClass); ManagementServer applies it to the result of syncSend.
 */
public abstract class Filter {
    public Filter() {
    }

    /**
     * @param p the property the result answers
     * @param result the result object from the protocol provider
     * @param name the property's filter parameters
     */
    public abstract Object getFilteredObject(Property p, Object result, String name) throws Exception;
}
