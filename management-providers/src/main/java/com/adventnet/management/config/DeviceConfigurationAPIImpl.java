/*
 * Keeps configuration tasks as XML strings by name and runs them on demand, each execution in its
 * own daemon thread. An execute call parses the stored XML afresh; plan() splits it into steps,
 * providers() gives each step a ConfigProvider, start() marks the task and its devices as running
 * and numbers the execution, and run() takes every device of every step through configure(), an
 * optional rollback() and endSession(). RMI call threads and runner threads share taskStatus and
 * the per-task device maps in deviceStatus; the device maps are read and written while holding the
 * taskStatus lock. getDeviceConfiguration uses the same plan and providers, but reads on the
 * caller's thread and returns the filled XML.
 */
package com.adventnet.management.config;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.Device;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.management.config.xml.SAP;
import com.adventnet.management.transaction.UserTransactionException;

import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.time.LocalDateTime;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The configuration server's remote object. It directly implements DeviceConfigurationAPI, so RMI
 * exports it with DeviceConfigurationAPIImpl_Stub as its stub.
 * <p>
 * Tasks are kept as their XML: &lt;ConfigTask taskName protocol [stopOnError] [rollback]&gt; with
 * &lt;Device&gt; and &lt;Attribute&gt; tags, or with &lt;ConfigTask&gt; sub-tasks (each with its
 * own protocol, or the outer one) run through CombinedConfigProvider. Each execution parses the
 * task afresh and runs in its own thread: every device of every (sub-)task is configured through
 * the provider of the protocol, each attribute result is sent as an event to the listeners of the
 * task, and with an audit store set the execution is recorded in it. A device is named host:port
 * (host alone when it has no port). The user of a request is the client's host; its device sessions
 * are kept between tasks after retainSession until terminateSession.
 */
public class DeviceConfigurationAPIImpl extends UnicastRemoteObject implements DeviceConfigurationAPI
{
    /**
     * Task-level values are Running, Success, Failed and Partial; device-level values are Pending,
     * Running, Success, Failed and Ignored; Not Executed is only ever returned by getStatus and
     * never stored.
     */
    public static final String PENDING = "Pending";
    public static final String RUNNING = "Running";
    public static final String SUCCESS = "Success";
    public static final String FAILED = "Failed";
    public static final String PARTIAL = "Partial";
    public static final String IGNORED = "Ignored";
    public static final String NOT_EXECUTED = "Not Executed";

    /**
     * Group 1 is the text between the braces, so "${host}:${port}" yields the keys host and port.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Task name to the XML string exactly as given to createTask. Every use reparses it, so
     * executions and template fills never share or change a stored DOM.
     */
    private Hashtable tasks = new Hashtable();
    /**
     * Task name to a Vector of ConfigTaskListener. Listeners can be registered for a name before
     * the task exists, and removeTask does not touch this table.
     */
    private Hashtable listeners = new Hashtable();
    /**
     * Task name to the status of its last execution; no entry means the task has not run. Its
     * monitor also guards the running check in start() and the device maps in deviceStatus.
     */
    private Hashtable taskStatus = new Hashtable();
    // task name -> LinkedHashMap of device name -> status of its last execution
    private Hashtable deviceStatus = new Hashtable();
    /**
     * Null means no auditing: startAudit falls back to the local counter and audit() returns at
     * once.
     */
    private ConfigAuditAPI auditAPI = null;
    /**
     * Last execution id handed out. With a store, the next id is one more than the larger of this
     * and the store's maximum: a store maximum of 41 with this at 7 gives 42.
     */
    private int lastExecutionID = 0;

    public DeviceConfigurationAPIImpl() throws RemoteException
    {
        super();
    }

    /**
     * Sets the store executions are recorded in (an initialised ConfigAuditAPI), or null for none.
     */
    public void setAuditAPI(ConfigAuditAPI auditAPI)
    {
        this.auditAPI = auditAPI;
    }

    public void createTask(String taskXML)
        throws ConfigException, TaskExistsException, UserTransactionException, RemoteException
    {
        // Parsing before storing rejects malformed XML and a missing taskName before anything is
        // kept; the unparsed string is what gets stored.
        ConfigTask task = parse(taskXML);
        String name = task.getTaskName();
        if(name == null || name.length() == 0)
            throw new ConfigException(I18NUtil.getString("Task has no taskName"));
        synchronized(tasks)
        {
            // The check and the put happen under one lock, so two concurrent creates of the same
            // name cannot both succeed.
            if(tasks.containsKey(name))
                throw new TaskExistsException(I18NUtil.getString("Task exists: ") + name);
            tasks.put(name, taskXML);
        }
    }

