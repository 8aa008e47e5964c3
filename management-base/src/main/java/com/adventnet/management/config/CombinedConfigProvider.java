/*
 * Acts as a ConfigProvider that forwards each call to whichever provider in configProvider owns
 * the named task. configProvider must be filled before any call. The configure and event calls
 * both go through getProvider, and getCurrentConfiguration returns null.
 */
package com.adventnet.management.config;

import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.AttributeResult;
import com.adventnet.management.config.xml.Device;

class CombinedConfigProvider extends ConfigProvider
{
	ConfigProvider[] configProvider = null;
		
	public CombinedConfigProvider(){

	}
	
	/**
	 * Linear scan that returns the first provider whose configTask name equals taskName, or null
	 * when none matches.
	 */
	public ConfigProvider getProvider(String taskName){
		for(int i=0; i<configProvider.length; i++){
			if(configProvider[i].configTask.getTaskName().equals(taskName)) return configProvider[i];
		}
		return null;
	}
	
	/**
	 * An unknown task name makes getProvider return null, so the delegated call throws
	 * NullPointerException.
	 */
	public AttributeResult[] configureDevice(String taskName, Attribute[] attribute, Device device){
		return getProvider(taskName).configureDevice(taskName, attribute, device);
	}

	public AttributeEvent generateEvent(String eventType, String taskName, Device device, Attribute value, AttributeResult ar, boolean isSNMPDevice ){
		return getProvider(taskName).generateEvent(eventType, taskName, device, value, ar, isSNMPDevice);
	}
	
	public Attribute[] getCurrentConfiguration(Device device, Attribute[] attributes){
		return null;
	}
}
