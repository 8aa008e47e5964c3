package com.adventnet.management.config.snmp;

import com.adventnet.management.config.AttributeEvent;
import com.adventnet.management.config.ConfigException;
import com.adventnet.management.config.ConfigProvider;
import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.Device;
import com.adventnet.snmp.mibs.MibOperations;

/**
 * Configures devices over SNMP. Skeleton: configures nothing yet.
 */
public class SnmpConfigProvider extends ConfigProvider
{
    /** MIB look-ups shared with SetConfigValue. */
    public static MibOperations mibOps = new MibOperations();

    public AttributeResult[] configureDevice(String taskName, Attribute[] attribute, Device device)
    {
        return new AttributeResult[0];
    }

    public AttributeEvent generateEvent(String eventType, String taskName, Device device, Attribute value,
                                        AttributeResult ar, boolean isSNMPDevice)
    {
        return null;
    }

    public Attribute[] getCurrentConfiguration(Device device, Attribute[] attributes) throws ConfigException
    {
        return attributes;
    }
}
