/*
 * Sends attribute values to one SNMP device and reads them back. configureDevice walks the
 * attributes once: groups recurse, each table is written on its own, and all remaining attributes
 * are batched into a single setValues call whose answers are mapped back to their original
 * positions. generateEvent mirrors the resulting AttributeResult tree as an AttributeEvent tree.
 * getCurrentConfiguration flattens deep copies of the attributes into leaf OIDs with collect,
 * issues one synchronous read through ManagementServer, and writes the answers into the copies by
 * position. The device's MIBs are loaded into the static mibOps before each write or read.
 */
package com.adventnet.management.config.snmp;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.config.AttributeEvent;
import com.adventnet.management.config.ConfigException;
import com.adventnet.management.config.ConfigLogger;
import com.adventnet.management.config.ConfigProvider;
import com.adventnet.management.config.I18NUtil;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.Device;
import com.adventnet.management.snmp.SnmpProperty;
import com.adventnet.snmp.mibs.MibOperations;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Configures devices over SNMP: plain attributes (attributeType 1) are written together through
 * SetConfigValue, a table attribute (2) writes its column attributes at its index, and a group (3)
 * is configured member by member. The Device's "mibs" attribute names the MIBs that give object
 * names and, for attributes without a type (or type -1), the SNMP types.
 */
public class SnmpConfigProvider extends ConfigProvider
{
    /** MIB look-ups shared with SetConfigValue. */
    public static MibOperations mibOps = new MibOperations();

    /**
     * results[i] answers attribute[i] for every i; for a group it wraps the members' results as a
     * nested array.
     */
    public AttributeResult[] configureDevice(String taskName, Attribute[] attribute, Device device)
    {
        AttributeResult[] results = new AttributeResult[attribute.length];
        // One setter serves this level of the call; a nested group call builds its own setter and
        // loads the MIBs again.
        SetConfigValue setter = new SetConfigValue();
        if(configTask != null)
            setter.setConfigTask(configTask);
        String mibs = loadMibs(device);
        if(mibs != null)
            setter.setMibsToBeLoaded(mibs);
        Vector plain = new Vector();
        for(int i = 0; i < attribute.length; i++)
        {
            int type = attribute[i].getAttributeType();
            if(type == 3)
            {
                results[i] = new AttributeResult(configureDevice(taskName, attribute[i].getAttributeList(), device));
            }
            else if(type == 2)
            {
                String result = setter.setTable(attribute[i], device);
                // A null answer from setTable counts as a timeout. Status is 0 only when the text
                // is exactly "Success"; any other text gives -1, with that text as the message.
                if(result == null)
                    result = I18NUtil.getString("Request timed out");
                results[i] = new AttributeResult(attribute[i].getIdentifier(), result.equals("Success") ? 0 : -1, result);
            }
            else
            {
                // Stores the position rather than the attribute, so answers can be put back in
                // place after the batched set. Example: types 1, 2, 1 give plain = [0, 2].
                plain.addElement(new Integer(i));
            }
        }
        if(plain.size() > 0)
        {
            Attribute[] attrs = new Attribute[plain.size()];
            for(int j = 0; j < attrs.length; j++)
                attrs[j] = attribute[((Integer)plain.elementAt(j)).intValue()];
            // Errors are keyed by position within attrs, and an attribute with no entry succeeded.
            // In the example above, an error under key 1 belongs to attribute[2].
            Hashtable errors = (Hashtable)setter.setValues(attrs, device, false, null);
            for(int j = 0; j < attrs.length; j++)
            {
                // A null table means no answer at all, so every batched attribute fails with the
                // "Request timed out" text.
                String message = errors == null ? I18NUtil.getString("Request timed out") : (String)errors.get(new Integer(j));
                results[((Integer)plain.elementAt(j)).intValue()] = new AttributeResult(attrs[j].getIdentifier(),
                        message == null ? 0 : -1, message == null ? "Success" : message);
            }
        }
        return results;
    }

    /** Loads the Device's "mibs" into mibOps; returns them, or null when there are none. */
    private String loadMibs(Device device)
    {
        String mibs = device.getAttribute("mibs");
        // Blank or missing mibs skip loading. A load failure is only logged and the names are
        // still returned, so callers still pass them on.
        if(mibs == null || mibs.trim().length() == 0)
            return null;
        try
        {
            mibOps.loadMibModules(mibs);
        }
        catch(Exception e)
        {
            ConfigLogger.CONFIGERR.log(I18NUtil.getString("Device: ") + device.getDeviceName() + I18NUtil.getString(" Load Mib: ") + e.getMessage(), 1);
        }
        return mibs;
    }

