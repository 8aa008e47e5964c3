// Stand-in for the SNMP MIB API: one object of a loaded MIB module (OID, syntax, access, the
// columns of a table and the index of its entry).
package com.adventnet.snmp.mibs;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class MibNode
{
    public static final int READ_ONLY = 43690;
    public static final int READ_CREATE = 43706;
    public static final int WRITE_ONLY = 43707;
    public static final int READ_WRITE = 43708;
    public static final int NOT_ACCESSIBLE = 43691;
    public static final int ACCESSIBLE_FOR_NOTIFY = 43692;

    String label;
    int[] oid;
    MibNode parent;
    TreeMap children = new TreeMap();
    MibModule module;
    LeafSyntax syntax;
    int access = NOT_ACCESSIBLE;
    boolean table;
    Vector indexNames;
    String augments;

    MibNode(String label, int[] oid, MibModule module)
    {
        this.label = label;
        this.oid = oid;
        this.module = module;
    }

    int subid()
    {
        return oid[oid.length - 1];
    }

    public String getLabel()
    {
        return label;
    }

    public int getAccess()
    {
        return access;
    }

    public LeafSyntax getSyntax()
    {
        return syntax;
    }

    /** True for the built-in roots (iso, mib-2, enterprises, ...) that no loaded module defines. */
    public boolean isImportedNode()
    {
        return module == null;
    }

    boolean isEntry()
    {
        return indexNames != null || augments != null;
    }

    /** The entry of a table, of an entry or of a column; null for other nodes. */
    MibNode entry()
    {
        if(table)
            return children.isEmpty() ? null : (MibNode)children.values().iterator().next();
        if(isEntry())
            return this;
        return parent != null && parent.isEntry() ? parent : null;
    }

    /** The column names of a table (or of an entry). */
    public Vector getTableItems()
    {
        MibNode entry = table || isEntry() ? entry() : null;
        if(entry == null)
            return null;
        Vector v = new Vector();
        for(Iterator it = entry.children.values().iterator(); it.hasNext(); )
            v.addElement(((MibNode)it.next()).label);
        return v;
    }

    /** The names of the index objects of an entry (or of the entry of a table or column). */
    public Vector getIndexNames()
    {
        MibNode entry = entry();
        if(entry == null)
            return null;
        if(entry.augments != null)
        {
            MibNode base = entry.module.ops.node(entry.augments);
            return base == null ? null : base.getIndexNames();
        }
        return (Vector)entry.indexNames.clone();
    }

    /** The index objects of the entry, looked up in the given MIBs. */
    public Vector getIndexes(MibOperations ops)
    {
        Vector names = getIndexNames();
        Vector v = new Vector();
        for(int i = 0; names != null && i < names.size(); i++)
        {
            MibNode n = ops.node((String)names.elementAt(i));
            if(n != null)
                v.addElement(n);
        }
        return v;
    }

    /** The index objects that are not columns of this entry (e.g. of an augmented table). */
    public Vector getExternalIndices()
    {
        MibNode entry = entry();
        Vector v = new Vector();
        if(entry == null)
            return v;
        Vector indexes = getIndexes(entry.module.ops);
        for(int i = 0; i < indexes.size(); i++)
        {
            if(((MibNode)indexes.elementAt(i)).parent != entry)
                v.addElement(indexes.elementAt(i));
        }
        return v;
    }

    public String toString()
    {
        return label;
    }
}