    public String getTask(String taskName)
        throws ConfigException, TaskNotFoundException, UserTransactionException, RemoteException
    {
        String xml = (String)tasks.get(taskName);
        if(xml == null)
            throw new TaskNotFoundException(I18NUtil.getString("Task not found: ") + taskName);
        // Returned unchanged, so a template task still carries its ${key} placeholders.
        return xml;
    }

    public void removeTask(String taskName) throws ConfigException, UserTransactionException, RemoteException
    {
        if(tasks.remove(taskName) == null)
            throw new ConfigException(I18NUtil.getString("Task not found: ") + taskName);
        // Dropping the last status makes getStatus answer null (unknown) for this name from now
        // on.
        taskStatus.remove(taskName);
        deviceStatus.remove(taskName);
    }

    public Vector getDevices(String taskName) throws RemoteException
    {
        Vector names = new Vector();
        String xml = (String)tasks.get(taskName);
        if(xml == null)
            return names;
        // The catch below swallows parse and plan errors, so an unknown task or one whose XML no
        // longer parses gives an empty Vector rather than an exception.
        try
        {
            Vector plan = plan(parse(xml));
            for(int i = 0; i < plan.size(); i++)
            {
                Vector devices = ((Step)plan.elementAt(i)).devices;
                for(int j = 0; j < devices.size(); j++)
                {
                    String name = deviceName((Device)devices.elementAt(j));
                    // Names keep the order of first appearance, so a device shared by two
                    // sub-tasks is listed once.
                    if(!names.contains(name))
                        names.addElement(name);
                }
            }
        }
        catch(ConfigException ex)
        {
        }
        return names;
    }

    public void registerTaskListener(String taskName, ConfigTaskListener listener) throws RemoteException
    {
        // The lock keeps two first registrations for one task from each creating a Vector and
        // losing one of them. The same listener registered twice gets every event twice.
        synchronized(listeners)
        {
            Vector v = (Vector)listeners.get(taskName);
            if(v == null)
            {
                v = new Vector();
                listeners.put(taskName, v);
            }
            v.addElement(listener);
        }
    }

    public void deregisterTaskListener(String taskName) throws RemoteException
    {
        // Drops every listener of the task at once. A run still going on then finds no Vector in
        // notify() and sends nothing further.
        listeners.remove(taskName);
    }

    public void executeTask(String taskName)
        throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException
    {
        // The execution id is discarded here, and failed attributes are not retried.
        executeTask(taskName, 0);
    }

    /**
     * Starts the task and returns its execution id; a device's failed attributes are tried again
     * up to retries times.
     */
    public String executeTask(String taskName, int retries)
        throws ConfigException, InvalidTaskException, TaskExistsException, TaskNotFoundException, RemoteException
    {
        String xml = (String)tasks.get(taskName);
        if(xml == null)
            throw new TaskNotFoundException(I18NUtil.getString("Task not found: ") + taskName);
        // Each execution works on a new parse of the stored XML, so a concurrent createTask or
        // removeTask does not affect a run already planned.
        return start(taskName, parse(xml), retries, "executeTask");
    }

    /**
     * Runs the task with each ${key} in its tags' attribute values replaced by the value of key in
     * values.
     */
    public void executeTemplateTask(String taskName, Properties values) throws ConfigException, RemoteException
    {
        String xml = (String)tasks.get(taskName);
        if(xml == null)
            throw new ConfigException(I18NUtil.getString("Task not found: ") + taskName);
        ConfigTask task = parse(xml);
        // getElementsByTagName("*") returns descendants only, which is why the root is filled
        // separately. fill() changes only attribute values, so this live NodeList keeps its length
        // during the loop.
        NodeList all = task.getElement().getElementsByTagName("*");
        // Placeholders are replaced in this parsed copy alone; the stored string stays a template
        // for later calls.
        fill(task.getElement(), values);
        for(int i = 0; i < all.getLength(); i++)
            fill((Element)all.item(i), values);
        try
        {
            // Templates always run with zero retries. The two exceptions below are rewrapped with
            // their messages, because this method declares only ConfigException.
            start(taskName, task, 0, "executeTemplateTask");
        }
        catch(InvalidTaskException ex)
        {
            throw new ConfigException(ex.getMessage());
        }
        catch(TaskExistsException ex)
        {
            throw new ConfigException(ex.getMessage());
        }
    }

