/*
 * Contract for storing configuration tasks, named device lists and the mapping between device
 * lists and tasks, mostly keyed by a name together with a type or table-type string. Store
 * failures surface as ConfigStoreException and absent tasks as TaskNotFoundException. Operations
 * that declare UserTransactionException may take part in a user transaction.
 */
package com.adventnet.management.config;

import com.adventnet.management.config.xml.ConfigTask;
import com.adventnet.management.transaction.UserTransactionException;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public interface ConfigPersistenceAPI {

  public void init() throws ConfigException;
  /**
   * TaskExistsException reports a name already in use.
   */
  public void createTask(String taskName, ConfigTask configTask, boolean flag) 
                         throws ConfigStoreException, TaskExistsException, UserTransactionException;
  public ConfigTask getTask(String taskName, String type) 
                         throws TaskNotFoundException, ConfigStoreException, UserTransactionException;
  /**
   * saveState takes a Hashtable and getPendingInfo returns one, so implementations choose the keys
   * both must agree on.
   */
  public void saveState(Hashtable table) throws ConfigStoreException;
  public Hashtable getPendingInfo() throws ConfigStoreException; 
  public void saveTask(String taskName, String type, String protocol) 
                         throws ConfigStoreException, UserTransactionException;
  public void deleteTask(String taskName, String type) 
                         throws TaskNotFoundException, ConfigStoreException, UserTransactionException;
  public String getTaskInfo(String taskName, String type) 
                         throws TaskNotFoundException, ConfigStoreException, UserTransactionException;
  public Vector getTasks(String type) throws TaskNotFoundException, ConfigStoreException;
  public Vector getCombinedTasks(String type) throws TaskNotFoundException, ConfigStoreException;
  public void addProvider(Properties props) throws ConfigStoreException;
  public String getProtocol(String taskName, String type) 
                         throws TaskNotFoundException, ConfigStoreException, InvalidTaskException, UserTransactionException;
  public void saveDeviceList(String name, String deviceListXML) 
                         throws ConfigStoreException, UserTransactionException;
  public boolean deleteDeviceList(String tableType, String deviceListName) 
                         throws ConfigStoreException, UserTransactionException;
  public String getDeviceList(String tableType, String deviceListName) 
                         throws ConfigStoreException, UserTransactionException;
  /**
   * This overload adds a type filter on top of the table type used by the single-argument form.
   */
  public Vector getDeviceListNames(String tableType, String type) throws ConfigStoreException;
  public Vector getDeviceListNames(String tableType) throws ConfigStoreException;
  /**
   * Links the named device list to the given task names; getDeviceListForTask reads the link back
   * from the task side.
   */
  public void saveDeviceListMap(String tableType, String name, String[] taskNames) 
                         throws ConfigStoreException, UserTransactionException;
  /**
   * The boolean results of the delete methods report whether something was removed.
   */
  public boolean deleteDeviceListMap(String tableType, String name) 
                         throws ConfigStoreException, UserTransactionException;
  public String getDeviceListForTask(String tableType, String taskName) 
                         throws ConfigStoreException;
}
