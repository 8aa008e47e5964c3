package com.adventnet.management;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A notification handed to clients: text, severity, time, where it comes from (domain, network,
 * entity, node), an attached object and free-form user properties. Protocol events subclass it.
 */
public class Event implements Serializable {
    private String text = null;
    private int severity = 0;
    private long time = 0;
    private String domain = null;
    private String network = null;
    private String entity = null;
    private String node = null;
    private Object object = null;
    private Hashtable userProperties = new Hashtable();

    public Event() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Null keys or values are ignored.
     */
    public void setUserProperty(String key, String value) {
        if (key == null || value == null)
            return;
        userProperties.put(key, value);
    }

    public String getUserProperty(String key) {
        Object value = userProperties.get(key);
        return value == null ? null : value.toString();
    }

    public Hashtable getUserProperties() {
        return userProperties;
    }

    /**
     * The fields as strings (Text, Severity, Time, Domain, Network, Entity, Node) together with the
     * user properties; setProperties reads the same form back.
     */
    public Properties getProperties() {
        Properties p = new Properties();
        put(p, "Text", text);
        p.put("Severity", Integer.toString(severity));
        p.put("Time", Long.toString(time));
        put(p, "Domain", domain);
        put(p, "Network", network);
        put(p, "Entity", entity);
        put(p, "Node", node);
        p.putAll(userProperties);
        return p;
    }

    private static void put(Properties p, String key, String value) {
        if (value != null)
            p.put(key, value);
    }

    /**
     * Known keys set the fields; every other key becomes a user property. A non-numeric Severity
     * or Time throws NumberFormatException.
     */
    public void setProperties(Properties p) {
        for (Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            String value = p.getProperty(key);
            if (key.equals("Text"))
                text = value;
            else if (key.equals("Severity"))
                severity = Integer.parseInt(value);
            else if (key.equals("Time"))
                time = Long.parseLong(value);
            else if (key.equals("Domain"))
                domain = value;
            else if (key.equals("Network"))
                network = value;
            else if (key.equals("Entity"))
                entity = value;
            else if (key.equals("Node"))
                node = value;
            else
                setUserProperty(key, value);
        }
    }
}
