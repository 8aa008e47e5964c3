package com.adventnet.management.managedobject;

/**
 * Told of each managed object update that ManagedObjectTopoObserverImpl receives.
 */
public interface MOObserver {
    void update(String updateType, ManagedObjectPDU pdu);
}
