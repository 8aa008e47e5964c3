package com.adventnet.management.config;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback of a configuration client. The server calls it with the event of each
 * attribute of a task the listener is registered for.
 */
public interface ConfigTaskListener extends Remote
{
    public void processEvent(AttributeEvent event) throws RemoteException;
}
