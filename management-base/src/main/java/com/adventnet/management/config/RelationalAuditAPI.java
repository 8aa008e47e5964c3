/*
 * Records configuration audit data in the TaskAudit, DeviceAudit and AttributeAudit tables through
 * the CommonConfigToRelational instance that init obtains. Each write method registers its SQL
 * string once to get a prepared-statement ID, fetches a wrapper for that ID, binds values read
 * from a Properties object, runs the update, and hands the wrapper back in a finally block. Status
 * changes to existing DeviceAudit rows and the maximum-ID lookups are reached only through
 * customCall, which dispatches on a command string. init must run before the audit methods,
 * because they all use cctr, which stays null until then. Storage, transaction and SQL failures
 * are logged when ConfigLogger.DEBUG is set and rethrown as ConfigStoreException carrying the
 * original exception's text.
 */
package com.adventnet.management.config;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

class RelationalAuditAPI implements ConfigAuditAPI
{
	
	/**
	 * addTaskAudit binds these seven positional values in this order: executionID, userName,
	 * taskName, deviceList, datasource, executedTime, status.
	 */
	private String sqlStringForAddTaskAudit="insert into TaskAudit values(?,?,?,?,?,?,?)";
	private String sqlStringForUpdateTaskAudit="update TaskAudit set STATUS=? where EXECUTIONID=?";
	/**
	 * addDeviceAudit binds these eleven positional values in this order: id, userName, taskName,
	 * subTaskName, deviceName, timeOfStart, timeOfFinish, status, rollbackStatus, executionID,
	 * deviceList.
	 */
	private String sqlStringForAdd="insert into DeviceAudit values(?,?,?,?,?,?,?,?,?,?,?)";
	private String sqlStringForDelete="delete from DeviceAudit where TASKNAME=?";
	private String sqlStringForConfigStarted = "update DeviceAudit set TIMEOFSTART=? , STATUS=? where ID=?";
	private String sqlStringForConfigFinished = "update DeviceAudit set TIMEOFFINISH=? , STATUS=? where ID=?";
	private String sqlStringForConfigIgnored = "update DeviceAudit set STATUS=? where ID=?";
	private String sqlStringForRollbackUpdate = "update DeviceAudit set ROLLBACKSTATUS=? where ID=?";

	/**
	 * A value of -1 means the matching SQL string has not yet been registered with cctr. The first
	 * call of the matching method stores the ID returned by getPreparedStatementID, and later
	 * calls reuse that ID.
	 */
	private int psIDForAddTaskAudit=-1;
	private int psIDForTaskAuditUpdate=-1;
	private int psIDForAdd=-1;
	private int psIDForDelete=-1;
	private int psIDForConfigStarted = -1;
	private int psIDForConfigFinished = -1;
	private int psIDForConfigIgnored=-1;
	private int psIDForRollbackUpdate=-1;


	
	/**
	 * addAttributeAudit binds these five positional values in this order: id, identifier,
	 * timeOfFinish, retries, status.
	 */
	private String sqlStringForAddAttribute="insert into AttributeAudit values(?,?,?,?,?)";
	private int psIDForAddAttribute=-1;

	
	/**
	 * Stays null until init runs. addTaskAudit, addDeviceAudit, clearAll and customCall check it
	 * and throw ConfigStoreException when it is null; the other methods use it without a check.
	 */
	private CommonConfigToRelational cctr=null;

	public RelationalAuditAPI(){}
	
	public void init() throws ConfigStoreException
	{
		try
		{
			// Any exception from getInstance is wrapped in ConfigStoreException, and only its
			// message is kept.
			cctr=CommonConfigToRelational.getInstance();
		}
		catch(Exception e)
		{
			throw new ConfigStoreException(e.getMessage());
		}
	}


	/**
	 * Inserts one TaskAudit row. executionID is parsed with Integer.parseInt, so "42" is bound as
	 * the int 42. A missing or non-numeric value throws NumberFormatException, which none of the
	 * catch blocks below handles.
	 */
	public void addTaskAudit(Properties task) throws ConfigStoreException {
		
		if(cctr==null)
			throw new ConfigStoreException(I18NUtil.getString("CommonConfigToRelational is null"));
		
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForAddTaskAudit==-1)
			{
				psIDForAddTaskAudit=cctr.getPreparedStatementID(sqlStringForAddTaskAudit);
			}
			
