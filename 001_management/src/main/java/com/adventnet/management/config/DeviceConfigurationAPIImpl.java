package com.adventnet.management.config;

import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.SAP;
import com.adventnet.management.transaction.UserTransactionException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The configuration server's remote object. It directly implements DeviceConfigurationAPI, so RMI
 * exports it with DeviceConfigurationAPIImpl_Stub as its stub.
 */
public class DeviceConfigurationAPIImpl extends UnicastRemoteObject implements DeviceConfigurationAPI
{
    private Hashtable tasks = new Hashtable();
    private ConfigAuditAPI auditAPI = null;

    public DeviceConfigurationAPIImpl() throws RemoteException
    {
        super();
    }

    public void setAuditAPI(ConfigAuditAPI auditAPI)
    {
        this.auditAPI = auditAPI;
    }

    public void createTask(String taskXML)
        throws ConfigException, TaskExistsException, UserTransactionException, RemoteException
    {
        ConfigTask task;
        try
        {
            task = new ConfigTask(SAP.loadTemplate(taskXML, "ConfigTask"));
        }
        catch(InvalidTemplateException ex)
        {
            throw new ConfigException(ex.getMessage());
        }
        synchronized(tasks)
        {
            if(tasks.containsKey(task.getTaskName()))
                throw new TaskExistsException(task.getTaskName());
            tasks.put(task.getTaskName(), taskXML);
        }
    }

    public void deregisterTaskListener(String taskName) throws RemoteException
    {
    }

    public void executeTask(String taskName)
        throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException
    {
        executeTask(taskName, 0);
    }

    public String executeTask(String taskName, int retries)
        throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException
    {
        throw new ConfigException("executeTask");
    }

    public void executeTemplateTask(String taskName, Properties values) throws ConfigException, RemoteException
    {
        throw new ConfigException("executeTemplateTask");
    }

    public String getDeviceConfiguration(String taskName) throws ConfigException, TaskNotFoundException, RemoteException
    {
        throw new ConfigException("getDeviceConfiguration");
    }

    public Vector getDevices(String taskName) throws RemoteException
    {
        return new Vector();
    }

    public Vector getPendingDevices(String taskName) throws RemoteException
    {
        return new Vector();
    }

    public Vector getPendingTasks() throws RemoteException
    {
        return new Vector();
    }

    public String getStatus(String taskName) throws RemoteException
    {
        return null;
    }

    public String getStatus(String taskName, String deviceName) throws RemoteException
    {
        return null;
    }

    public String getTask(String taskName)
        throws ConfigException, TaskNotFoundException, UserTransactionException, RemoteException
    {
        String xml = (String)tasks.get(taskName);
        if(xml == null)
            throw new TaskNotFoundException(taskName);
        return xml;
    }

    public void registerTaskListener(String taskName, ConfigTaskListener listener) throws RemoteException
    {
    }

    public void removeTask(String taskName) throws ConfigException, UserTransactionException, RemoteException
    {
        if(tasks.remove(taskName) == null)
            throw new ConfigException(I18NUtil.getString("Task not found: ") + taskName);
    }

    public void retainSession() throws RemoteException
    {
    }

    public void terminateSession() throws RemoteException
    {
    }
}
