package com.adventnet.management.xml;

import java.util.Hashtable;

/**
 * Server side record of the client sessions that are open. MainSocketSession adds a session when
 * a client connects and cleans it up when the client goes.
 */
public class MSXmlProcessor {

    /** User property of a server side Property naming the client session its results go to. */
    public static final String MS_SESSION_ID = "MSSessionId";

    private static Hashtable sessions = new Hashtable();

    public static void addSession(String sessionId) {
        if(sessionId != null)
            sessions.put(sessionId, Boolean.TRUE);
    }

    public static void msSessionCleanup(String sessionId) {
        if(sessionId != null)
            sessions.remove(sessionId);
    }

    public static boolean isSessionOpen(String sessionId) {
        return sessionId != null && sessions.containsKey(sessionId);
    }
}
