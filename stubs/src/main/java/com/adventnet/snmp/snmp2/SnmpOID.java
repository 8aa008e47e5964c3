// Stand-in for the SNMP API: the OBJECT IDENTIFIER value type (numeric form, leading dot).
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

public class SnmpOID extends SnmpVar
{
    private String text;

    /** Takes "1.3.6..." or ".1.3.6..."; other text gives an OID whose toValue() is null. */
    public SnmpOID(String oid)
    {
        super(null);
        text = oid;
        if(oid != null && oid.matches("\\.?\\d+(\\.\\d+)*"))
            var = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
    }

    /** The sub-identifiers as int[], or null when the text was not a numeric OID. */
    public Object toValue()
    {
        return (var == null) ? null : ((OID) var).getValue();
    }

    public byte getType()
    {
        return 6;
    }

    public String toString()
    {
        return (var == null) ? text : "." + ((OID) var).toDottedString();
    }
}
