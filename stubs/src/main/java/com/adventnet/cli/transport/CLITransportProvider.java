// Stand-in for the CLI API: the byte stream to a device that a CLISession reads and writes.
package com.adventnet.cli.transport;

import java.io.InputStream;
import java.io.OutputStream;

public interface CLITransportProvider
{
    /** Connects to the device the options name (timeout in milliseconds). */
    void open(CLIProtocolOptions options, int timeout) throws Exception;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close() throws Exception;
}
