// Stand-in for the SNMP MIB API: the syntax of a MIB object (SNMP type, enumerations, display
// hint, fixed size), turning text into SNMP values and instance OIDs into index values.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpIpAddress;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Vector;

public class LeafSyntax
{
    String name;
    byte type;
    String ref;          // the type this one is defined from, while unresolved
    boolean table;
    Vector enumLabels;
    Vector enumValues;
    String hint;
    int size = -1;       // fixed length of an OCTET STRING, -1 if not fixed

    LeafSyntax(String name, byte type)
    {
        this.name = name;
        this.type = type;
    }

    void addEnum(String label, int value)
    {
        if(enumLabels == null)
        {
            enumLabels = new Vector();
            enumValues = new Vector();
        }
        enumLabels.addElement(label);
        enumValues.addElement(new Integer(value));
    }

    /** The SNMP (ASN.1) type byte: 2 INTEGER, 4 OCTET STRING, 6 OID, 64 IpAddress, 65 Counter, ... */
    public byte getType()
    {
        return type;
    }

    public boolean isEnumerated()
    {
        return enumLabels != null;
    }

    /** The number of an enumeration label, of "label(n)", or of a number; null if none. */
    Integer valueOf(String text)
    {
        text = text.trim();
        int i = text.indexOf('(');
        if(i > 0 && text.endsWith(")"))
            text = text.substring(i + 1, text.length() - 1);
        if(enumLabels != null && enumLabels.contains(text))
            return (Integer)enumValues.elementAt(enumLabels.indexOf(text));
        try
        {
            return Integer.valueOf(text);
        }
        catch(NumberFormatException e)
        {
            return null;
        }
    }

    String labelOf(int value)
    {
        int i = enumValues == null ? -1 : enumValues.indexOf(new Integer(value));
        return i < 0 ? null : (String)enumLabels.elementAt(i);
    }

    /** Makes a value of this syntax from text; an enumerated value may be given by its label. */
    public SnmpVar createVariable(String value) throws SnmpException
    {
        if(value == null)
            throw new SnmpException("No value for " + name);
        if(isEnumerated())
        {
            Integer n = valueOf(value);
            if(n == null || labelOf(n.intValue()) == null)
                throw new SnmpException("Invalid value " + value + " for " + name);
            value = n.toString();
        }
        SnmpVar var = SnmpVar.createVariable(value, type);
        if(var == null)
            throw new SnmpException("Invalid value " + value + " for " + name);
        return var;
    }

    /**
     * Splits an instance ("1", "127.0.0.1", "3.97.98.99") into one value per index object, by the
     * syntax of each index.
     */
    public Vector decodeInstanceString(String instance, Vector indexNodes)
    {
        Vector values = new Vector();
        if(instance == null)
            return values;
        String s = instance.startsWith(".") ? instance.substring(1) : instance;
        String[] parts = s.length() == 0 ? new String[0] : s.split("\\.");
        int p = 0;
        try
        {
            for(int i = 0; i < indexNodes.size() && p < parts.length; i++)
            {
                LeafSyntax syntax = ((MibNode)indexNodes.elementAt(i)).getSyntax();
                byte t = syntax == null ? 2 : syntax.type;
                boolean last = i == indexNodes.size() - 1;
                if(t == 64)
                {
                    byte[] b = new byte[4];
                    for(int j = 0; j < 4; j++)
                        b[j] = (byte)Integer.parseInt(parts[p++]);
                    values.addElement(new SnmpIpAddress(b));
                }
                else if(t == 4 || t == 6)
                {
                    int n = syntax.size;
                    if(n < 0)
                    {
                        n = Integer.parseInt(parts[p]);
                        // IMPLIED: the last index takes the rest without a length
                        if(last && n != parts.length - p - 1)
                            n = parts.length - p;
                        else
                            p++;
                    }
                    if(t == 4)
                    {
                        byte[] b = new byte[n];
                        for(int j = 0; j < n; j++)
                            b[j] = (byte)Integer.parseInt(parts[p++]);
                        values.addElement(new SnmpString(b));
                    }
                    else
                    {
                        StringBuffer oid = new StringBuffer();
                        for(int j = 0; j < n; j++)
                            oid.append('.').append(parts[p++]);
                        values.addElement(new SnmpOID(oid.toString()));
                    }
                }
                else
                {
                    values.addElement(SnmpVar.createVariable(parts[p++], t));
                }
            }
        }
        catch(Exception e)
        {
            // a malformed instance gives the values decoded so far
        }
        return values;
    }

    /** Formats a value of this syntax. */
    String format(SnmpVar var, boolean useHint)
    {
        String text = text(var);
        if(isEnumerated())
        {
            try
            {
                String label = labelOf(Integer.parseInt(text));
                if(label != null)
                    return label + "(" + text + ")";
            }
            catch(NumberFormatException e)
            {
            }
            return text;
        }
        if(useHint && type == 4 && hint != null && var instanceof SnmpString)
            return applyHint(var.toBytes());
        return text;
    }

    static String text(SnmpVar var)
    {
        return var.toString();
    }

    /** Octet-string DISPLAY-HINT: parts of [*]<length><x|d|o|a|t>[separator][terminator]. */
    private String applyHint(byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int h = 0;
        while(i < b.length && h < hint.length())
        {
            int start = h;
            boolean star = hint.charAt(h) == '*';
            if(star)
                h++;
            int n = 0;
            while(h < hint.length() && Character.isDigit(hint.charAt(h)))
                n = n * 10 + (hint.charAt(h++) - '0');
            if(h >= hint.length())
                return new String(b);
            char f = hint.charAt(h++);
            char sep = h < hint.length() && !Character.isDigit(hint.charAt(h)) && hint.charAt(h) != '*' ? hint.charAt(h++) : 0;
            int repeat = 1;
            if(star)
                repeat = b[i++] & 0xff;
            for(int r = 0; r < repeat && i < b.length; r++)
            {
                int len = Math.min(n, b.length - i);
                if(f == 'a' || f == 't')
                    sb.append(new String(b, i, len));
                else
                {
                    long v = 0;
                    for(int j = 0; j < len; j++)
                        v = (v << 8) | (b[i + j] & 0xff);
                    sb.append(f == 'x' ? String.format("%0" + (2 * len) + "x", v) : f == 'o' ? Long.toOctalString(v) : String.valueOf(v));
                }
                i += len;
                if(sep != 0 && i < b.length)
                    sb.append(sep);
            }
            // the last part repeats until the value is used up
            if(h >= hint.length() && i < b.length)
                h = start;
        }
        return sb.toString();
    }
}