    public AttributeEvent generateEvent(String eventType, String taskName, Device device, Attribute value,
                                        AttributeResult ar, boolean isSNMPDevice)
    {
        AttributeEvent event = getEvent(eventType, taskName, device, value, ar, isSNMPDevice);
        int type = value.getAttributeType();
        // Member events are built only when the result carries group results, pairing members with
        // results by position and stopping at the shorter list.
        if(type == 3 && ar.getGroupResult() != null)
        {
            Attribute[] members = value.getAttributeList();
            AttributeResult[] memberResults = ar.getGroupResult();
            AttributeEvent[] events = new AttributeEvent[Math.min(members.length, memberResults.length)];
            for(int i = 0; i < events.length; i++)
                events[i] = generateEvent(eventType, taskName, device, members[i], memberResults[i], isSNMPDevice);
            event.setGroupEvents(events);
        }
        event.setAttributeType(type);
        return event;
    }

    private AttributeEvent getEvent(String eventType, String taskName, Device device, Attribute attr,
                                    AttributeResult ar, boolean stopOnError)
    {
        // Identifier, label and value come from the attribute element; status and message come
        // from the result.
        return new AttributeEvent(eventType, taskName, device.getDeviceName(), attr.getAttribute("identifier"),
                attr.getAttribute("label"), attr.getAttribute("value"), ar.getStatus(), ar.getMessage(), stopOnError);
    }

    /**
     * Reads the current value of each attribute (table columns at the table's index, group members)
     * with one SNMP GET, and returns copies of the attributes holding them in "value".
     */
    public Attribute[] getCurrentConfiguration(Device device, Attribute[] attributes) throws ConfigException
    {
        if(attributes == null || attributes.length == 0)
            throw new ConfigException(I18NUtil.getString("No Attributes defined for Uploading Configuration"));
        Attribute[] copies = new Attribute[attributes.length];
        Vector leaves = new Vector();
        Vector oids = new Vector();
        try
        {
            for(int i = 0; i < attributes.length; i++)
            {
                // Deep copies keep the caller's attributes unchanged. Any failure while copying or
                // flattening is rethrown as a ConfigException.
                copies[i] = new Attribute((Element)attributes[i].getElement().cloneNode(true));
                // collect appends a leaf and its OID together, so leaves[k], oids[k] and the k-th
                // value read all belong together.
                collect(copies[i], "", leaves, oids);
            }
        }
        catch(Exception e)
        {
            throw new ConfigException(e.toString());
        }
        SnmpProperty property = new SnmpProperty();
        property.setTargetHost(device.getDeviceName());
        property.setTargetPort(device.getPort());
        // Community and version are set only when the device has them; otherwise the SnmpProperty
        // defaults apply. The timeout is set only when it is positive.
        if(device.hasAttribute("community"))
            property.setCommunity(device.getAttribute("community"));
        if(device.hasAttribute("version"))
            property.setVersion(device.getAttribute("version"));
        if(device.getTimeout() > 0)
            property.setTimeout(device.getTimeout());
        String mibs = loadMibs(device);
        if(mibs != null)
            property.setMibsToBeLoaded(mibs);
        property.setObjectIDList((String[])oids.toArray(new String[0]));
        property.setOperationType(Property.OP_READ);
        property.setResultType(Property.RESULT_STRING);
        ManagementServerResultEvent result = ManagementServer.getInstance().syncSend(property);
        Object[] values = result == null ? null : (Object[])result.getResult();
        // A null event or a null result aborts the whole upload, and the message carries the
        // event's error string when there is one.
        if(values == null)
            throw new ConfigException(I18NUtil.getString("Configuration Upload failed for ") + device.getDeviceName()
                    + " ( " + (result == null ? I18NUtil.getString("ManagementServer Result Event is null") : result.getErrString()) + " )");
        // Matching stops at the shorter list, so unanswered leaves keep the value they were copied
        // with. A null entry is written as "null".
        for(int i = 0; i < leaves.size() && i < values.length; i++)
            ((Attribute)leaves.elementAt(i)).setAttribute("value", String.valueOf(values[i]));
        return copies;
    }

    /** Gathers the plain attributes under an attribute and the OIDs to read them at. */
    private void collect(Attribute attr, String index, Vector leaves, Vector oids)
    {
        int type = attr.getAttributeType();
        if(type == 2 || type == 3)
        {
            String suffix = index;
            // Only a table with a non-blank index changes the suffix, adding a dot when it is
            // missing: "3" gives ".3" and ".3" stays as it is. Groups pass the outer suffix down,
            // so a group inside a table is read at the table's index.
            if(type == 2 && attr.hasAttribute("index") && attr.getAttribute("index").trim().length() > 0)
                suffix = attr.getAttribute("index").startsWith(".") ? attr.getAttribute("index") : "." + attr.getAttribute("index");
            Attribute[] members = attr.getAttributeList();
            for(int i = 0; i < members.length; i++)
                collect(members[i], suffix, leaves, oids);
        }
        else
        {
            leaves.addElement(attr);
            // The OID is the identifier followed by the suffix. For example, column "col" in a
            // table at index "3" is read as "col.3".
            oids.addElement(attr.getAttribute("identifier") + index);
        }
    }
}