    /**
     * Rewrites every attribute value of one element: with host=sw1, "ip=${host}" becomes "ip=sw1".
     * Text content is left alone. A key with no value, or a null values, aborts with
     * ConfigException before the task starts.
     */
    private void fill(Element element, Properties values) throws ConfigException
    {
        NamedNodeMap attrs = element.getAttributes();
        for(int i = 0; i < attrs.getLength(); i++)
        {
            Node attr = attrs.item(i);
            Matcher m = PLACEHOLDER.matcher(attr.getNodeValue());
            StringBuffer sb = new StringBuffer();
            while(m.find())
            {
                String value = (values == null) ? null : values.getProperty(m.group(1));
                if(value == null)
                    throw new ConfigException(I18NUtil.getString("No value for template key ") + m.group(1));
                // quoteReplacement makes any $ or \ in a value literal, where appendReplacement
                // would otherwise treat them as group references.
                m.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            m.appendTail(sb);
            attr.setNodeValue(sb.toString());
        }
    }

    /**
     * Reads the task's attributes from each of its devices; returns the task's XML with the
     * attributes the provider read (their value attribute holding the device's answer) inside
     * each Device tag.
     */
    public String getDeviceConfiguration(String taskName) throws ConfigException, TaskNotFoundException, RemoteException
    {
        String xml = (String)tasks.get(taskName);
        if(xml == null)
            throw new TaskNotFoundException(I18NUtil.getString("Task not found: ") + taskName);
        ConfigTask task = parse(xml);
        Vector plan = plan(task);
        String user = clientUser();
        // Providers are needed here only so that reader() has one to ask. Unlike an execution,
        // this path sets no status, writes no audit rows and sends no events.
        providers(plan, user);
        Element root = task.getElement();
        Document doc = root.getOwnerDocument();
        for(int i = 0; i < plan.size(); i++)
        {
            Step step = (Step)plan.elementAt(i);
            // A CombinedConfigProvider cannot read, so each step asks its own sub-provider, looked
            // up by the sub-task's name.
            ConfigProvider provider = reader(step, step.task.getTaskName());
            for(int j = 0; j < step.devices.size(); j++)
            {
                Device device = (Device)step.devices.elementAt(j);
                Attribute[] current;
                try
                {
                    // The try/finally closes the device's session even when the read throws; the
                    // exception still reaches the caller, and later devices are not read.
                    current = provider.getCurrentConfiguration(device, step.attributes);
                }
                finally
                {
                    endSession(device, user);
                }
                if(current == null)
                    throw new ConfigException(I18NUtil.getString("No configuration read from ") + deviceName(device));
                // endSession has already used the sessionID attribute, and removing it keeps the
                // session id out of the returned XML.
                device.getElement().removeAttribute("sessionID");
                // importNode deep-copies each read attribute's element into this document, since
                // appendChild accepts only nodes the document owns.
                for(int k = 0; k < current.length; k++)
                    device.getElement().appendChild(doc.importNode(current[k].getElement(), true));
            }
            // the task's own attributes are in the devices now
            for(int k = 0; k < step.attributes.length; k++)
                step.attributes[k].getElement().getParentNode().removeChild(step.attributes[k].getElement());
        }
        // For a task of sub-tasks, every step sits under this one root, so all of them come back
        // in a single string without an XML declaration.
        return toXML(root);
    }

    /**
     * Only tasks whose last execution is Running are listed; a task is never stored as Pending.
     */
    public Vector getPendingTasks() throws RemoteException
    {
        Vector pending = new Vector();
        synchronized(taskStatus)
        {
            for(Enumeration e = taskStatus.keys(); e.hasMoreElements();)
            {
                String name = (String)e.nextElement();
                if(RUNNING.equals(taskStatus.get(name)))
                    pending.addElement(name);
            }
        }
        return pending;
    }

    /**
     * Devices of the last execution that have not finished yet, meaning their status is Pending or
     * Running, in plan order.
     */
    public Vector getPendingDevices(String taskName) throws RemoteException
    {
        Vector pending = new Vector();
        synchronized(taskStatus)
        {
            LinkedHashMap devices = (LinkedHashMap)deviceStatus.get(taskName);
            if(devices != null)
            {
                for(Object name : devices.keySet())
                {
                    Object status = devices.get(name);
                    if(PENDING.equals(status) || RUNNING.equals(status))
                        pending.addElement(name);
                }
            }
        }
        return pending;
    }

    /**
     * Running, Success, Failed or Partial for the task's last execution, Not Executed for a task
     * not run yet, null for an unknown task.
     */
    public String getStatus(String taskName) throws RemoteException
    {
        String status = (String)taskStatus.get(taskName);
        // Tells a task that has never run (Not Executed) apart from a name that is not a task at
        // all (null).
        if(status == null && tasks.containsKey(taskName))
            return NOT_EXECUTED;
        return status;
    }

    /**
     * Pending, Running, Success, Failed or Ignored for the device in the task's last execution.
     */
    public String getStatus(String taskName, String deviceName) throws RemoteException
    {
        synchronized(taskStatus)
        {
            LinkedHashMap devices = (LinkedHashMap)deviceStatus.get(taskName);
            // deviceName has the host:port form that deviceName() builds, or the host alone when
            // the device has no port.
            return (devices == null) ? null : (String)devices.get(deviceName);
        }
    }

    public void retainSession() throws RemoteException
    {
        // Users are keyed by client host, so every client on one host shares the same retained
        // sessions.
        SessionMaintainer.getInstance().retainSession(clientUser());
    }

    public void terminateSession() throws RemoteException
    {
        SessionMaintainer.getInstance().terminateSession(clientUser());
    }

    // ---- execution

    /**
     * One (sub-)task of an execution: its provider (null under a CombinedConfigProvider until
     * providers() runs), devices and attributes.
     */
    private static class Step
    {
        /**
         * The ConfigTask element of this step, meaning the outer task or one of its sub-tasks.
         */
        ConfigTask task;
        // a sub-task of the task (run through a CombinedConfigProvider)
        boolean sub;
        /**
         * Example: a sub-task without a protocol attribute, under an outer task with
         * protocol="snmp", gets snmp.
         */
        String protocol;
        /**
         * For a task of sub-tasks, every step holds the same CombinedConfigProvider.
         */
        ConfigProvider provider;
        Vector devices = new Vector();
        /**
         * Only the direct Attribute children of this step's element, in document order; results
         * and saved values are indexed the same way.
         */
        Attribute[] attributes;
        // audit ids of the devices, parallel to devices
        int[] auditIDs;
    }

    private ConfigTask parse(String xml) throws ConfigException
    {
        try
        {
            // The root tag must be ConfigTask. A template error becomes a ConfigException carrying
            // the same message.
            return new ConfigTask(SAP.loadTemplate(xml, "ConfigTask"));
        }
        catch(InvalidTemplateException ex)
        {
            throw new ConfigException(ex.getMessage());
        }
    }

    /**
     * Only direct children are matched, so an outer task's Device tags never pick up the Device
     * tags of its sub-tasks.
     */
    private static Vector children(Element parent, String tag)
    {
        Vector v = new Vector();
        for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if(n instanceof Element && tag.equals(n.getNodeName()))
                v.addElement(n);
        }
        return v;
    }

