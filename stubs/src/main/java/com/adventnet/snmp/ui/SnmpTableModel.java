// Stand-in for the SNMP UI beans: a Swing TableModel over an SNMP table polled from an agent;
// row changes reach TableModelListeners, and setValueAt sends an SNMP SET.
package com.adventnet.snmp.ui;

import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;

import java.applet.Applet;
import java.util.Vector;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class SnmpTableModel extends SnmpTable implements TableModel
{
    private Vector listeners = new Vector();

    public SnmpTableModel(Applet applet)
    {
        super(applet);
    }

    public void addTableModelListener(TableModelListener l)
    {
        listeners.addElement(l);
    }

    public void removeTableModelListener(TableModelListener l)
    {
        listeners.removeElement(l);
    }

    protected void tableChanged(SnmpTableEvent e)
    {
        int type = e.getType() == 1 ? TableModelEvent.INSERT : e.getType() == 2 ? TableModelEvent.DELETE : TableModelEvent.UPDATE;
        int column = e.getColumn() == -1 ? TableModelEvent.ALL_COLUMNS : e.getColumn();
        TableModelEvent event = new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), column, type);
        Object[] ls = listeners.toArray();
        for(int i = 0; i < ls.length; i++)
            ((TableModelListener)ls[i]).tableChanged(event);
    }
}
