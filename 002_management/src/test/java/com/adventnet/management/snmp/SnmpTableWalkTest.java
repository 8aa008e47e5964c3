package com.adventnet.management.snmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.Property;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Job 2 of the MIB issue: walking a table with operation 9, and index encoding, against snmpd.
 */
class SnmpTableWalkTest
{
    static Vector walk(SnmpProtocolProvider provider, String table, String index, String... columns) throws Exception
    {
        SnmpProperty p = SnmpMibTest.property(columns.length == 0 ? new String[] {table} : columns);
        p.setOperationType(9);
        p.setTableOID(table);
        p.setIndex(index);
        if(columns.length == 0)
        {
            // without a column list the request PDU is built first, from the table's name
            p.setProtocolPDU(provider.getProtocolPDU(p));
            p.setObjectIDList(null);
        }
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
        assertEquals(Integer.valueOf(1), lo[0]);
        assertEquals("lo", lo[1]);
        assertEquals(Integer.valueOf(24), lo[2]);

        Vector some = walk(provider, "ifTable", null, "ifDescr", "ifType");
        assertEquals(rows.size(), some.size());
        assertArrayEquals(new Object[] {"lo", Integer.valueOf(24)}, (Object[])some.elementAt(0));

        // with an index the walk starts after that instance
        Vector after = walk(provider, "ifTable", "1", "ifIndex", "ifDescr");
        assertEquals(rows.size() - 1, after.size());
        assertEquals(((Object[])rows.elementAt(1))[1], ((Object[])after.elementAt(0))[1]);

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

        // errors: no MIB node for the table, no MIBs at all
        Exception e = assertThrows(Exception.class, () -> provider.syncSend(tableProperty("noTable")));
        assertTrue(e.getMessage().endsWith("Invalid Table OID: noTable"));
        provider.unLoadMib(SnmpMibTest.testMib());
        assertEquals("MIB not loaded", provider.syncSend(tableProperty(".1.3.6.1.2.1.2.2")).getErrString());
        provider.close();
    }

    static SnmpProperty tableProperty(String table)
    {
        SnmpProperty p = SnmpMibTest.property(".1.3.6.1.2.1.2.2");
        p.setOperationType(9);
        p.setTableOID(table);
        return p;
    }
}