    // The steps of a task: itself, or each of its sub-tasks.
    private Vector plan(ConfigTask task) throws ConfigException
    {
        Vector plan = new Vector();
        try
        {
            // When sub-tasks exist, any Device or Attribute tags placed directly in the outer task
            // belong to no step and are never run.
            Vector subTasks = children(task.getElement(), "ConfigTask");
            if(subTasks.size() == 0)
                subTasks.addElement(task.getElement());
            for(int i = 0; i < subTasks.size(); i++)
            {
                Step step = new Step();
                step.task = new ConfigTask((Element)subTasks.elementAt(i));
                // True exactly for steps built from a sub-task, so a plan's steps are either all
                // sub or a single non-sub step.
                step.sub = (step.task.getElement() != task.getElement());
                step.protocol = step.task.hasAttribute("protocol") ? step.task.getAttribute("protocol") : task.getAttribute("protocol");
                Vector devices = children(step.task.getElement(), "Device");
                for(int j = 0; j < devices.size(); j++)
                    step.devices.addElement(new Device((Element)devices.elementAt(j)));
                Vector attrs = children(step.task.getElement(), "Attribute");
                step.attributes = new Attribute[attrs.size()];
                for(int j = 0; j < attrs.size(); j++)
                    step.attributes[j] = new Attribute((Element)attrs.elementAt(j));
                plan.addElement(step);
            }
        }
        catch(InvalidTemplateException ex)
        {
            throw new ConfigException(ex.getMessage());
        }
        return plan;
    }

