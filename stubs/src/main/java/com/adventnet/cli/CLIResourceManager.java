// Stand-in for the CLI API: counts the live CLI connections of the JVM against a system-wide maximum.
package com.adventnet.cli;

public class CLIResourceManager
{
    private static final CLIResourceManager INSTANCE = new CLIResourceManager();

    private int alive = 0;
    private int systemWideMax = 100;

    public static CLIResourceManager getInstance()
    {
        return INSTANCE;
    }

    public synchronized int getAliveConnectionsCount()
    {
        return alive;
    }

    public synchronized int getSystemWideMaxConnections()
    {
        return systemWideMax;
    }

    public synchronized void setSystemWideMaxConnections(int max)
    {
        systemWideMax = max;
    }

    /** Takes one connection, or refuses when the maximum is reached. */
    synchronized void allocate() throws Exception
    {
        if (alive >= systemWideMax)
            throw new Exception("CLI connection limit reached: " + alive + " of " + systemWideMax + " in use");
        alive++;
    }

    synchronized void release()
    {
        if (alive > 0)
            alive--;
    }
}
