// Stand-in for the SNMP MIB API: loads SMIv1/SMIv2 module files (OBJECT IDENTIFIER, OBJECT-TYPE
// with SYNTAX, ACCESS, INDEX; other macros skipped) and maps names, OIDs, syntaxes and instances.
package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class MibOperations
{
    /** Modules whose names and types are built in (the SMI and TC definitions). */
    static final String PREDEFINED_MODULES = " SNMPv2-SMI SNMPv2-TC SNMPv2-CONF RFC1155-SMI RFC-1212 RFC-1215 RFC1065-SMI HCNUM-TC SNMP-FRAMEWORK-MIB ";
    static final String[] SEARCH_DIRS = {"", "/usr/share/snmp/mibs"};
    static final String[] EXTENSIONS = {"", ".txt", ".my", ".mib"};
    static final Hashtable baseTypes = new Hashtable();

    static
    {
        String[] types = {"INTEGER 2", "Integer32 2", "Unsigned32 66", "Gauge32 66", "Gauge 66",
            "Counter32 65", "Counter 65", "Counter64 70", "TimeTicks 67", "IpAddress 64",
            "NetworkAddress 64", "Opaque 68", "OCTET STRING 4", "OBJECT IDENTIFIER 6", "BITS 4",
            "DisplayString 4 255a", "PhysAddress 4 1x:", "MacAddress 4 1x: 6", "TruthValue 2 true(1) false(2)",
            "TestAndIncr 2", "AutonomousType 6", "InstancePointer 6", "VariablePointer 6", "RowPointer 6",
            "RowStatus 2 active(1) notInService(2) notReady(3) createAndGo(4) createAndWait(5) destroy(6)",
            "TimeStamp 67", "TimeInterval 2", "DateAndTime 4 2d-1d-1d,1d:1d:1d.1d,1a1d:1d",
            "StorageType 2 other(1) volatile(2) nonVolatile(3) permanent(4) readOnly(5)",
            "TDomain 6", "TAddress 4", "SnmpAdminString 4 255t", "CounterBasedGauge64 70",
            "ZeroBasedCounter64 70", "Float 68"};
        for(int i = 0; i < types.length; i++)
        {
            String[] t = types[i].split(" ");
            int n = t[1].matches("\\d+") ? 1 : 2;
            LeafSyntax s = new LeafSyntax(n == 1 ? t[0] : t[0] + " " + t[1], Byte.parseByte(t[n]));
            for(int j = n + 1; j < t.length; j++)
            {
                if(t[j].matches("\\d+"))
                    s.size = Integer.parseInt(t[j]);
                else if(t[j].endsWith(")"))
                    s.addEnum(t[j].substring(0, t[j].indexOf('(')), Integer.parseInt(t[j].substring(t[j].indexOf('(') + 1, t[j].length() - 1)));
                else
                    s.hint = t[j];
            }
            baseTypes.put(s.name, s);
        }
    }

    LinkedHashMap modules = new LinkedHashMap();
    Hashtable labels = new Hashtable();
    MibNode root = new MibNode(null, new int[0], null);
    boolean displayHint = true;

    // parser state of the module being read
    private Vector tokens;
    private int pos;

    public MibOperations()
    {
        String[] roots = {"ccitt 0", "iso 1", "zeroDotZero 0.0", "org 1.3", "dod 1.3.6", "internet 1.3.6.1",
            "directory 1.3.6.1.1", "mgmt 1.3.6.1.2", "mib-2 1.3.6.1.2.1", "transmission 1.3.6.1.2.1.10",
            "experimental 1.3.6.1.3", "private 1.3.6.1.4", "enterprises 1.3.6.1.4.1", "security 1.3.6.1.5",
            "snmpV2 1.3.6.1.6", "snmpDomains 1.3.6.1.6.1", "snmpProxys 1.3.6.1.6.2", "snmpModules 1.3.6.1.6.3",
            "joint-iso-ccitt 2"};
        for(int i = 0; i < roots.length; i++)
        {
            String[] r = roots[i].split(" ");
            String[] parts = r[1].split("\\.");
            int[] oid = new int[parts.length];
            for(int j = 0; j < parts.length; j++)
                oid[j] = Integer.parseInt(parts[j]);
            labels.put(r[0], addNode(r[0], oid, null));
        }
    }

    /**
     * Loads one module, given by file path or module name (looked up in the directories of the
     * modules loaded so far and in /usr/share/snmp/mibs). A loaded module is not read again.
     */
    public synchronized MibModule loadMibModule(String name) throws MibException, IOException
    {
        name = name.trim();
        if(name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
            name = name.substring(1, name.length() - 1);
        for(Iterator it = modules.values().iterator(); it.hasNext(); )
        {
            MibModule m = (MibModule)it.next();
            if(m.name.equals(name) || name.equals(m.fileName))
                return m;
        }
        File file = findFile(name);
        if(file == null)
            throw new FileNotFoundException("MIB file not found: " + name);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        Vector savedTokens = tokens;
        int savedPos = pos;
        try
        {
            MibModule module = parse(text, file);
            if(!name.equals(module.name))
                module.fileName = name;
            return module;
        }
        finally
        {
            tokens = savedTokens;
            pos = savedPos;
        }
    }

    /** Loads modules named in a list separated by spaces; a path with spaces goes in quotes. */
    public void loadMibModules(String mibs) throws MibException, IOException
    {
        String[] parts = mibs.trim().split("\"");
        for(int i = 0; i < parts.length; i++)
        {
            if(i % 2 == 1)
                loadMibModule(parts[i]);
            else if(parts[i].trim().length() > 0)
            {
                String[] words = parts[i].trim().split("\\s+");
                for(int j = 0; j < words.length; j++)
                    loadMibModule(words[j]);
            }
        }
    }

    private File findFile(String name)
    {
        Vector dirs = new Vector();
        for(int i = 0; i < SEARCH_DIRS.length; i++)
            dirs.addElement(SEARCH_DIRS[i]);
        for(Iterator it = modules.values().iterator(); it.hasNext(); )
        {
            File f = ((MibModule)it.next()).file;
            if(f.getParent() != null)
                dirs.insertElementAt(f.getParent(), 1);
        }
        for(int i = 0; i < dirs.size(); i++)
        {
            for(int j = 0; j < EXTENSIONS.length; j++)
            {
                String d = (String)dirs.elementAt(i);
                File f = d.length() == 0 ? new File(name + EXTENSIONS[j]) : new File(d, name + EXTENSIONS[j]);
                if(f.isFile())
                    return f;
            }
        }
        return null;
    }

    public synchronized void unloadMibModule(String name)
    {
        if(name == null)
            return;
        name = name.trim();
        if(name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
            name = name.substring(1, name.length() - 1);
        for(Iterator it = modules.values().iterator(); it.hasNext(); )
        {
            MibModule m = (MibModule)it.next();
            if(!m.name.equals(name) && !name.equals(m.fileName))
                continue;
            for(Iterator n = m.nodes.values().iterator(); n.hasNext(); )
            {
                MibNode node = (MibNode)n.next();
                if(node.parent != null && node.parent.children.get(new Integer(node.subid())) == node)
                    node.parent.children.remove(new Integer(node.subid()));
                if(labels.get(node.label) == node)
                    labels.remove(node.label);
            }
            it.remove();
            return;
        }
    }

    public int getModuleSize()
    {
        return modules.size();
    }

    public Enumeration getMibModules()
    {
        return new Vector(modules.values()).elements();
    }

    public Enumeration getMibModuleNames()
    {
        return new Vector(modules.keySet()).elements();
    }

    public void enableDisplayHint(boolean enable)
    {
        displayHint = enable;
    }

    /**
     * Gives the OID of a numeric OID, a name, "Module::name", or a name followed by
     * sub-identifiers or child names ("ifDescr.1", "system.sysName.0"); null when unknown.
     */
    public SnmpOID getSnmpOID(String name)
    {
        if(name == null)
            return null;
        name = name.trim();
        if(name.length() == 0)
            return null;
        if(name.startsWith(".") || Character.isDigit(name.charAt(0)))
        {
            try
            {
                SnmpOID oid = new SnmpOID(name);
                return oid.toValue() == null ? null : oid;
            }
            catch(Exception e)
            {
                return null;
            }
        }
        String[] parts = name.split("\\.");
        MibNode node = node(parts[0]);
        if(node == null)
            return null;
        StringBuffer sb = new StringBuffer(oidString(node.oid));
        for(int i = 1; i < parts.length; i++)
        {
            if(parts[i].matches("\\d+"))
            {
                sb.append('.').append(parts[i]);
                node = node == null ? null : (MibNode)node.children.get(Integer.valueOf(parts[i]));
            }
            else
            {
                MibNode child = null;
                for(Iterator it = node == null ? null : node.children.values().iterator(); it != null && it.hasNext(); )
                {
                    MibNode c = (MibNode)it.next();
                    if(c.label.equals(parts[i]))
                        child = c;
                }
                if(child == null)
                    return null;
                node = child;
                sb.append('.').append(child.subid());
            }
        }
        return new SnmpOID(sb.toString());
    }

    /** The node of a label or "Module::label". */
    MibNode node(String label)
    {
        int i = label.indexOf("::");
        if(i > 0)
        {
            MibModule m = (MibModule)modules.get(label.substring(0, i));
            return m == null ? null : (MibNode)m.nodes.get(label.substring(i + 2));
        }
        return (MibNode)labels.get(label);
    }

    static String oidString(int[] oid)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < oid.length; i++)
            sb.append('.').append(oid[i]);
        return sb.toString();
    }

    /** The deepest defined node on the OID's path: the OID's own node, or the leaf of an instance. */
    MibNode deepest(SnmpOID oid)
    {
        int[] v = oid == null ? null : (int[])oid.toValue();
        if(v == null)
            return null;
        MibNode node = root;
        for(int i = 0; i < v.length; i++)
        {
            MibNode c = (MibNode)node.children.get(new Integer(v[i]));
            if(c == null)
                break;
            node = c;
        }
        return node == root ? null : node;
    }

    /** The node of an OID, or of the object an instance OID belongs to. */
    public MibNode getMibNode(SnmpOID oid)
    {
        MibNode node = deepest(oid);
        if(node == null)
            return null;
        if(node.oid.length == ((int[])oid.toValue()).length || node.syntax != null)
            return node;
        return null;
    }

    public LeafSyntax getLeafSyntax(SnmpOID oid)
    {
        MibNode node = getMibNode(oid);
        return node == null ? null : node.syntax;
    }

    /** The instance part of an object's OID ("1", "127.0.0.1"), without the leading dot. */
    public String getInstanceString(SnmpOID oid)
    {
        MibNode node = getMibNode(oid);
        int[] v = oid == null ? null : (int[])oid.toValue();
        if(node == null || v == null)
            return null;
        int[] inst = new int[v.length - node.oid.length];
        System.arraycopy(v, node.oid.length, inst, 0, inst.length);
        String s = oidString(inst);
        return s.length() == 0 ? s : s.substring(1);
    }

    /** Encodes index values (Strings or SnmpVars) to the instance part of an OID. */
    public String encodeInstanceString(Vector values, Vector indexNodes)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < values.size() && i < indexNodes.size(); i++)
        {
            LeafSyntax syntax = ((MibNode)indexNodes.elementAt(i)).syntax;
            Object value = values.elementAt(i);
            String text = value instanceof SnmpVar ? LeafSyntax.text((SnmpVar)value) : String.valueOf(value);
            byte type = syntax == null ? 2 : syntax.type;
            if(type == 4)
            {
                byte[] b = value instanceof SnmpVar ? ((SnmpVar)value).toBytes() : text.getBytes(StandardCharsets.ISO_8859_1);
                if(syntax.size < 0)
                    sb.append('.').append(b.length);
                for(int j = 0; j < b.length; j++)
                    sb.append('.').append(b[j] & 0xff);
            }
            else if(type == 6)
            {
                String oid = text.startsWith(".") ? text.substring(1) : text;
                sb.append('.').append(oid.split("\\.").length).append('.').append(oid);
            }
            else if(type == 2 && syntax.isEnumerated() && syntax.valueOf(text) != null)
                sb.append('.').append(syntax.valueOf(text));
            else
                sb.append('.').append(text);
        }
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    /**
     * Formats a value by the syntax of its object: enumeration labels as "label(n)", and with
     * display hints enabled, octet strings by their DISPLAY-HINT.
     */
    public String toString(SnmpVar var, SnmpOID oid)
    {
        if(var == null)
            return null;
        LeafSyntax syntax = getLeafSyntax(oid);
        if(syntax == null)
            return var.toString();
        return syntax.format(var, displayHint);
    }

    // ---------------------------------------------------------------- module reader

    private MibNode addNode(String label, int[] oid, MibModule module)
    {
        MibNode parent = root;
        for(int i = 0; i < oid.length - 1; i++)
        {
            MibNode c = (MibNode)parent.children.get(new Integer(oid[i]));
            if(c == null)
            {
                int[] sub = new int[i + 1];
                System.arraycopy(oid, 0, sub, 0, i + 1);
                c = new MibNode(String.valueOf(oid[i]), sub, null);
                c.parent = parent;
                parent.children.put(new Integer(oid[i]), c);
            }
            parent = c;
        }
        MibNode node = (MibNode)parent.children.get(new Integer(oid[oid.length - 1]));
        MibNode n = new MibNode(label, oid, module);
        n.parent = parent;
        if(node != null)
            n.children = node.children;
        for(Iterator it = n.children.values().iterator(); it.hasNext(); )
            ((MibNode)it.next()).parent = n;
        parent.children.put(new Integer(oid[oid.length - 1]), n);
        return n;
    }

    private void tokenize(String text)
    {
        tokens = new Vector();
        pos = 0;
        int n = text.length();
        int i = 0;
        while(i < n)
        {
            char c = text.charAt(i);
            if(Character.isWhitespace(c))
            {
                i++;
            }
            else if(text.startsWith("--", i))
            {
                int end = i + 2;
                while(end < n && text.charAt(end) != '\n' && !text.startsWith("--", end))
                    end++;
                i = end < n && text.charAt(end) != '\n' ? end + 2 : end;
            }
            else if(c == '"')
            {
                int end = text.indexOf('"', i + 1);
                end = end < 0 ? n : end;
                tokens.addElement(text.substring(i, end));
                i = end + 1;
            }
            else if(text.startsWith("::=", i))
            {
                tokens.addElement("::=");
                i += 3;
            }
            else if(text.startsWith("..", i))
            {
                tokens.addElement("..");
                i += 2;
            }
            else if("{}(),;|[]".indexOf(c) >= 0)
            {
                tokens.addElement(String.valueOf(c));
                i++;
            }
            else if(c == '\'')
            {
                int end = text.indexOf('\'', i + 1);
                end = end < 0 ? n : end + 2;
                tokens.addElement(text.substring(i, Math.min(end, n)));
                i = end;
            }
            else
            {
                int end = i + 1;
                while(end < n && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'
                        || (text.charAt(end) == '-' && !text.startsWith("--", end))))
                    end++;
                tokens.addElement(text.substring(i, end));
                i = end;
            }
        }
    }

    private String peek()
    {
        return pos < tokens.size() ? (String)tokens.elementAt(pos) : "END";
    }

    private String next()
    {
        String t = peek();
        pos++;
        return t;
    }

    private void expect(String t) throws MibException
    {
        String got = next();
        if(!got.equals(t))
            throw new MibException("Expected " + t + " but found " + got + " (token " + pos + ")");
    }

    /** Skips a balanced (), {} or [] group whose opening token is next. */
    private void skipGroup()
    {
        int depth = 0;
        do
        {
            String t = next();
            if(t.equals("(") || t.equals("{") || t.equals("["))
                depth++;
            else if(t.equals(")") || t.equals("}") || t.equals("]"))
                depth--;
        }
        while(depth > 0 && pos < tokens.size());
    }

    private MibModule parse(String text, File file) throws MibException, IOException
    {
        tokenize(text);
        MibModule module = new MibModule(next(), this);
        module.file = file;
        expect("DEFINITIONS");
        expect("::=");
        expect("BEGIN");
        Vector defs = new Vector();   // {label, value tokens, OBJECT-TYPE data or null}
        while(pos < tokens.size() && !peek().equals("END"))
        {
            String name = next();
            if(name.equals("IMPORTS"))
            {
                Vector names = new Vector();
                while(!peek().equals(";") && pos < tokens.size())
                {
                    String t = next();
                    if(t.equals("FROM"))
                    {
                        String from = next();
                        if(PREDEFINED_MODULES.indexOf(" " + from + " ") < 0 && !modules.containsKey(from))
                        {
                            try
                            {
                                loadMibModule(from);
                            }
                            catch(FileNotFoundException e)
                            {
                                // names that are not built in stay unresolved
                            }
                        }
                        names.removeAllElements();
                    }
                    else if(!t.equals(","))
                        names.addElement(t);
                }
                next();
            }
            else if(name.equals("EXPORTS"))
            {
                while(!next().equals(";") && pos < tokens.size());
            }
            else if(peek().equals("MACRO"))
            {
                while(!next().equals("END") && pos < tokens.size());
            }
            else if(peek().equals("::="))
            {
                next();
                if(peek().equals("SEQUENCE"))
                {
                    next();
                    skipGroup();
                }
                else
                {
                    if(peek().equals("TEXTUAL-CONVENTION"))
                    {
                        next();
                        String hint = null;
                        while(!peek().equals("SYNTAX") && pos < tokens.size())
                        {
                            if(next().equals("DISPLAY-HINT"))
                                hint = next().substring(1);
                        }
                        next();
                        LeafSyntax s = parseSyntax(name);
                        if(hint != null)
                            s.hint = hint;
                        module.types.put(name, s);
                    }
                    else
                    {
                        if(peek().equals("["))
                        {
                            skipGroup();
                            if(peek().equals("IMPLICIT"))
                                next();
                        }
                        module.types.put(name, parseSyntax(name));
                    }
                }
            }
            else if(peek().equals("OBJECT") && pos + 1 < tokens.size() && tokens.elementAt(pos + 1).equals("IDENTIFIER"))
            {
                next();
                next();
                expect("::=");
                defs.addElement(new Object[] {name, parseOidValue(), null});
            }
            else
            {
                // a macro use: OBJECT-TYPE, MODULE-IDENTITY, NOTIFICATION-TYPE, OBJECT-GROUP, ...
                String macro = next();
                Object[] data = new Object[4];
                while(!peek().equals("::=") && pos < tokens.size())
                {
                    String t = peek();
                    if(t.equals("SYNTAX"))
                    {
                        next();
                        data[0] = parseSyntax(null);
                    }
                    else if(t.equals("ACCESS") || t.equals("MAX-ACCESS"))
                    {
                        next();
                        data[1] = next();
                    }
                    else if(t.equals("INDEX") || t.equals("AUGMENTS"))
                    {
                        next();
                        Vector v = new Vector();
                        expect("{");
                        while(!peek().equals("}") && pos < tokens.size())
                        {
                            String idx = next();
                            if(!idx.equals(",") && !idx.equals("IMPLIED"))
                                v.addElement(idx);
                        }
                        next();
                        data[t.equals("INDEX") ? 2 : 3] = v;
                    }
                    else if(t.equals("{") || t.equals("("))
                        skipGroup();
                    else
                        next();
                }
                next();
                if(!peek().equals("{"))
                {
                    next();   // TRAP-TYPE ::= number
                    continue;
                }
                defs.addElement(new Object[] {name, parseOidValue(), macro.equals("OBJECT-TYPE") ? data : null});
            }
        }
        // resolve the definitions, parents first, in as many rounds as forward references need
        boolean progress = true;
        while(!defs.isEmpty() && progress)
        {
            progress = false;
            for(Iterator it = defs.iterator(); it.hasNext(); )
            {
                Object[] def = (Object[])it.next();
                Vector value = (Vector)def[1];
                MibNode parent = node((String)value.elementAt(0));
                if(parent == null && ((String)value.elementAt(0)).matches("\\d+"))
                    parent = root;
                else if(parent == null)
                    continue;
                int[] oid = new int[parent.oid.length + value.size() - 1];
                System.arraycopy(parent.oid, 0, oid, 0, parent.oid.length);
                for(int i = 1; i < value.size(); i++)
                    oid[parent.oid.length + i - 1] = ((Integer)value.elementAt(i)).intValue();
                if(parent == root)
                    oid = prepend(Integer.parseInt((String)value.elementAt(0)), oid);
                MibNode node = addNode((String)def[0], oid, module);
                setObjectType(node, (Object[])def[2], module);
                module.nodes.put(node.label, node);
                labels.put(node.label, node);
                it.remove();
                progress = true;
            }
        }
        if(!defs.isEmpty())
        {
            modules.put(module.name, module);
            unloadMibModule(module.name);
            throw new MibException("Cannot resolve the parent of " + ((Object[])defs.elementAt(0))[0] + " in " + module.name);
        }
        modules.put(module.name, module);
        return module;
    }

    private static int[] prepend(int first, int[] rest)
    {
        int[] oid = new int[rest.length + 1];
        oid[0] = first;
        System.arraycopy(rest, 0, oid, 1, rest.length);
        return oid;
    }

    /** Reads "{ parent n ... }" into a Vector: the parent label (or first number), then Integers. */
    private Vector parseOidValue() throws MibException
    {
        expect("{");
        Vector v = new Vector();
        while(!peek().equals("}") && pos < tokens.size())
        {
            String t = next();
            if(peek().equals("("))
            {
                next();
                t = next();
                expect(")");
            }
            if(v.isEmpty())
                v.addElement(t);
            else
                v.addElement(Integer.valueOf(t));
        }
        next();
        return v;
    }

    private LeafSyntax parseSyntax(String name) throws MibException
    {
        String t = next();
        LeafSyntax s;
        if(t.equals("SEQUENCE"))
        {
            expect("OF");
            next();
            s = new LeafSyntax(name, (byte)0);
            s.table = true;
            return s;
        }
        if(t.equals("OCTET") || t.equals("OBJECT"))
            t = t + " " + next();
        s = new LeafSyntax(name == null ? t : name, (byte)0);
        s.ref = t;
        if(peek().equals("{"))
        {
            next();
            while(!peek().equals("}") && pos < tokens.size())
            {
                String label = next();
                if(label.equals(","))
                    continue;
                expect("(");
                s.addEnum(label, Integer.parseInt(next()));
                expect(")");
            }
            next();
        }
        if(peek().equals("("))
        {
            int start = pos;
            skipGroup();
            // (SIZE (n)) fixes the length, which index encoding needs
            if(pos - start == 6 && tokens.elementAt(start + 1).equals("SIZE") && ((String)tokens.elementAt(start + 3)).matches("\\d+"))
                s.size = Integer.parseInt((String)tokens.elementAt(start + 3));
        }
        return s;
    }

    private void setObjectType(MibNode node, Object[] data, MibModule module) throws MibException
    {
        if(data == null)
            return;
        LeafSyntax s = (LeafSyntax)data[0];
        if(s != null && s.table)
            node.table = true;
        else if(data[2] != null || data[3] != null)
        {
            node.indexNames = (Vector)data[2];
            node.augments = data[3] == null ? null : (String)((Vector)data[3]).elementAt(0);
        }
        else if(s != null)
            node.syntax = resolve(s, module);
        String access = (String)data[1];
        if("read-only".equals(access))
            node.access = MibNode.READ_ONLY;
        else if("read-write".equals(access))
            node.access = MibNode.READ_WRITE;
        else if("read-create".equals(access))
            node.access = MibNode.READ_CREATE;
        else if("write-only".equals(access))
            node.access = MibNode.WRITE_ONLY;
        else if("accessible-for-notify".equals(access))
            node.access = MibNode.ACCESSIBLE_FOR_NOTIFY;
    }

    /** Fills a syntax's type (and enumerations, hint, size) from the type it names. */
    private LeafSyntax resolve(LeafSyntax s, MibModule module) throws MibException
    {
        for(int depth = 0; s.type == 0 && s.ref != null && depth < 20; depth++)
        {
            LeafSyntax base = (LeafSyntax)module.types.get(s.ref);
            for(Iterator it = modules.values().iterator(); base == null && it.hasNext(); )
                base = (LeafSyntax)((MibModule)it.next()).types.get(s.ref);
            if(base == null)
                base = (LeafSyntax)baseTypes.get(s.ref);
            if(base == null)
                throw new MibException("Unknown type " + s.ref + " in " + module.name);
            s.type = base.type;
            s.ref = base.ref;
            if(!s.isEnumerated() && base.isEnumerated())
            {
                s.enumLabels = base.enumLabels;
                s.enumValues = base.enumValues;
            }
            if(s.hint == null)
                s.hint = base.hint;
            if(s.size < 0)
                s.size = base.size;
        }
        return s;
    }
}
