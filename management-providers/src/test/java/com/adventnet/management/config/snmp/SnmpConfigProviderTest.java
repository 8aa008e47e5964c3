package com.adventnet.management.config.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.config.AttributeEvent;
import com.adventnet.management.config.ConfigException;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.Device;
import com.adventnet.management.config.xml.SAP;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * SNMP device configuration from a task's XML, against snmpd.
 */
class SnmpConfigProviderTest
{
    @Test
    void configureReadBackAndReport() throws Exception
    {
        String mib = new File(getClass().getResource("/mibs/MGMT-TEST-MIB.txt").toURI()).getPath();
        // The tag changes between runs, so a read-back value proves this run's write.
        String tag = "cfg" + System.nanoTime() % 100000;
        // The type is given as a name, as 4 and as -1. sysDescr.0 is read only, and the ifXTable
        // entries address rows 1 and 99 with one child column each.
        ConfigTask task = new ConfigTask(SAP.loadTemplate(
            "<ConfigTask taskName='t1' protocol='snmp'>"
            + "<Device host='" + System.getProperty("snmp.agent.host", "127.0.0.1") + "' port='"
            + System.getProperty("snmp.agent.port", "11161") + "' community='private' version='v2c' timeout='3000' mibs='" + mib + "'/>"
            + "<Attribute identifier='.1.3.6.1.2.1.1.4.0' type='STRING' value='" + tag + "-2'/>"
            + "<Attribute identifier='.1.3.6.1.2.1.1.5.0' type='4' value='" + tag + "-3'/>"
            + "<Attribute identifier='sysLocation.0' type='-1' value='" + tag + "-4'/>"
            + "<Attribute identifier='sysDescr.0' value='read only'/>"
            + "<Attribute identifier='ifXTable' attributeType='2' index='1'><Attribute identifier='ifAlias' value='" + tag + "-1'/></Attribute>"
            + "<Attribute identifier='ifXTable' attributeType='2' index='99'><Attribute identifier='ifAlias' value='x'/></Attribute>"
            + "</ConfigTask>", "ConfigTask"));
        Device device = (Device)task.getSubTagsByName("Device").elementAt(0);
        Vector all = task.getSubTagsByName("Attribute");
        Vector top = new Vector();
        // getSubTagsByName also returns the ifAlias children of the table entries. Checking the
        // parent element keeps just the six top-level attributes.
        for(int i = 0; i < all.size(); i++)
        {
            if(((Attribute)all.elementAt(i)).getElement().getParentNode() == task.getElement())
                top.addElement(all.elementAt(i));
        }
        Attribute[] attrs = (Attribute[])top.toArray(new Attribute[0]);

        SnmpConfigProvider provider = new SnmpConfigProvider();
        AttributeResult[] results = provider.configureDevice("t1", attrs, device);
        assertEquals(attrs.length, results.length);
        for(int i = 0; i < 3; i++)
            assertEquals(0, results[i].getStatus(), results[i].getMessage());
        // Writing the read-only object fails with the agent's notWritable error.
        assertEquals(-1, results[3].getStatus());
        assertEquals("notWritable", results[3].getMessage());
        assertEquals("Success", results[4].getMessage());
        assertEquals(-1, results[5].getStatus());
        // Row 99 fails with a message beginning "1-", while row 1 reports Success.
        assertTrue(results[5].getMessage().startsWith("1-"), results[5].getMessage());

        Attribute[] current = provider.getCurrentConfiguration(device, attrs);
        assertEquals(tag + "-2", current[0].getAttribute("value"));
        assertEquals(tag + "-3", current[1].getAttribute("value"));
        assertEquals(tag + "-4", current[2].getAttribute("value"));
        // The passed attribute keeps its own value; the agent's value appears only in the returned
        // array.
        assertEquals("read only", attrs[3].getAttribute("value"));
        assertTrue(current[3].getAttribute("value").length() > 0);
        // A table entry's read-back value sits on its child column attribute.
        assertEquals(tag + "-1", current[4].getAttributeList()[0].getAttribute("value"));
        // An empty attribute array is rejected with ConfigException.
        assertThrows(ConfigException.class, () -> provider.getCurrentConfiguration(device, new Attribute[0]));

        AttributeEvent event = provider.generateEvent("executeTask", "t1", device, attrs[3], results[3], false);
        assertEquals("sysDescr.0", event.getIdentifier());
        assertEquals(-1, event.getStatus());
        assertEquals("notWritable", event.getMessage());
        // An event for a table entry carries its attributeType, 2.
        assertEquals(2, provider.generateEvent("executeTask", "t1", device, attrs[4], results[4], false).getAttributeType());
    }
}
