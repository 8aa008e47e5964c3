package com.adventnet.management;

import java.util.Properties;

/**
 * Told when a protocol provider loses a connection; the properties carry its "sessionId".
 */
public interface MSConnectionListener {
    void processConnectionDown(Properties props);
}
