// Stand-in for the SNMP beans: a table polled from an agent. Its columns come from the MIB (or
// a list of column OIDs); each poll walks them with GETNEXT, keeps one row per instance and
// reports inserted, deleted and updated rows as SnmpTableEvents; a cell is set with an SNMP SET.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.applet.Applet;
import java.util.Arrays;
import java.util.Vector;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;

public class SnmpTable extends SnmpTarget
{
    protected SnmpOID[] columns = new SnmpOID[0];
    protected MibNode[] columnNodes = new MibNode[0];
    /** Rows in instance order: each an Object[] of the instance (int[]) and one SnmpVar per column. */
    protected Vector rows = new Vector();
    protected long pollInterval = 5000;
    protected int errorCode;
    protected String errorString = "No error";
    protected boolean endOfTable;
    private Thread poller;

    public SnmpTable()
    {
    }

    public SnmpTable(Applet applet)
    {
        super(applet);
    }

    /** Takes the readable columns of a table from the MIB and starts polling. */
    public void setTableOID(String table) throws DataException
    {
        setTableOIDWoStart(table);
        startPollingTable();
    }

    public void setTableOIDWoStart(String table) throws DataException
    {
        MibOperations ops = getMibOperations();
        SnmpOID oid = ops.getSnmpOID(table);
        MibNode node = oid == null ? null : ops.getMibNode(oid);
        Vector items = node == null ? null : node.getTableItems();
        if(items == null)
            throw new DataException("Invalid Table OID: " + table);
        Vector readable = new Vector();
        for(int i = 0; i < items.size(); i++)
        {
            int access = ops.getMibNode(ops.getSnmpOID((String)items.elementAt(i))).getAccess();
            if(access == MibNode.READ_ONLY || access == MibNode.READ_WRITE || access == MibNode.READ_CREATE)
                readable.addElement(items.elementAt(i));
        }
        setColumnsPolled(readable);
    }

    /** The columns to poll, by name or OID. */
    public synchronized void setColumnsPolled(Vector names)
    {
        MibOperations ops = getMibOperations();
        Vector oids = new Vector();
        Vector nodes = new Vector();
        for(int i = 0; i < names.size(); i++)
        {
            SnmpOID oid = ops.getSnmpOID(names.elementAt(i).toString());
            if(oid != null)
            {
                oids.addElement(oid);
                nodes.addElement(ops.getMibNode(oid));
            }
        }
        columns = (SnmpOID[])oids.toArray(new SnmpOID[0]);
        columnNodes = (MibNode[])nodes.toArray(new MibNode[0]);
        rows = new Vector();
    }

    /** Polls the given columns (names or OIDs) instead, starting now. */
    public void setObjectIDList(String[] oids)
    {
        setColumnsPolled(new Vector(Arrays.asList(oids)));
        startPollingTable();
    }

