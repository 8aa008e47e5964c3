package com.adventnet.management.xml;

/**
 * One value of a result sent to a client.
 */
public class Values {

    public Object object;

    public Values() {
    }

    public Values(Object aObject) {
        object = aObject;
    }
}
