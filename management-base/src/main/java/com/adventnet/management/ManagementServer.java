package com.adventnet.management;

import java.util.Hashtable;

/**
 * The one entry point that routes a property to the provider of its type ("CLI", "TL1", "SNMP").
 * Each provider is created by class name on first use, so a type whose provider is not on the
 * class path fails only when it is used.
 */
public class ManagementServer {
    private static ManagementServer instance = null;

    private static final String[][] PROVIDERS = {
        {"CLI", "com.adventnet.management.cli.CLIProtocolProvider"},
        {"TL1", "com.adventnet.management.tl1.TL1ProtocolProvider"},
        {"SNMP", "com.adventnet.management.snmp.SnmpProtocolProvider"},
    };

    private Hashtable providers = new Hashtable();
    private Hashtable sessions = new Hashtable();

    private ManagementServer() {
    }

    public static synchronized ManagementServer getInstance() {
        if (instance == null)
            instance = new ManagementServer();
        return instance;
    }

    private synchronized ProtocolProvider getProvider(Property p) throws Exception {
        String type = p.getPropertyType();
        ProtocolProvider provider = (ProtocolProvider) providers.get(type);
        if (provider != null)
            return provider;
        for (int i = 0; i < PROVIDERS.length; i++) {
            if (PROVIDERS[i][0].equals(type)) {
                provider = (ProtocolProvider) Class.forName(PROVIDERS[i][1]).getDeclaredConstructor().newInstance();
                providers.put(type, provider);
                return provider;
            }
        }
        throw new Exception("No protocol provider for property type " + type);
    }

    /**
     * Sends the property with a new request id and waits for the result. When the property names
     * a filter class, the result object is replaced by what the filter makes of it. A failure
     * gives a NOSUCCESS result with the error text, never an exception.
     */
    public ManagementServerResultEvent syncSend(Property p) {
        ManagementServerResultEvent result = null;
        try {
            ProtocolProvider provider = getProvider(p);
            p.setRequestID(provider.genReqID());
            result = provider.syncSend(p);
            String filterClass = p.getFilterClass();
            if (result != null && filterClass != null && filterClass.length() > 0) {
                Filter filter = (Filter) Class.forName(filterClass).getDeclaredConstructor().newInstance();
                result.setResult(filter.getFilteredObject(p, result.getResult(), p.getFilterParameters()));
            }
        } catch (Exception e) {
            if (result == null)
                result = new ManagementServerResultEvent(p.getRequestID(), null);
            result.setSuccessCode(ManagementServerResultEvent.NOSUCCESS);
            result.setErrString(e.toString());
        }
        return result;
    }

    /**
     * Opens a session through the provider of the property's type. Returns the provider's session
     * id, or null when it could not be opened.
     */
    public String establishSession(Property p) {
        try {
            String sessionId = getProvider(p).establishSession(p);
            if (sessionId != null)
                sessions.put(sessionId, p);
            return sessionId;
        } catch (Exception e) {
            System.err.println("ManagementServer : establishSession : " + e);
            return null;
        }
    }

    /**
     * Closes a session opened by establishSession; an unknown id is ignored.
     */
    public void terminateSession(String sessionId) {
        if (sessionId == null)
            return;
        Property p = (Property) sessions.remove(sessionId);
        if (p == null)
            return;
        try {
            getProvider(p).terminateSession(p);
        } catch (Exception e) {
            System.err.println("ManagementServer : terminateSession : " + e);
        }
    }
}
