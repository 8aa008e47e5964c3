package com.adventnet.management.managedobject;

/**
 * The managed object API handler an observer may be tied to (ManagedObjectTopoObserverImpl.moapi).
 */
public interface ManagedObjectApiHandlerIfc {
}
