package com.adventnet.management.client;

/**
 * An exception raised on the management server, as the client receives it: the exception's class
 * name, its message and its stack trace as printed on the server.
 */
public class MCServerException extends Exception {

    private String serverName;
    private String serverMessage;
    private String serverStackTrace;

    public MCServerException() {
    }

    public void setServerName(String name) {
        serverName = name;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerMessage(String message) {
        serverMessage = message;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public void setServerStackTrace(String stackTrace) {
        serverStackTrace = stackTrace;
    }

    public String getServerStackTrace() {
        return serverStackTrace;
    }

    public String getMessage() {
        return serverName+": "+serverMessage;
    }
}
