// Stand-in for the SNMP API: the applet relay client (applets are not supported here).
package com.adventnet.snmp.snmp2;

import java.io.IOException;

public class SASClient
{
    public void reqTraps(int port) throws IOException
    {
        throw new IOException("No applet relay server: traps cannot be requested through it");
    }
}
