/*
 * Checks, against a live agent, that MIBs loaded into SnmpProtocolProvider resolve object names,
 * format enumerated values and supply SET types, and that unloading takes those names away again.
 * The table tests reuse the static helpers. The single test runs in order on one provider, so each
 * step relies on the MIBs loaded before it.
 */
package com.adventnet.management.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Loading and unloading MIBs in SnmpProtocolProvider, and what the MIBs
 * change in GET and SET requests, against snmpd.
 */
class SnmpMibTest
{
    static final String HOST = System.getProperty("snmp.agent.host", "127.0.0.1");
    static final String PORT = System.getProperty("snmp.agent.port", "11161");

    static String testMib() throws Exception
    {
        // Turning the resource URL into a File works only while the MIB sits on the file system,
        // not inside a jar.
        return new File(SnmpMibTest.class.getResource("/mibs/MGMT-TEST-MIB.txt").toURI()).getPath();
    }

    static int freeUdpPort() throws Exception
    {
        // Binding port 0 lets the system pick a free port, and the socket is closed before return,
        // so nothing listens there when the caller uses it.
        try(java.net.DatagramSocket s = new java.net.DatagramSocket(0))
        {
            return s.getLocalPort();
        }
    }

    /**
     * Operation type and communities stay at SnmpProperty's defaults, which callers here use for
     * reads.
     */
    static SnmpProperty property(String... oids)
    {
        SnmpProperty p = new SnmpProperty();
        p.setTargetHost(HOST);
        p.setTargetPort(PORT);
        p.setVersion("v2c");
        p.setTimeout(3000);
        p.setObjectIDList(oids);
        return p;
    }

    /**
     * Any error string fails the test; the result holds one value per OID, in the order given.
     */
    static Object[] get(SnmpProtocolProvider provider, int resultType, String... oids) throws Exception
    {
        SnmpProperty p = property(oids);
        p.setResultType(resultType);
        ManagementServerResultEvent r = provider.syncSend(p);
        assertNull(r.getErrString());
        return (Object[])r.getResult();
    }

    @Test
    void loadMibsThenNamesTypesAndFormats() throws Exception
    {
        SnmpProtocolProvider provider = new SnmpProtocolProvider();
        provider.loadMibs("UCD-SNMP-MIB");
        assertEquals(Integer.valueOf(1), get(provider, Property.RESULT_OBJECT, "UCD-SNMP-MIB::laIndex.1")[0]);

        // several at once, the second a quoted path with spaces
        Path dir = Files.createTempDirectory("mib dir x");
        // The temp directory name holds spaces, so the quotes keep the path one entry in the
        // space-separated list given to loadMibs, and unLoadMib must get the same quoted string.
        Path copy = Files.copy(Path.of(testMib()), dir.resolve("MGMT-TEST-MIB.txt"));
        String quoted = "\"" + copy + "\"";
        provider.loadMibs("UCD-SNMP-MIB " + quoted);

        Object[] text = get(provider, Property.RESULT_STRING, "ifType.1", "ifAdminStatus.1", "laErrorFlag.1");
        assertEquals("softwareLoopback(24)", text[0]);
        assertEquals("up(1)", text[1]);
        // error(1) while the 1-minute load is over snmpd's limit (12), as on a busy machine
        assertTrue(text[2].equals("noError(0)") || text[2].equals("error(1)"), text[2].toString());
        Object[] user = get(provider, SnmpProperty.RESULT_USERTYPE, "ifType.1", "ifDescr.1");
        assertEquals(Integer.valueOf(24), user[0]);
        assertEquals("lo", user[1]);

        // a SET without write types takes the type (DisplayString) from the MIB
        String alias = "mib-" + System.nanoTime() % 100000;
        SnmpProperty set = property("ifAlias.1");
        set.setWriteCommunity("private");
        set.setOperationType(Property.OP_WRITE);
        set.setWriteValues(new String[] {alias});
        assertNull(provider.syncSend(set).getErrString());
        // The nanoTime suffix gives a value that likely differs from the stored one, and reading
        // it back by numeric OID shows that the name ifAlias.1 resolved to that object.
        assertEquals(alias, get(provider, Property.RESULT_STRING, ".1.3.6.1.2.1.31.1.1.1.18.1")[0]);

        // An unknown name is reported in the event's error string rather than thrown.
        assertTrue(provider.syncSend(property("noSuchName.0")).getErrString().startsWith("Invalid OID argument"));
        provider.unLoadMib(quoted);
        // ifType no longer resolves, so that name came from the test MIB.
        assertTrue(provider.syncSend(property("ifType.1")).getErrString().startsWith("Invalid OID argument"));
        provider.loadMibs("UCD-SNMP-MIB " + quoted);
        assertEquals(Integer.valueOf(24), get(provider, Property.RESULT_OBJECT, "ifType.1")[0]);
        provider.unLoadMib(quoted);
        // UCD-SNMP-MIB, loaded twice above, is still loaded after the test MIB goes.
        assertEquals(Integer.valueOf(1), get(provider, Property.RESULT_OBJECT, "laIndex.1")[0]);
        provider.close();
    }
}
