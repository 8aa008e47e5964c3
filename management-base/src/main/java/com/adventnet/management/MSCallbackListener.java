package com.adventnet.management;

/**
 * Receives the results of asynchronous requests sent through a protocol provider.
 */
public interface MSCallbackListener {
    void callback(ManagementServerResultEvent event);
}