    /**
     * Creates each step's provider from the provider settings of its protocol; the steps of a task
     * of sub-tasks all get the CombinedConfigProvider over them.
     */
    private void providers(Vector plan, String user) throws ConfigException
    {
        // Collects the providers in plan order; this array becomes the CombinedConfigProvider's
        // list.
        ConfigProvider[] all = new ConfigProvider[plan.size()];
        for(int i = 0; i < plan.size(); i++)
        {
            Step step = (Step)plan.elementAt(i);
            if(step.protocol == null || step.protocol.length() == 0)
                throw new ConfigException(I18NUtil.getString("No protocol for task ") + step.task.getTaskName());
            String className = ConfigUtil.getConfigProvider().getValue(step.protocol, "PROVIDER");
            if(className == null)
                throw new ConfigException(I18NUtil.getString("No config provider for protocol ") + step.protocol);
            try
            {
                // Each provider is loaded by name through its public no-argument constructor; any
                // failure here, including a class that is not a ConfigProvider, becomes a
                // ConfigException.
                all[i] = (ConfigProvider)Class.forName(className).getDeclaredConstructor().newInstance();
            }
            catch(Exception ex)
            {
                throw new ConfigException(I18NUtil.getString("Cannot create config provider ") + className + ": " + ex);
            }
            all[i].configTask = step.task;
            all[i].userName = user;
            step.provider = all[i];
        }
        // The first step is enough to decide, since plan() marks either all steps as sub or none.
        if(!((Step)plan.elementAt(0)).sub)
            return;
        CombinedConfigProvider combined = new CombinedConfigProvider();
        combined.configProvider = all;
        for(int i = 0; i < plan.size(); i++)
            ((Step)plan.elementAt(i)).provider = combined;
    }

    private String start(String taskName, ConfigTask task, int retries, String eventType)
        throws ConfigException, InvalidTaskException, TaskExistsException
    {
        // Example: sub-task A on sw1:23 and sub-task B on sw1:23 and sw2 give the devices sw1:23
        // and sw2 and the deviceList "sw1:23,sw2".
        final Vector plan = plan(task);
        LinkedHashMap devices = new LinkedHashMap();
        StringBuffer deviceList = new StringBuffer();
        for(int i = 0; i < plan.size(); i++)
        {
            Step step = (Step)plan.elementAt(i);
            for(int j = 0; j < step.devices.size(); j++)
            {
                String name = deviceName((Device)step.devices.elementAt(j));
                if(!devices.containsKey(name))
                    deviceList.append(deviceList.length() == 0 ? "" : ",").append(name);
                // A device repeated across steps keeps a single status entry, which later steps
                // overwrite.
                devices.put(name, PENDING);
            }
        }
        // This check runs before providers() so that an empty task creates no providers.
        if(devices.size() == 0)
            throw new InvalidTaskException(I18NUtil.getString("No devices in task ") + taskName);
        String user = clientUser();
        // Providers are made before the lock, so configuration errors are thrown before any status
        // changes.
        providers(plan, user);

        int executionID;
        synchronized(taskStatus)
        {
            // Checking and setting Running under one lock means a second concurrent execution of
            // the same task fails with TaskExistsException.
            if(RUNNING.equals(taskStatus.get(taskName)))
                throw new TaskExistsException(I18NUtil.getString("Task is running: ") + taskName);
            taskStatus.put(taskName, RUNNING);
            // Replaces the previous execution's device map, so device statuses always describe the
            // latest execution.
            deviceStatus.put(taskName, devices);
            // startAudit is called inside the lock, which serialises updates to lastExecutionID.
            executionID = startAudit(taskName, user, deviceList.toString(), plan);
        }
        Thread runner = new Thread(() -> run(taskName, task, plan, retries, eventType, executionID, user),
                                   "ConfigTask " + taskName + " " + executionID);
        // As a daemon, the runner does not keep the JVM alive, and an unfinished execution ends
        // with the process.
        runner.setDaemon(true);
        runner.start();
        // Returns at once; callers follow progress through getStatus, getPendingDevices or their
        // listeners.
        return String.valueOf(executionID);
    }