			psWrapper = cctr.fetchPreparedStatement(psIDForAddTaskAudit);
			PreparedStatement ps = psWrapper.getPreparedStatement() ;		
			// Holding the statement's lock across binding and execution keeps another caller that
			// holds the same PreparedStatement from overwriting parameters before this update
			// runs.
			synchronized(ps)
			{
				ps.setInt(1,Integer.parseInt(task.getProperty("executionID")));
				ps.setString(2,task.getProperty("userName"));
				ps.setString(3,task.getProperty("taskName"));
				ps.setString(4,task.getProperty("deviceList"));
				ps.setString(5,task.getProperty("datasource"));
				ps.setString(6,task.getProperty("executedTime"));
				ps.setString(7,task.getProperty("status"));
				cctr.executeUpdate(ps);
			}
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			// Runs on success and on failure, so the wrapper is always handed back. psWrapper is
			// still null here if getPreparedStatementID or fetchPreparedStatement threw.
			cctr.returnPreparedStatement(psWrapper);
		}
	}

	/**
	 * Sets STATUS on the TaskAudit row whose EXECUTIONID matches. Unlike addTaskAudit, this method
	 * neither checks cctr first nor locks the statement.
	 */
	public void updateTaskAudit(Properties taskPros) throws ConfigStoreException {
		
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForTaskAuditUpdate == -1)
			{
				psIDForTaskAuditUpdate = cctr.getPreparedStatementID(sqlStringForUpdateTaskAudit);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForTaskAuditUpdate);
			PreparedStatement ps = psWrapper.getPreparedStatement() ;
			
			ps.setString(1, taskPros.getProperty("status"));
			ps.setInt(2, Integer.parseInt(taskPros.getProperty("executionID")));

			cctr.executeUpdate(ps);
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
	}


	/**
	 * Inserts one DeviceAudit row. Both id and executionID must parse as ints, for example "7" and
	 * "42". The same Properties keys are later used by the customCall status updates to address
	 * this row by its id.
	 */
	public void addDeviceAudit(Properties dbDevice) throws ConfigStoreException {
		
		if(cctr==null)
			throw new ConfigStoreException(I18NUtil.getString("CommonConfigToRelational is null"));
		
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForAdd==-1)
			{
				psIDForAdd=cctr.getPreparedStatementID(sqlStringForAdd);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForAdd);
			PreparedStatement ps = psWrapper.getPreparedStatement() ;		
			synchronized(ps)
			{
				ps.setInt(1,Integer.parseInt(dbDevice.getProperty("id")));
				ps.setString(2,dbDevice.getProperty("userName"));
				ps.setString(3,dbDevice.getProperty("taskName"));
				ps.setString(4,dbDevice.getProperty("subTaskName"));
				ps.setString(5,dbDevice.getProperty("deviceName"));

				ps.setString(6,dbDevice.getProperty("timeOfStart"));
				ps.setString(7,dbDevice.getProperty("timeOfFinish"));
				ps.setString(8,dbDevice.getProperty("status"));
				ps.setString(9,dbDevice.getProperty("rollbackStatus"));
				ps.setInt(10,Integer.parseInt(dbDevice.getProperty("executionID")));
				ps.setString(11,dbDevice.getProperty("deviceList"));
				cctr.executeUpdate(ps);
			}
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
	}

	/**
	 * Empties the three audit tables, one statement per table. If a delete fails, the deletes
	 * after it do not run, and the statements created so far are still closed in finally.
	 */
	public void clearAll() throws ConfigStoreException
	{
		Statement st=null, st1=null, st2=null;
		if(cctr==null)
			throw new ConfigStoreException(I18NUtil.getString("Config: CommonConfigToRelational is null"));
		
		try
		{
			// Tables are cleared in the order TaskAudit, DeviceAudit, AttributeAudit.
			String taskStatement="delete from TaskAudit";
			st = cctr.query(taskStatement);
						
			String deviceStatement="delete from DeviceAudit";
			st1 = cctr.query(deviceStatement);
						
			String attributeStatement="delete from AttributeAudit";
			st2 = cctr.query(attributeStatement);

		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			// close(Object) returns at once for null, so statements that were never created are
			// skipped.
			close(st);
			close(st1);
			close(st2);
		}
	}

	// The first element names the command; the second, where needed, holds its Properties.
	public Object customCall(Vector attributes) throws ConfigStoreException {

		// The command must be a String in element 0. The commands that update a row also read a
		// Properties object from element 1, so a vector that holds only such a command throws
		// ArrayIndexOutOfBoundsException.
		if(cctr==null)
			throw new ConfigStoreException(I18NUtil.getString("CommonConfigToRelational is null"));
		
		// A null or empty vector gives null without touching the database.
		if(attributes == null)
			return null;
		if(attributes.size() < 1)
			return null;

		String command = (String)attributes.elementAt(0);
        
		// The two max-ID commands return an Integer. The three configuration commands return
		// Integer 0 after their update. ROLLBACK_STATUS and any unknown command fall through to
		// the final return of null.
		if(command.equals("GET_MAX_AUDIT_ID"))			
			return getMaxID("select max(ID) from DeviceAudit");
		if(command.equals("GET_MAX_EXECUTION_ID"))			
			return getMaxID("select max(EXECUTIONID) from TaskAudit");
		else if(command.equals("CONFIGURATION_STARTED"))
			return configurationStarted((Properties)attributes.elementAt(1));
		else if(command.equals("CONFIGURATION_FINISHED"))
			return configurationFinished((Properties)attributes.elementAt(1));
		else if (command.equals("CONFIGURATION_IGNORED"))
			return configurationIgnored((Properties)attributes.elementAt(1));
		else if (command.equals("ROLLBACK_STATUS"))
		{
			updateRollbackStatus((Properties)attributes.elementAt(1));
		}
		return null;

	}
		
	
	/**
	 * Returns column 1 of the first row as an Integer. For example, if the DeviceAudit IDs are 3
	 * and 7, the result is 7. An empty table yields a SQL NULL, which getInt reads as 0. A missing
	 * result set or a result with no rows also gives 0.
	 */
	private Integer getMaxID(String sqlString) throws ConfigStoreException
	{

		Statement st=null;
		ResultSet rs=null;

		try
		{
			st=cctr.query(sqlString);
			// The query is run by cctr.query, and the rows are read back here through the
			// Statement's current result set.
			rs = st.getResultSet();
			
			Integer maxID =null;
			if(rs!=null)
			{
				if(rs.next())
				{
					maxID = new Integer(rs.getInt(1));
					return maxID;
				}
			}
			return new Integer(0);
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			// The result set is closed before the statement that produced it.
			close(rs);
			close(st);
		}
	}

	/**
	 * Sets ROLLBACKSTATUS on the DeviceAudit row whose ID matches properties "id". Like the other
	 * synchronized status methods, it locks this instance, so these four updates never run at the
	 * same time on one object.
	 */
	private synchronized Object updateRollbackStatus(Properties properties) throws ConfigStoreException 
	{
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForRollbackUpdate==-1)
			{
				psIDForRollbackUpdate=cctr.getPreparedStatementID(sqlStringForRollbackUpdate);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForRollbackUpdate);
			PreparedStatement pst = psWrapper.getPreparedStatement() ;
					
			pst.setString(1,properties.getProperty("rollbackStatus"));
			pst.setInt(2, Integer.parseInt(properties.getProperty("id")));
			cctr.executeUpdate(pst);
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
		// Reached only when no exception was thrown. The fixed Integer 0 is discarded by
		// customCall for this command.
		return new Integer(0);
	}

	/**
	 * Writes TIMEOFSTART and STATUS for the DeviceAudit row identified by "id". The row must
	 * already exist, from addDeviceAudit; an unmatched id updates nothing here.
	 */
	private synchronized Object configurationStarted(Properties properties) throws ConfigStoreException 
	{
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForConfigStarted==-1)
			{
				psIDForConfigStarted=cctr.getPreparedStatementID(sqlStringForConfigStarted);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForConfigStarted);
			PreparedStatement pst = psWrapper.getPreparedStatement() ;
			
			pst.setString(1,properties.getProperty("timeOfStart"));
			pst.setString(2, properties.getProperty("status"));
			pst.setInt(3, Integer.parseInt(properties.getProperty("id")));
			cctr.executeUpdate(pst);
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
		return new Integer(0);
	}
	
	/**
	 * Writes TIMEOFFINISH and STATUS for the DeviceAudit row identified by "id", in the same way
	 * as configurationStarted.
	 */
	private synchronized Object configurationFinished(Properties properties) throws ConfigStoreException 
	{
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForConfigFinished==-1)
			{
				psIDForConfigFinished=cctr.getPreparedStatementID(sqlStringForConfigFinished);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForConfigFinished);
			PreparedStatement pst = psWrapper.getPreparedStatement() ;
			pst.setString(1,properties.getProperty("timeOfFinish"));
			pst.setString(2, properties.getProperty("status"));
			pst.setInt(3, Integer.parseInt(properties.getProperty("id")));
			cctr.executeUpdate(pst);
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
		return new Integer(0);
	}

	/**
	 * Changes only STATUS for the matching DeviceAudit row and leaves both timestamps as they
	 * were.
	 */
	private synchronized Object configurationIgnored(Properties properties) throws ConfigStoreException 
	{
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForConfigIgnored==-1)
			{
				psIDForConfigIgnored=cctr.getPreparedStatementID(sqlStringForConfigIgnored);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForConfigIgnored);
			PreparedStatement pst = psWrapper.getPreparedStatement() ;
			pst.setString(1, properties.getProperty("status"));
			pst.setInt(2,Integer.parseInt(properties.getProperty("id")));
			cctr.executeUpdate(pst);
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
		return new Integer(0);
	}
	
	/**
	 * Inserts one AttributeAudit row. Both id and retries must parse as ints, for example "7" and
	 * "3". This method does not check cctr before using it.
	 */
	public void addAttributeAudit(Properties attributeAudit) throws ConfigStoreException
	{
		PreparedStatementWrapper psWrapper = null ;
		try
		{
			if(psIDForAddAttribute==-1)
			{
				psIDForAddAttribute=cctr.getPreparedStatementID(sqlStringForAddAttribute);
			}
			psWrapper = cctr.fetchPreparedStatement(psIDForAddAttribute);
			PreparedStatement ps = psWrapper.getPreparedStatement() ;		
			synchronized(ps)
			{
				ps.setInt(1,Integer.parseInt(attributeAudit.getProperty("id")));
				ps.setString(2,attributeAudit.getProperty("identifier"));
				ps.setString(3,attributeAudit.getProperty("timeOfFinish"));

				ps.setInt(4,Integer.parseInt(attributeAudit.getProperty("retries")));
				ps.setString(5,attributeAudit.getProperty("status"));
				cctr.executeUpdate(ps);
			}
		}
		catch(NmsStorageException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(UserTransactionException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		catch(SQLException ex)
		{
			if(ConfigLogger.DEBUG)ConfigLogger.CONFIGERR.logException(ex,1);
			throw new ConfigStoreException(ex.toString());
		}
		finally
		{
			cctr.returnPreparedStatement(psWrapper);
		}
	}

	/**
	 * Logs a message and then runs close(), which only clears SQL string fields and releases no
	 * database objects.
	 */
	protected void finalize()
	{
		ConfigLogger.CONFIGOUT.log(I18NUtil.getString("Finalize called for RelationalConfigAPI, closing all statments"),1);
		close();
	}
	
	// Drops the cached SQL strings.
	public void close()
	{

		// Only these six strings are cleared. The TaskAudit strings and sqlStringForAddAttribute
		// keep their values, and every psID field keeps its cached ID.
		sqlStringForAdd = null ;
		sqlStringForDelete = null ;
		sqlStringForConfigStarted = null;
		sqlStringForConfigFinished = null ;
		sqlStringForConfigIgnored= null ;
		sqlStringForRollbackUpdate = null ;
	}

/**
 * Closes a Statement or a ResultSet. Other types and null are ignored. Any SQLException is
 * swallowed, so cleanup in a finally block cannot replace an exception that is already being
 * thrown.
 */
private void close(Object obj)
{
if(obj == null) return;
	try
	{
		if(obj instanceof Statement)
			((Statement)obj).close();
		if(obj instanceof ResultSet)
			((ResultSet)obj).close();

		}
		catch(SQLException sqlex)
		{
		}
	}
}
