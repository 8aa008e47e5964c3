// Stand-in for the SNMP API: a variable value (base of the value types), held as an SNMP4J variable.
package com.adventnet.snmp.snmp2;

import java.io.Serializable;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public abstract class SnmpVar implements Serializable
{
    /** The value on the wire; its syntax is the ASN.1 type byte. */
    Variable var;

    SnmpVar(Variable var)
    {
        this.var = var;
    }

    /**
     * Makes a value from text for a type byte (2 INTEGER, 4 OCTET STRING, 5 NULL, 6 OID,
     * 64 IpAddress, 65 Counter, 66 Gauge, 67 TimeTicks, 68 Opaque, 70 Counter64). An unknown type
     * gives null; text that does not fit the type gives SnmpException.
     */
    public static SnmpVar createVariable(String value, byte type) throws SnmpException
    {
        try
        {
            switch(type)
            {
                case 2: return new SnmpInt(Integer.parseInt(value.trim()));
                case 4: return new SnmpString(value);
                case 5: return new SnmpNull();
                case 6:
                    SnmpOID oid = new SnmpOID(value);
                    if(oid.toValue() == null)
                        throw new IllegalArgumentException("not a numeric OID");
                    return oid;
                case 64: return new SnmpIpAddress(value);
                case 65: return new SnmpCounter(Long.parseLong(value.trim()));
                case 66: return new SnmpGauge(Long.parseLong(value.trim()));
                case 67: return new SnmpTimeticks(Long.parseLong(value.trim()));
                case 68: return new SnmpOpaque(value.getBytes());
                case 70: return new SnmpCounter64(Long.parseLong(value.trim()));
                default: return null;
            }
        }
        catch(RuntimeException e)
        {
            throw new SnmpException("Invalid value \"" + value + "\" for type " + type + ": " + e.getMessage());
        }
    }

    /** Wraps an SNMP4J value in the value type of its syntax. */
    static SnmpVar fromVariable(Variable v)
    {
        SnmpVar s;
        switch(v.getSyntax())
        {
            case 2: s = new SnmpInt(0); break;
            case 4: s = new SnmpString(""); break;
            case 6: s = new SnmpOID(""); break;
            case 64: s = new SnmpIpAddress(new byte[4]); break;
            case 65: s = new SnmpCounter(0); break;
            case 66: s = new SnmpGauge(0); break;
            case 67: s = new SnmpTimeticks(0); break;
            case 68: s = new SnmpOpaque(new byte[0]); break;
            case 70: s = new SnmpCounter64(0); break;
            default: s = new SnmpNull(); break;
        }
        s.var = v;
        return s;
    }

    public byte getType()
    {
        return (byte) var.getSyntax();
    }

    /**
     * The plain value: Integer for INTEGER, Long for the unsigned types, int[] for an OID, the
     * octets for strings and addresses, null for NULL.
     */
    public Object toValue()
    {
        switch(var.getSyntax())
        {
            case 2: return Integer.valueOf(var.toInt());
            case 65: case 66: case 67: case 70: return Long.valueOf(var.toLong());
            default: return (var instanceof Null) ? null : toBytes();
        }
    }

    /** The value as an object: numbers as for toValue, everything else as its text. */
    public Object getVarObject()
    {
        Object value = toValue();
        return (value instanceof Number || value == null) ? value : toString();
    }

    public byte[] toBytes()
    {
        return (var instanceof OctetString) ? ((OctetString) var).getValue() : toString().getBytes();
    }

    public String toString()
    {
        return var.toString();
    }
}
