package com.adventnet.management.client;

import com.adventnet.management.Event;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;

import java.util.Properties;

/**
 * Implemented by the application that uses the management server: MCResponseHandler hands it
 * the results, events, session notices and server exceptions the server sends.
 */
public interface ManagementClient {

    void callback(ManagementServerResultEvent result);

    void msNotify(Event event);

    void processConnectionUp(Properties props);

    void processConnectionDown(Properties props);

    void sendExceptionToAppln(Property request, MCServerException e);
}
