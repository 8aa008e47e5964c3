/*
 * Lists the remote operations of the configuration server, most keyed by a task name. A task is
 * created from XML, run, queried for status, devices and pending work, and removed. Clients
 * register a ConfigTaskListener per task name to receive AttributeEvents. Every method declares
 * RemoteException, as a method of a Remote interface must.
 */
package com.adventnet.management.config;

import com.adventnet.management.transaction.UserTransactionException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote interface of the configuration server. The methods are those of the operation table of
 * DeviceConfigurationAPIImpl_Stub; their names and descriptors give the per-method hashes the stub
 * sends, so they must not change.
 */
public interface DeviceConfigurationAPI extends Remote
{
    public void createTask(String taskXML)
        throws ConfigException, TaskExistsException, UserTransactionException, RemoteException;

    public void deregisterTaskListener(String taskName) throws RemoteException;

    public void executeTask(String taskName)
        throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException;

    /**
     * An overload of executeTask: its different parameter list gives a different descriptor, and
     * so a different hash, from the one-argument form.
     */
    public String executeTask(String taskName, int retries)
        throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException;

    public void executeTemplateTask(String taskName, Properties values) throws ConfigException, RemoteException;

    public String getDeviceConfiguration(String taskName) throws ConfigException, TaskNotFoundException, RemoteException;

    public Vector getDevices(String taskName) throws RemoteException;

    public Vector getPendingDevices(String taskName) throws RemoteException;

    public Vector getPendingTasks() throws RemoteException;

    public String getStatus(String taskName) throws RemoteException;

    /**
     * Likewise separate from the one-argument getStatus in the stub's table.
     */
    public String getStatus(String taskName, String deviceName) throws RemoteException;

    public String getTask(String taskName)
        throws ConfigException, TaskNotFoundException, UserTransactionException, RemoteException;

    /**
     * The listener is itself Remote, so the server reaches the client through the listener's own
     * stub.
     */
    public void registerTaskListener(String taskName, ConfigTaskListener listener) throws RemoteException;

    public void removeTask(String taskName) throws ConfigException, UserTransactionException, RemoteException;

    public void retainSession() throws RemoteException;

    public void terminateSession() throws RemoteException;
}
