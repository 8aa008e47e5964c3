// Stand-in for the SNMP API: one variable binding (OID, value, v2 exception code).
package com.adventnet.snmp.snmp2;

import java.io.Serializable;

public class SnmpVarBind implements Serializable
{
    private SnmpOID oid;
    private SnmpVar variable;
    /** The v2 exception type of the value (128..130), 0 for a normal value. */
    int errindex;

    public SnmpVarBind(SnmpOID oid, SnmpVar variable)
    {
        this.oid = oid;
        this.variable = variable;
    }

    public SnmpOID getObjectID()
    {
        return oid;
    }

    public SnmpVar getVariable()
    {
        return variable;
    }

    public void setVariable(SnmpVar variable)
    {
        this.variable = variable;
    }

    public int getErrindex()
    {
        return errindex;
    }

    /** Example: "Object ID: .1.3.6.1.2.1.1.5.0\nOCTET STRING: host1". */
    public String toTagString()
    {
        return "Object ID: " + oid + "\n" + variable.var.getSyntaxString() + ": " + variable;
    }
}
