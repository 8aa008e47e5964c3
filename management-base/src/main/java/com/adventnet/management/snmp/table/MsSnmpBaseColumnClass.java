package com.adventnet.management.snmp.table;

import com.adventnet.snmp.mibs.LeafSyntax;

/**
 * Maps the SYNTAX of a table column to the Java class its cells hold.
 */
public class MsSnmpBaseColumnClass
{
    /**
     * INTEGER gives Integer; Counter, Gauge, TimeTicks and Counter64 give Long; anything else
     * (enumerations, shown by label, strings, OIDs, addresses, no syntax) gives String.
     */
    public static Class getColumnClass(LeafSyntax syntax)
    {
        if(syntax == null || syntax.isEnumerated())
            return String.class;
        switch(syntax.getType())
        {
            case 2:
                return Integer.class;
            case 65:
            case 66:
            case 67:
            case 70:
                return Long.class;
            default:
                return String.class;
        }
    }
}