    // Gives the execution its id and, with an audit store, adds its TaskAudit and DeviceAudit rows.
    private int startAudit(String taskName, String user, String deviceList, Vector plan)
    {
        if(auditAPI == null)
            return ++lastExecutionID;
        try
        {
            Vector call = new Vector();
            call.addElement("GET_MAX_EXECUTION_ID");
            // The store answers GET_MAX_EXECUTION_ID with an Integer; the result is also kept
            // locally for the next execution.
            int executionID = Math.max(((Integer)auditAPI.customCall(call)).intValue(), lastExecutionID) + 1;
            lastExecutionID = executionID;
            Properties props = new Properties();
            props.setProperty("executionID", String.valueOf(executionID));
            props.setProperty("userName", user);
            props.setProperty("taskName", taskName);
            props.setProperty("deviceList", deviceList);
            props.setProperty("datasource", "XML");
            props.setProperty("executedTime", LocalDateTime.now().toString());
            props.setProperty("status", RUNNING);
            auditAPI.addTaskAudit(props);

            // The same call Vector is reused with a different command in its first slot.
            call.setElementAt("GET_MAX_AUDIT_ID", 0);
            // Device audit ids continue from the store's maximum: a maximum of 100 with steps
            // holding two devices and one device gives 101 and 102, then 103.
            int id = ((Integer)auditAPI.customCall(call)).intValue();
            for(int i = 0; i < plan.size(); i++)
            {
                Step step = (Step)plan.elementAt(i);
                step.auditIDs = new int[step.devices.size()];
                for(int j = 0; j < step.devices.size(); j++)
                {
                    step.auditIDs[j] = ++id;
                    Properties dev = new Properties();
                    dev.setProperty("id", String.valueOf(id));
                    dev.setProperty("userName", user);
                    dev.setProperty("taskName", taskName);
                    if(step.sub)
                        dev.setProperty("subTaskName", step.task.getTaskName());
                    dev.setProperty("deviceName", deviceName((Device)step.devices.elementAt(j)));
                    dev.setProperty("status", PENDING);
                    dev.setProperty("executionID", String.valueOf(executionID));
                    dev.setProperty("deviceList", deviceList);
                    auditAPI.addDeviceAudit(dev);
                }
            }
            return executionID;
        }
        catch(ConfigStoreException ex)
        {
            // A store failure does not stop the task; the execution just gets the next local id.
            auditFailed(ex);
            return ++lastExecutionID;
        }
    }

    private void run(String taskName, ConfigTask task, Vector plan, int retries, String eventType, int executionID, String user)
    {
        // stopOnError and rollback are read from the outer task element only; such attributes on a
        // sub-task are not consulted.
        boolean stopOnError = "true".equalsIgnoreCase(task.getAttribute("stopOnError"));
        boolean rollback = "true".equalsIgnoreCase(task.getAttribute("rollback"));
        int succeeded = 0;
        int failed = 0;
        for(int i = 0; i < plan.size(); i++)
        {
            Step step = (Step)plan.elementAt(i);
            boolean isSNMP = "snmp".equalsIgnoreCase(step.protocol);
            String name = step.task.getTaskName();
            for(int j = 0; j < step.devices.size(); j++)
            {
                Device device = (Device)step.devices.elementAt(j);
                String devName = deviceName(device);
                // Minus one marks a device with no DeviceAudit row, which makes every audit call
                // for it a no-op.
                int auditID = (step.auditIDs == null) ? -1 : step.auditIDs[j];
                // Once any device has failed, each later device, in this step or any later one, is
                // marked Ignored instead of being configured.
                if(stopOnError && failed > 0)
                {
                    setDeviceStatus(taskName, devName, IGNORED);
                    audit("CONFIGURATION_IGNORED", auditID, "status", IGNORED);
                    continue;
                }
                setDeviceStatus(taskName, devName, RUNNING);
                audit("CONFIGURATION_STARTED", auditID, "timeOfStart", LocalDateTime.now().toString(), "status", RUNNING);
                boolean ok;
                try
                {
                    // an SNMP device's current values can be set back; a CLI reading cannot
                    Attribute[] saved = null;
                    // The current values are read before configuring, and only for SNMP steps with
                    // rollback set.
                    if(rollback && isSNMP)
                        saved = reader(step, name).getCurrentConfiguration(device, step.attributes);
                    AttributeResult[] results = configure(taskName, name, step, device, retries, eventType, isSNMP, auditID);
                    // A device counts as successful only if every attribute ended with status 0
                    // after its retries.
                    ok = (failures(step.attributes, results).size() == 0);
                    if(!ok && saved != null)
                        rollback(name, step, device, saved, results, auditID);
                }
                catch(Exception ex)
                {
                    ConfigLogger.CONFIGERR.log(I18NUtil.getString("Device: ") + devName + " " + ex, 1);
                    ok = false;
                }
                finally
                {
                    // Runs after every device, successful or not, so a per-device session is
                    // closed before the next device starts.
                    endSession(device, user);
                }
                String status = ok ? SUCCESS : FAILED;
                if(ok)
                    succeeded++;
                else
                    failed++;
                setDeviceStatus(taskName, devName, status);
                audit("CONFIGURATION_FINISHED", auditID, "timeOfFinish", LocalDateTime.now().toString(), "status", status);
            }
        }
        // Ignored devices count as neither: with stopOnError, a first device that fails leaves
        // succeeded at 0 and gives Failed, while two successes and one failure give Partial.
        String status = (failed == 0) ? SUCCESS : (succeeded == 0 ? FAILED : PARTIAL);
        if(auditAPI != null)
        {
            Properties props = new Properties();
            props.setProperty("executionID", String.valueOf(executionID));
            props.setProperty("status", status);
            try
            {
                auditAPI.updateTaskAudit(props);
            }
            catch(ConfigStoreException ex)
            {
                auditFailed(ex);
            }
        }
        // Set last, after the audit update; a status other than Running is also what allows the
        // task to run again.
        taskStatus.put(taskName, status);
    }