    /** Polls once now, then every poll interval until stopped. */
    public void startPollingTable()
    {
        stopPollingTable();
        poll();
        final Thread t = new Thread("SnmpTable poller")
        {
            public void run()
            {
                while(poller == this)
                {
                    try
                    {
                        Thread.sleep(pollInterval);
                    }
                    catch(InterruptedException e)
                    {
                        return;
                    }
                    if(poller == this)
                        poll();
                }
            }
        };
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    public void stopPollingTable()
    {
        Thread t = poller;
        poller = null;
        if(t != null)
            t.interrupt();
    }

    public boolean isEndOfTable()
    {
        return endOfTable;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorString()
    {
        return errorString;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public MibNode getColumnMibNode(int column) throws DataException
    {
        if(column < 0 || column >= columnNodes.length)
            throw new DataException("No column " + column);
        return columnNodes[column];
    }

    public String getColumnName(int column)
    {
        return columnNodes[column] != null ? columnNodes[column].getLabel() : columns[column].toString();
    }

    /** Walks the columns once with GETNEXT and reports the row changes. */
    public synchronized void poll()
    {
        SnmpOID[] cols = columns;
        Vector fresh = new Vector();
        boolean end = false;
        try
        {
            SnmpOID[] next = cols.clone();
            boolean[] done = new boolean[cols.length];
            while(!end && fresh.size() < maxNumRows && cols.length > 0)
            {
                SnmpPDU pdu = newPDU((byte)PDU.GETNEXT);
                for(int i = 0; i < cols.length; i++)
                    pdu.addNull(done[i] ? cols[i] : next[i]);
                SnmpPDU resp = syncSend(pdu);
                if(resp == null)
                {
                    setError(-1, "Request timed out to " + targetHost + ":" + targetPort);
                    return;
                }
                if(resp.getErrstat() != 0 && !(resp.getErrstat() == PDU.noSuchName && version == SnmpConstants.version1))
                {
                    setError(resp.getErrstat(), SnmpException.exceptionString((byte)resp.getErrstat()));
                    return;
                }
                end = true;
                for(int i = 0; i < cols.length && resp.getErrstat() == 0; i++)
                {
                    SnmpVarBind vb = resp.getVariableBinding(i);
                    int[] col = (int[])cols[i].toValue();
                    int[] oid = (int[])vb.getObjectID().toValue();
                    if(done[i] || vb.getErrindex() != 0 || !startsWith(oid, col))
                    {
                        done[i] = true;
                        continue;
                    }
                    end = false;
                    next[i] = vb.getObjectID();
                    row(fresh, Arrays.copyOfRange(oid, col.length, oid.length), cols.length)[i + 1] = vb.getVariable();
                }
            }
            setError(0, "No error");
        }
        catch(SnmpException e)
        {
            setError(-1, e.getMessage());
            return;
        }
        endOfTable = end;
        Vector old = rows;
        rows = fresh;
        fireChanges(old, fresh);
    }

    private static boolean startsWith(int[] oid, int[] prefix)
    {
        return oid.length > prefix.length && Arrays.equals(Arrays.copyOf(oid, prefix.length), prefix);
    }

    private static int compare(int[] a, int[] b)
    {
        for(int i = 0; i < a.length && i < b.length; i++)
        {
            if(a[i] != b[i])
                return a[i] < b[i] ? -1 : 1;
        }
        return a.length - b.length;
    }

    /** The row of an instance in a sorted row list, added if new. */
    private static Object[] row(Vector list, int[] instance, int width)
    {
        int i = 0;
        while(i < list.size() && compare((int[])((Object[])list.elementAt(i))[0], instance) < 0)
            i++;
        if(i < list.size() && compare((int[])((Object[])list.elementAt(i))[0], instance) == 0)
            return (Object[])list.elementAt(i);
        Object[] row = new Object[width + 1];
        row[0] = instance;
        list.insertElementAt(row, i);
        return row;
    }

    private void fireChanges(Vector old, Vector fresh)
    {
        Vector kept = new Vector();
        for(int i = 0; i < old.size(); i++)
        {
            if(find(fresh, (int[])((Object[])old.elementAt(i))[0]) < 0)
            {
                tableChanged(new SnmpTableEvent(this, 3, 0, Integer.MAX_VALUE, -1));
                return;
            }
        }
        for(int i = 0; i < fresh.size(); i++)
        {
            Object[] row = (Object[])fresh.elementAt(i);
            int j = find(old, (int[])row[0]);
            if(j < 0)
                tableChanged(new SnmpTableEvent(this, 1, i, i, -1));
            else if(!Arrays.toString(row).equals(Arrays.toString((Object[])old.elementAt(j))))
                tableChanged(new SnmpTableEvent(this, 3, i, i, -1));
        }
    }

    private static int find(Vector list, int[] instance)
    {
        for(int i = 0; i < list.size(); i++)
        {
            if(compare((int[])((Object[])list.elementAt(i))[0], instance) == 0)
                return i;
        }
        return -1;
    }

    /** Told of each change of the rows; subclasses pass it on. */
    protected void tableChanged(SnmpTableEvent e)
    {
    }

    protected void setError(int code, String message)
    {
        errorCode = code;
        errorString = message;
        if(debug && code != 0)
            System.err.println("SnmpTable: " + message);
    }

    /** The OID of a cell: its column's OID and its row's instance. */
    protected SnmpOID cellOID(int row, int column)
    {
        int[] instance = (int[])((Object[])rows.elementAt(row))[0];
        StringBuffer sb = new StringBuffer(columns[column].toString());
        for(int i = 0; i < instance.length; i++)
            sb.append('.').append(instance[i]);
        return new SnmpOID(sb.toString());
    }

    /** The value of a cell: numbers as Integer or Long, enumerations and the rest as text. */
    public Object getValueAt(int row, int column)
    {
        SnmpVar var = (SnmpVar)((Object[])rows.elementAt(row))[column + 1];
        if(var == null)
            return null;
        LeafSyntax syntax = columnNodes[column] == null ? null : columnNodes[column].getSyntax();
        Object value = var.getVarObject();
        Class c = classOf(syntax);
        if(value instanceof Number && c == Integer.class)
            return Integer.valueOf(((Number)value).intValue());
        if(value instanceof Number && c == Long.class)
            return Long.valueOf(((Number)value).longValue());
        return getMibOperations().toString(var, cellOID(row, column));
    }

    public Class getColumnClass(int column)
    {
        return classOf(columnNodes[column] == null ? null : columnNodes[column].getSyntax());
    }

    static Class classOf(LeafSyntax syntax)
    {
        if(syntax == null || syntax.isEnumerated())
            return String.class;
        byte t = syntax.getType();
        return t == 2 ? Integer.class : (t == 65 || t == 66 || t == 67 || t == 70) ? Long.class : String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        int access = columnNodes[column] == null ? 0 : columnNodes[column].getAccess();
        return access == MibNode.READ_WRITE || access == MibNode.READ_CREATE;
    }

    /** Sets a cell on the agent with an SNMP SET of the column's MIB syntax. */
    public void setValueAt(Object value, int row, int column)
    {
        try
        {
            LeafSyntax syntax = columnNodes[column] == null ? null : columnNodes[column].getSyntax();
            if(syntax == null)
                throw new SnmpException("No MIB syntax for column " + getColumnName(column));
            SnmpPDU pdu = newPDU((byte)PDU.SET);
            SnmpOID oid = cellOID(row, column);
            pdu.addVariableBinding(new SnmpVarBind(oid, syntax.createVariable(String.valueOf(value))));
            SnmpPDU resp = syncSend(pdu);
            if(resp == null)
                setError(-1, "Request timed out to " + targetHost + ":" + targetPort);
            else if(resp.getErrstat() != 0)
                setError(resp.getErrstat(), SnmpException.exceptionString((byte)resp.getErrstat()));
            else
            {
                setError(0, "No error");
                ((Object[])rows.elementAt(row))[column + 1] = resp.getVariable(0);
                tableChanged(new SnmpTableEvent(this, 3, row, row, column));
            }
        }
        catch(SnmpException e)
        {
            setError(-1, e.getMessage());
        }
    }

    // The walk is one GETNEXT per row for all columns, so bulk and split settings do not apply.
    public void setMaxRepetitions(int count)
    {
    }

    public void setVarBindCount(int count)
    {
    }

    public void setAttemptComplete(boolean complete)
    {
    }

    public void setRetrievalMode(boolean mode)
    {
    }
}
