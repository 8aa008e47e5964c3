/*
 * Checks MsSnmpTableModel against a live agent, first as the result of table operations 7 and 8 on
 * SnmpProtocolProvider and then configured directly. Each model is told to stop polling once it
 * has its table.
 */
package com.adventnet.management.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.snmp.table.MsSnmpTableModel;
import com.adventnet.snmp.beans.DataException;

import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

/**
 * Operations 7 and 8 giving an MsSnmpTableModel, and the table model on
 * its own (polling, reading, setting a cell, listeners), against snmpd.
 */
class SnmpTableModelTest
{
    @Test
    void tableOperationsGivePolledModels() throws Exception
    {
        SnmpProtocolProvider provider = new SnmpProtocolProvider();
        SnmpProperty p = SnmpMibTest.property("ifTable");
        p.setOperationType(7);
        // Operation 7 returns a model of every column of the table named here, with the test MIB
        // loaded for this request.
        p.setTableOID("ifTable");
        p.setMibsToBeLoaded(SnmpMibTest.testMib());
        MsSnmpTableModel all = (MsSnmpTableModel)provider.syncSend(p).getResult();
        // Stopping the polling keeps the model from changing while it is checked.
        all.stopPollingTable();
        // Nine columns, from ifIndex to ifInOctets, with column classes set by syntax: Integer for
        // the index and Long for the counter.
        assertEquals(9, all.getColumnCount());
        assertEquals("ifIndex", all.getColumnName(0));
        assertEquals("ifInOctets", all.getColumnName(8));
        assertTrue(all.getRowCount() >= 1);
        assertTrue(all.isEndOfTable());
        assertEquals(Integer.valueOf(1), all.getValueAt(0, 0));
        assertEquals("softwareLoopback(24)", all.getValueAt(0, 2));
        assertEquals(Integer.class, all.getColumnClass(0));
        assertEquals(Long.class, all.getColumnClass(8));

        p.setOperationType(8);
        // Operation 8 keeps only the listed columns, with the same rows.
        p.setObjectIDList(new String[] {"ifDescr", "ifAdminStatus"});
        MsSnmpTableModel some = (MsSnmpTableModel)provider.syncSend(p).getResult();
        some.stopPollingTable();
        assertEquals(2, some.getColumnCount());
        assertEquals(all.getRowCount(), some.getRowCount());
        assertEquals("lo", some.getValueAt(0, 0));
        assertEquals(String.class, some.getColumnClass(0));
        // ifAdminStatus can be edited and ifDescr cannot.
        assertTrue(some.isCellEditable(0, 1));
        assertFalse(some.isCellEditable(0, 0));
        provider.close();
    }

    @Test
    void modelPollsSetsCellsAndTellsListeners() throws Exception
    {
        MsSnmpTableModel model = new MsSnmpTableModel();
        model.loadMibs(SnmpMibTest.testMib());
        model.setTargetHost(SnmpMibTest.HOST);
        model.setTargetPort(Integer.parseInt(SnmpMibTest.PORT));
        model.setSnmpVersion(1);
        model.setCommunity("public");
        model.setWriteCommunity("private");
        model.setTimeout(3);
        Vector events = new Vector();
        // The listener records each table event, and loading the table sends one INSERT per row.
        model.addTableModelListener(e -> events.addElement(e));

        // Setting the table OID loads it at once, so the row count and column classes are known
        // right after.
        model.setTableOID("ifTable");
        assertEquals(Integer.class, model.getColumnClass(0));
        assertEquals(String.class, model.getColumnClass(2));
        assertEquals(Long.class, model.getColumnClass(8));
        int rows = model.getRowCount();
        assertEquals(rows, events.size());
        assertEquals(TableModelEvent.INSERT, ((TableModelEvent)events.elementAt(0)).getType());

        // Polling only ifName makes it column 0.
        model.setColumnsPolled(new Vector(java.util.Arrays.asList("ifName")));
        assertEquals(String.class, model.getColumnClass(0));
        model.setObjectIDList(new String[] {"ifName", "ifAlias"});
        assertEquals(rows, model.getRowCount());
        String alias = "model-" + System.nanoTime() % 100000;
        // setValueAt writes to the agent and reports through getErrorCode, which is 0 on success.
        // Loading the columns again still shows the alias, so the write reached the agent.
        model.setValueAt(alias, 0, 1);
        assertEquals(0, model.getErrorCode());
        assertEquals(alias, model.getValueAt(0, 1));
        model.setObjectIDList(new String[] {"ifName", "ifAlias"});
        assertEquals(alias, model.getValueAt(0, 1));

        // errors: a read-only cell, an unknown table, an agent that does not answer
        model.setValueAt("x", 0, 0);
        // A failed write does not throw; getErrorCode and getErrorString keep what the agent
        // answered.
        assertEquals(17, model.getErrorCode());
        assertEquals("notWritable", model.getErrorString());
        // An unknown table throws, but an agent that does not answer only sets a nonzero error
        // code.
        assertThrows(DataException.class, () -> model.setTableOID("noTable"));
        model.stopPollingTable();
        // Polling is stopped before switching to a port with nothing listening and a 300 ms
        // timeout.
        model.setTargetPort(SnmpMibTest.freeUdpPort());
        model.setTimeoutInMilliSec(300);
        model.setTableOID("ifTable");
        assertNotEquals(0, model.getErrorCode());
        model.stopPollingTable();
    }
}
