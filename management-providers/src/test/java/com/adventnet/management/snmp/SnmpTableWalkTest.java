package com.adventnet.management.snmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.Property;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Walking a table with operation 9, and index encoding, against snmpd.
 */
class SnmpTableWalkTest
{
    static Vector walk(SnmpProtocolProvider provider, String table, String index, String... columns) throws Exception
    {
        // without a column list the table itself is the one object asked for
        SnmpProperty p = SnmpMibTest.property(columns.length == 0 ? new String[] {table} : columns);
        p.setOperationType(9);
        p.setTableOID(table);
        p.setIndex(index);
        return (Vector)provider.syncSend(p).getResult();
    }

    @Test
    void walkTablesRowByRow() throws Exception
    {
        SnmpProtocolProvider provider = new SnmpProtocolProvider();
        provider.loadMibs(SnmpMibTest.testMib());

        Vector rows = walk(provider, "ifTable", null);
        assertTrue(rows.size() >= 1);
        Object[] lo = (Object[])rows.elementAt(0);
        assertEquals(9, lo.length);
        assertEquals("1", lo[0]);
        assertEquals("lo", lo[1]);
        assertEquals("softwareLoopback(24)", lo[2]);

        Vector some = walk(provider, "ifTable", null, "ifDescr", "ifType");
        assertEquals(rows.size(), some.size());
        assertArrayEquals(new Object[] {"lo", "softwareLoopback(24)"}, (Object[])some.elementAt(0));

        // with an index only the rows whose instance starts with it (addresses 127.*)
        Vector loopback = walk(provider, "ipAddrTable", "127");
        assertEquals(1, loopback.size());
        assertArrayEquals(new Object[] {"127.0.0.1", "1", "255.0.0.0"}, (Object[])loopback.elementAt(0));

        // sysORIndex is not-accessible: it is filled from the instance of each row
        Vector modules = walk(provider, "sysORTable", null);
        for(int i = 0; i < modules.size(); i++)
        {
            Object[] row = (Object[])modules.elementAt(i);
            assertEquals(4, row.length);
            assertEquals(String.valueOf(i + 1), row[0]);
            assertTrue(row[1].toString().startsWith(".1.3.6.1."));
        }

        // EncodeValue: the index value is encoded by the syntax of the index object (IpAddress)
        SnmpProperty p = SnmpMibTest.property("ipAdEntIfIndex", "ipAdEntNetMask");
        p.setIndex("127.0.0.1");
        p.setUserProperty("EncodeValue", "true");
        p.setResultType(Property.RESULT_STRING);
        Object[] values = (Object[])provider.syncSend(p).getResult();
        assertEquals("1", values[0]);
        assertEquals("255.0.0.0", values[1]);

        // error: no MIB node for the table
        SnmpProperty bad = SnmpMibTest.property(".1.3.6.1.2.1.2.2");
        bad.setOperationType(9);
        bad.setTableOID("noTable");
        Exception e = assertThrows(Exception.class, () -> provider.syncSend(bad));
        assertTrue(e.getMessage().endsWith("Invalid Table OID: noTable"));
        provider.close();
    }
}
