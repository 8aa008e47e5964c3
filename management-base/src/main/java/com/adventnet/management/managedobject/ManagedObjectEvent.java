package com.adventnet.management.managedobject;

import com.adventnet.management.Event;

/**
 * The event ManagedObjectEventFilter makes of a managed object update.
 */
public class ManagedObjectEvent extends Event {
    public ManagedObjectEvent() {
    }
}
