// Stand-in for the TL1 API: a transport that replaces a session's own socket.
package com.adventnet.tl1.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

public interface TL1TransportProvider
{
    /**
     * Connects with the given options (the values named by PROTOCOL_OPTIONS_PROPERTIES).
     */
    void open(Hashtable options) throws Exception;

    InputStream getInputStream() throws Exception;

    OutputStream getOutputStream() throws Exception;

    void close() throws Exception;

    /**
     * Carries out a control action on the transport (TL1ProtocolProvider.sendAction).
     */
    void processControlAction(Properties action) throws Exception;
}