    // Configures the device, trying failed attributes again; sends one event per attribute.
    private AttributeResult[] configure(String taskName, String name, Step step, Device device, int retries,
                              String eventType, boolean isSNMP, int auditID)
    {
        Attribute[] attrs = step.attributes;
        // Results are indexed like attrs; a null entry counts as a failure.
        AttributeResult[] results = step.provider.configureDevice(name, attrs, device);
        int tries = 0;
        // retries counts extra rounds: with retries 2 and attributes 1 and 3 of 5 failing, the
        // next call sends just those two, and at most two such rounds happen.
        while(tries < retries && failures(attrs, results).size() > 0)
        {
            Vector failedAt = failures(attrs, results);
            Attribute[] again = new Attribute[failedAt.size()];
            for(int i = 0; i < again.length; i++)
                again[i] = attrs[((Integer)failedAt.elementAt(i)).intValue()];
            AttributeResult[] res = step.provider.configureDevice(name, again, device);
            for(int i = 0; i < again.length; i++)
                results[((Integer)failedAt.elementAt(i)).intValue()] = res[i];
            tries++;
        }
        for(int i = 0; i < attrs.length; i++)
        {
            // A missing result becomes status -1 with "No result", so events and audit rows always
            // have a result to report.
            if(results[i] == null)
                results[i] = new AttributeResult(attrs[i].getIdentifier(), -1, I18NUtil.getString("No result"));
            AttributeResult result = results[i];
            // One event per attribute, sent with the final result after all retries rather than
            // after each try.
            notify(taskName, step.provider.generateEvent(eventType, name, device, attrs[i], result, isSNMP));
            if(auditID != -1)
            {
                Properties props = new Properties();
                props.setProperty("id", String.valueOf(auditID));
                props.setProperty("identifier", String.valueOf(attrs[i].getIdentifier()));
                props.setProperty("timeOfFinish", LocalDateTime.now().toString());
                // The number of retry rounds used for the whole device, which is the same for
                // every attribute.
                props.setProperty("retries", String.valueOf(tries));
                // The ternary binds first, giving either Success or "Failed: " followed by the
                // message.
                props.setProperty("status", result.getStatus() == 0 ? SUCCESS : FAILED + ": " + result.getMessage());
                try
                {
                    auditAPI.addAttributeAudit(props);
                }
                catch(ConfigStoreException ex)
                {
                    auditFailed(ex);
                }
            }
        }
        return results;
    }

    // The provider that reads a device's configuration (CombinedConfigProvider does not).
    private static ConfigProvider reader(Step step, String name)
    {
        // The sub-provider is looked up by the sub-task's name.
        if(step.provider instanceof CombinedConfigProvider)
            return ((CombinedConfigProvider)step.provider).getProvider(name);
        return step.provider;
    }

