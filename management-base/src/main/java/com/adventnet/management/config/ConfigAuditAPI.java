/*
 * Contract for an audit store that records tasks, devices and attributes as Properties, with init
 * and close bounding its use and customCall for extra operations passed as a Vector.
 */
package com.adventnet.management.config;

import java.util.Properties;
import java.util.Vector;

public interface ConfigAuditAPI
{	
	  public void init() throws ConfigStoreException;
	  
	  public void addTaskAudit(Properties taskAuditProps) throws ConfigStoreException;
	  
	  public void updateTaskAudit(Properties props) throws ConfigStoreException;
	  
	  public void addDeviceAudit(Properties deviceAuditProps) throws ConfigStoreException;

	  public void clearAll() throws ConfigStoreException;
	  
	  public Object customCall( Vector args ) throws ConfigStoreException;
	  
	  public void addAttributeAudit(Properties attrProps) throws ConfigStoreException;

	  public void close();

}
