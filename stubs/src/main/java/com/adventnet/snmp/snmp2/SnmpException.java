// Stand-in for the SNMP API: its checked exception and the RFC 1905 error names.
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception
{
    private static final String[] NAMES = { "noError", "tooBig", "noSuchName", "badValue",
        "readOnly", "genErr", "noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue",
        "noCreation", "inconsistentValue", "resourceUnavailable", "commitFailed", "undoFailed",
        "authorizationError", "notWritable", "inconsistentName" };

    public SnmpException(String msg)
    {
        super(msg);
    }

    /**
     * The RFC 1905 name of an error status (0..18), or of a v2 exception value (128 noSuchObject,
     * 129 noSuchInstance, 130 endOfMibView, given as a byte).
     */
    public static String exceptionString(byte code)
    {
        if(code >= 0 && code < NAMES.length)
            return NAMES[code];
        switch(code & 0xFF)
        {
            case 128: return "noSuchObject";
            case 129: return "noSuchInstance";
            case 130: return "endOfMibView";
            default: return "Unknown error " + (code & 0xFF);
        }
    }
}
