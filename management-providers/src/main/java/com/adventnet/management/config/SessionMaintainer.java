package com.adventnet.management.config;

import com.adventnet.management.ManagementServer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps a user's device sessions open between tasks: after retainSession(user) the config
 * providers store the sessions they open in ConfigProvider.deviceSessionMap (keys
 * user@device@port) and reuse them; terminateSession(user) closes them and stops keeping them.
 */
public class SessionMaintainer
{
    private static SessionMaintainer instance = null;

    private Vector users = new Vector();

    private SessionMaintainer()
    {
    }

    public static synchronized SessionMaintainer getInstance()
    {
        if (instance == null)
            instance = new SessionMaintainer();
        return instance;
    }

    public synchronized boolean isSessionMaintained(String userName)
    {
        return users.contains(String.valueOf(userName));
    }

    public synchronized void retainSession(String userName)
    {
        if (!users.contains(String.valueOf(userName)))
            users.addElement(String.valueOf(userName));
    }

    /**
     * Closes the user's kept sessions through the ManagementServer and stops keeping them.
     */
    public void terminateSession(String userName)
    {
        synchronized (this)
        {
            users.removeElement(String.valueOf(userName));
        }
        Vector ids = new Vector();
        synchronized (ConfigProvider.deviceSessionMap)
        {
            String prefix = userName + "@";
            Vector keys = new Vector(ConfigProvider.deviceSessionMap.keySet());
            for (Enumeration e = keys.elements(); e.hasMoreElements();)
            {
                String key = (String)e.nextElement();
                if (key.startsWith(prefix))
                    ids.addElement(ConfigProvider.deviceSessionMap.remove(key));
            }
        }
        for (int i = 0; i < ids.size(); i++)
        {
            try
            {
                ManagementServer.getInstance().terminateSession((String)ids.elementAt(i));
            }
            catch (Exception e)
            {
                System.err.println("Cannot close session " + ids.elementAt(i) + ": " + e);
            }
        }
    }
}
