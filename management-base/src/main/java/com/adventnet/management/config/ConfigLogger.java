package com.adventnet.management.config;

import com.adventnet.management.util.MSLogger;

/**
 * The configuration server's logs, of the same kind as MSLogger's. Exceptions are logged only when
 * DEBUG is set.
 */
public class ConfigLogger {
    public static boolean DEBUG = false;
    public static final MSLogger.Log CONFIGOUT = new MSLogger.Log(System.out, 1);
    public static final MSLogger.Log CONFIGERR = new MSLogger.Log(System.err, 1);
}
