/*
 * Defines the contract ManagementServer drives for each property type. ManagementServer takes an
 * id from genReqID, stores it on the property and then calls syncSend; it pairs establishSession
 * with terminateSession through the returned session id. Replies to send arrive later at
 * MSCallbackListeners, and unsolicited output arrives at MSNotifyListeners.
 */
package com.adventnet.management;

import java.util.Vector;

/**
 * What every protocol provider (CLI, TL1, SNMP) offers: synchronous and asynchronous requests,
 * sessions, and the callback, notification and connection listeners. ManagementServer reaches the
 * providers through it.
 */
public interface ProtocolProvider {
    ManagementServerResultEvent syncSend(Property p) throws Exception;

    /**
     * In the CLI provider the returned id comes from the session, and the reply reaches callback
     * listeners rather than receive.
     */
    int send(Property p) throws Exception;

    ManagementServerResultEvent receive(int reqId);

    void combineSend(Property[] properties) throws Exception;

    void sendAction(Property p);

    int genReqID();

    int getCommunicationMode();

    void setCommunicationMode(int mode);

    int[] checkResponses();

    String establishSession(Property p);

    void terminateSession(Property p);

    boolean getShareSessions();

    void setShareSessions(boolean share) throws Exception;

    void addMSCallbackListener(MSCallbackListener l) throws Exception;

    void removeMSCallbackListener(MSCallbackListener l);

    void addMSNotifyListener(MSNotifyListener l) throws Exception;

    void removeMSNotifyListener(MSNotifyListener l);

    void addMSConnectionListener(MSConnectionListener l) throws Exception;

    void removeMSConnectionListener(MSConnectionListener l);

    /**
     * The CLI provider needs a session already opened under the property's key, so
     * establishSession must come first.
     */
    void registerForNotification(Property p);

    void unregisterForNotification(Property p);

    Vector filterProperties(Object pdu, Vector properties);

    String getErrorString(byte errStat);

    void setDebug(boolean debug);

    void close();
}