    private static Vector failures(Attribute[] attrs, AttributeResult[] results)
    {
        Vector v = new Vector();
        for(int i = 0; i < attrs.length; i++)
        {
            // Returns the indices, as Integers, of attributes whose result is null or has a
            // non-zero status.
            if(results[i] == null || results[i].getStatus() != 0)
                v.addElement(Integer.valueOf(i));
        }
        return v;
    }

    // Sets back the values, read before, of the attributes that were set.
    private void rollback(String name, Step step, Device device, Attribute[] saved, AttributeResult[] results, int auditID)
    {
        // saved must match step.attributes one for one, since saved[i] is taken wherever result i
        // succeeded; attributes that failed are not set back.
        Vector set = new Vector();
        for(int i = 0; i < results.length; i++)
        {
            if(results[i].getStatus() == 0)
                set.addElement(saved[i]);
        }
        Attribute[] back = new Attribute[set.size()];
        set.copyInto(back);
        boolean ok = true;
        // When no attribute was set, nothing is sent and the rollback is recorded as Success.
        if(back.length > 0)
        {
            AttributeResult[] res = step.provider.configureDevice(name, back, device);
            ok = (failures(back, res).size() == 0);
        }
        audit("ROLLBACK_STATUS", auditID, "rollbackStatus", ok ? SUCCESS : FAILED);
    }

    private void notify(String taskName, AttributeEvent event)
    {
        Vector v = (Vector)listeners.get(taskName);
        if(v == null || event == null)
            return;
        // Iterating over a copy lets listeners be registered or removed during delivery. A
        // listener that cannot be reached is logged, and the others still get the event.
        Object[] copy = v.toArray();
        for(int i = 0; i < copy.length; i++)
        {
            try
            {
                ((ConfigTaskListener)copy[i]).processEvent(event);
            }
            catch(RemoteException ex)
            {
                ConfigLogger.CONFIGERR.log(I18NUtil.getString("Task listener not reached: ") + ex, 1);
            }
        }
    }

    // Closes the session a provider opened for this device alone (not one kept for the user).
    private void endSession(Device device, String user)
    {
        // Only sessions a provider recorded in the device's sessionID attribute are closed, and
        // none while the user's sessions are retained.
        if(!SessionMaintainer.getInstance().isSessionMaintained(user) && device.hasAttribute("sessionID"))
            ManagementServer.getInstance().terminateSession(device.getAttribute("sessionID"));
    }

    private void setDeviceStatus(String taskName, String deviceName, String status)
    {
        // Once removeTask has dropped the task's map, a running execution's updates are silently
        // lost.
        synchronized(taskStatus)
        {
            LinkedHashMap devices = (LinkedHashMap)deviceStatus.get(taskName);
            if(devices != null)
                devices.put(deviceName, status);
        }
    }

    // A customCall on the DeviceAudit row auditID with the given property name/value pairs.
    private void audit(String command, int auditID, String... nameValues)
    {
        // Example: audit("X", 5, "status", "Failed") sends the Vector [X, {id=5, status=Failed}];
        // a trailing name without a value is ignored.
        if(auditAPI == null || auditID == -1)
            return;
        Properties props = new Properties();
        props.setProperty("id", String.valueOf(auditID));
        for(int i = 0; i + 1 < nameValues.length; i += 2)
            props.setProperty(nameValues[i], nameValues[i + 1]);
        Vector call = new Vector();
        call.addElement(command);
        call.addElement(props);
        try
        {
            auditAPI.customCall(call);
        }
        catch(ConfigStoreException ex)
        {
            auditFailed(ex);
        }
    }

    private static void auditFailed(ConfigStoreException ex)
    {
        ConfigLogger.CONFIGERR.log(I18NUtil.getString("Audit store: ") + ex.getMessage(), 1);
    }

    private static String deviceName(Device device)
    {
        String port = device.getPort();
        // A device named sw1 with port 161 gives sw1:161, and with no or an empty port just sw1.
        return (port == null || port.length() == 0) ? device.getDeviceName() : device.getDeviceName() + ":" + port;
    }

    private static String clientUser()
    {
        try
        {
            return RemoteServer.getClientHost();
        }
        catch(ServerNotActiveException ex)
        {
            // Outside an RMI call, such as a local call in the same JVM, the user is the JVM's
            // user name.
            return System.getProperty("user.name");
        }
    }

    private static String toXML(Element element) throws ConfigException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Only the element's subtree is written, without an XML declaration; any transformer
            // failure becomes a ConfigException.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        }
        catch(Exception ex)
        {
            throw new ConfigException(ex.toString());
        }
    }
}
