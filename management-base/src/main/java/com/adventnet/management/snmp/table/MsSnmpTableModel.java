package com.adventnet.management.snmp.table;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.ui.SnmpTableModel;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * MsSnmpTableModel implements the javax.swing.table.TableModel interface
 * using a Adventnet SnmpTable Beans class as its delegate.
 */
public class MsSnmpTableModel implements TableModel {
    private Class[] columnClass = null;
    private Vector tableModelListeners = new Vector();
    private SnmpTableModel stable = null;
/**
 * Constructor.  Accepts an Applet Object
 * as a cofiguration specification of
 * any Base Classes or Delegate classes
 * that require it.
 */
public MsSnmpTableModel() {

    // Passing null means the delegate is built without an Applet context.
    this(null);
}

public MsSnmpTableModel(Applet _a) {
    super();
    init(_a);
}

private void init(Applet _a) {
    // Create and hold the Delegate proxy
    stable = new SnmpTableModel(_a);
    stable.setMaxNumRows(10000);
}

protected void genTableEvent(SnmpTableEvent e) {
        // With no listeners there is nothing to build or deliver, so the event is dropped.
        if(tableModelListeners.size() == 0) return;
        int column = e.getColumn();
        // A column of -1 means the whole row changed and becomes ALL_COLUMNS for Swing.
        if( column == -1 ) {
                column = TableModelEvent.ALL_COLUMNS;
        }
        TableModelEvent tmev = null;
        int type = e.getType();
        // Map the SnmpTableEvent type codes onto the TableModelEvent ones
        if( type == 1 ) {
            type = TableModelEvent.INSERT;
        } else if( type == 3 ) {
                type = TableModelEvent.UPDATE;
        } else if( type == 2 ) {
                type = TableModelEvent.DELETE;
        }

        // Any type code other than 1, 2 or 3 is passed through to TableModelEvent unchanged.
        tmev = new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), column,
                                   type);
        // Only listeners held in tableModelListeners are told. addTableModelListener registers
        // with the delegate, so this list stays empty unless filled elsewhere.
        Enumeration en = tableModelListeners.elements();
        while(en.hasMoreElements()) {
                ((TableModelListener)en.nextElement()).tableChanged(tmev);
        }
}
public void addTableModelListener(TableModelListener tml) {
    stable.addTableModelListener(tml);
}
public boolean isEndOfTable() {
    return stable.isEndOfTable();
}
public void stopPollingTable() {
    stable.stopPollingTable();
}
public void removeTableModelListener(TableModelListener tml) {
    stable.removeTableModelListener(tml);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setTableOID(String _o)
    throws com.adventnet.snmp.beans.DataException {
    stable.setTableOID(_o);
    fillColumnClasses();
}
// The class cache is sized from the column count after the new OID or column list is set, so it
// must follow them. A column with no MibNode keeps a null entry.
private void fillColumnClasses() throws DataException {
    columnClass = new Class[stable.getColumnCount()];
    for(int i=0; i<stable.getColumnCount(); i++)  {
        MibNode node = stable.getColumnMibNode(i);
        if(node != null) {
            columnClass[i] = MsSnmpBaseColumnClass.getColumnClass(node.getSyntax());
        }
    }
}
/**
 * Equivalent method to the one in TableModel
 */
public Class getColumnClass(int col) {
    try {
            // A null cache or a null entry falls back to String. An index past the cache makes the
            // catch return null.
            if(columnClass != null && columnClass[col] != null) {
                return columnClass[col];
            } else {
                // The String class is loaded once and kept in the static stringClass field.
                return (stringClass == null ? stringClass = loadClassByName("java.lang.String") : stringClass);
            }
    } catch(Exception e) {
        return null;
    }
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setValueAt(Object _v, int _r, int _c) {
    stable.setValueAt(_v, _r, _c);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public Object getValueAt(int _r, int _c) {
    return stable.getValueAt(_r, _c);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public int getColumnCount() {
    return stable.getColumnCount();
}
/**
 * Equivalent method to the one in the delegate class.
 */
public boolean isCellEditable(int _r, int _c) {
    return stable.isCellEditable(_r, _c);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public int getRowCount() {
    return stable.getRowCount();
}
/**
 * Equivalent method to the one in the delegate class.
 */
public String getColumnName(int _c) {
    return stable.getColumnName(_c);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setTimeout(int _t) {
    stable.setTimeout(_t);
}

/**
 * Equivalent method to the one in the delegate class.
 */
public void setTimeoutInMilliSec(int _t) {
    stable.setTimeoutInMilliSec(_t);
}

/**
 * Equivalent method to the one in the delegate class.
 */
public void setRetries(int _r) {
    stable.setRetries(_r);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void loadMibs(String _m) throws MibException,IOException,
    FileNotFoundException {
    stable.loadMibs(_m);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setTargetHost(String _t) {
    stable.setTargetHost(_t);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setTargetPort(int _p) {
    stable.setTargetPort(_p);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setCommunity(String _c) {
    stable.setCommunity(_c);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setWriteCommunity(String _c) {
    stable.setWriteCommunity(_c);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setSnmpVersion(int _v) {
    stable.setSnmpVersion(_v);
}

public void setContextName(String _context) {
    stable.setContextName(_context);
}

public void setContextID(String _cid) {
    stable.setContextID(_cid);
}

public void setPrincipal(String _p) {
    stable.setPrincipal(_p);
}

public void setAuthProtocol(int _a) {
    stable.setAuthProtocol(_a);
}

public void setAuthPassword(String _p) {
    stable.setAuthPassword(_p);
}

public void setPrivPassword(String _p) {
    stable.setPrivPassword(_p);
}

/**
 * Equivalent method to the one in the delegate class.
 */
public void setColumnsPolled(Vector _c) {
    stable.setColumnsPolled(_c);
    try {
        fillColumnClasses();
    } catch(DataException e) {
        columnClass = null;
    }
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setObjectIDList(String[] _c) {
    stable.setObjectIDList(_c);
    try {
        fillColumnClasses();
    } catch(DataException e) {
        columnClass = null;
    }
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setDebug(boolean _d) {
    stable.setDebug(_d);
}

public void setSecurityModel(int _s) {
    stable.setSecurityModel(_s);
}

public void setUserName(String _u) {
    // The user name is stored as the principal, so it replaces any earlier setPrincipal value.
    stable.setPrincipal(_u);
}
/**
 * Equivalent method to the one in the delegate class.
 */
public String getErrorString() {
    return stable.getErrorString();
}
/**
 * Equivalent method to the one in the delegate class.
 */
public int getErrorCode() {
    return stable.getErrorCode();
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void setTableOIDWoStart(String _t)
throws DataException {
    stable.setTableOIDWoStart(_t);
    fillColumnClasses();
}
/**
 * Equivalent method to the one in the delegate class.
 */
public void startPolling() {
    stable.startPollingTable();
}

public void setMaxRepetitions(int _m) {
    stable.setMaxRepetitions(_m);
}

public void setRetrievalMode(boolean _mode) {
    stable.setRetrievalMode(_mode);
}

public void setMaxNumRows(int _m) {
    stable.setMaxNumRows(_m);
}

public void setAttemptComplete(boolean _a) {
    stable.setAttemptComplete(_a);
}

public void setVarBindCount(int _c) {
    stable.setVarBindCount(_c);
}
 static Class stringClass;
 /**
  * A missing class is rethrown as NoClassDefFoundError rather than returned as null.
  */
 static Class loadClassByName(String inClassName) {
        try {
            return Class.forName(inClassName);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
