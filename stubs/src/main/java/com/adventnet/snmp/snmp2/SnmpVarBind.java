// Stand-in for the SNMP API: one variable binding (OID, value, v2 exception code).
package com.adventnet.snmp.snmp2;

import java.io.Serializable;

public class SnmpVarBind implements Serializable
{
    private SnmpOID oid;
    private SnmpVar variable;
    private int errindex;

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

    public String toTagString()
    {
        throw new UnsupportedOperationException("SNMP");
    }
}
