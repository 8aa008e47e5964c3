package com.adventnet.management;

/**
 * Converts a protocol notification into an Event.
 */
public interface MSEventFilter {
    Event filterEvent(Object o);
}
