/*
 * Base for providers that apply attribute settings to a device for a named task and turn each
 * outcome into an AttributeEvent. Subclasses set configTask, whose task name
 * CombinedConfigProvider matches when choosing a provider.
 */
package com.adventnet.management.config;

import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.config.xml.Device;

import java.util.Hashtable;

public abstract class ConfigProvider
{
	protected ConfigTask configTask =null;
	protected String userName;
	/**
	 * Static, so one table with initial capacity 1 is shared by every provider instance and
	 * subclass.
	 */
	protected static Hashtable deviceSessionMap = new Hashtable(1);
	
	public abstract AttributeResult[] configureDevice(String taskName, Attribute[] attribute, Device device);

	public abstract AttributeEvent generateEvent( String eventType, String taskName, Device device, Attribute value,
                                                      AttributeResult ar, boolean isSNMPDevice);
	
	public abstract Attribute[] getCurrentConfiguration(Device device, Attribute[] attributes) throws ConfigException;
	
}
