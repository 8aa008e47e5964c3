// Stand-in for the SNMP UI beans: a Swing table model over an SNMP table polled from an agent.
package com.adventnet.snmp.ui;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;

import java.applet.Applet;
import java.util.Vector;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class SnmpTableModel extends SnmpTarget implements TableModel
{
    public SnmpTableModel(Applet applet)
    {
        super(applet);
    }

    private static UnsupportedOperationException todo()
    {
        return new UnsupportedOperationException("SNMP tables");
    }

    public void addTableModelListener(TableModelListener l) { throw todo(); }
    public void removeTableModelListener(TableModelListener l) { throw todo(); }
    public int getColumnCount() { throw todo(); }
    public Class getColumnClass(int column) { throw todo(); }
    public MibNode getColumnMibNode(int column) throws DataException { throw todo(); }
    public String getColumnName(int column) { throw todo(); }
    public int getErrorCode() { throw todo(); }
    public String getErrorString() { throw todo(); }
    public int getRowCount() { throw todo(); }
    public Object getValueAt(int row, int column) { throw todo(); }
    public boolean isCellEditable(int row, int column) { throw todo(); }
    public boolean isEndOfTable() { throw todo(); }
    public void setValueAt(Object value, int row, int column) { throw todo(); }
    public void setAttemptComplete(boolean complete) { throw todo(); }
    public void setAuthPassword(String password) { throw todo(); }
    public void setAuthProtocol(int protocol) { throw todo(); }
    public void setColumnsPolled(Vector columns) { throw todo(); }
    public void setCommunity(String community) { throw todo(); }
    public void setContextID(String id) { throw todo(); }
    public void setContextName(String name) { throw todo(); }
    public void setDebug(boolean debug) { throw todo(); }
    public void setMaxRepetitions(int count) { throw todo(); }
    public void setObjectIDList(String[] oids) { throw todo(); }
    public void setPrincipal(String principal) { throw todo(); }
    public void setPrivPassword(String password) { throw todo(); }
    public void setRetries(int retries) { throw todo(); }
    public void setRetrievalMode(boolean mode) { throw todo(); }
    public void setSecurityModel(int model) { throw todo(); }
    public void setSnmpVersion(int version) { throw todo(); }
    public void setTableOID(String oid) throws DataException { throw todo(); }
    public void setTableOIDWoStart(String oid) throws DataException { throw todo(); }
    public void setTargetHost(String host) { throw todo(); }
    public void setTargetPort(int port) { throw todo(); }
    public void setTimeout(int timeout) { throw todo(); }
    public void setTimeoutInMilliSec(int timeout) { throw todo(); }
    public void setVarBindCount(int count) { throw todo(); }
    public void setWriteCommunity(String community) { throw todo(); }
    public void startPollingTable() { throw todo(); }
    public void stopPollingTable() { throw todo(); }
}
