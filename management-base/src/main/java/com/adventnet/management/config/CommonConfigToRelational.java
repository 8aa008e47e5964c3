/*
 * Keeps one shared JDBC connection for the configuration audit store, built once by getInstance
 * from the settings resource. When that resource names a schema, the constructor runs the schema's
 * statements before the instance is stored. Prepared statements are reused in three steps:
 * getPreparedStatementID turns SQL text into a stable integer id, fetchPreparedStatement hands out
 * a wrapper for that id, and returnPreparedStatement puts the wrapper back for later fetches.
 * executeUpdate and query first check that the shared connection is still open.
 */
package com.adventnet.management.config;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The JDBC connection of the configuration audit store. The connection settings come from
 * /conf/ConfigDatabase.properties on the class path; at the first connection the schema file they
 * name creates the audit tables that are absent. Prepared statements are pooled by the id
 * getPreparedStatementID gives their SQL.
 */
public class CommonConfigToRelational
{
    public static final String SETTINGS = "/conf/ConfigDatabase.properties";

    /**
     * Set only inside the synchronized getInstance; if building the instance throws, it stays null
     * and the next call tries again.
     */
    private static CommonConfigToRelational instance = null;

    private Connection connection = null;
    /**
     * A statement's id is its index here; entries are only appended, never removed, so an id keeps
     * its SQL for the life of the instance.
     */
    private Vector sqlStrings = new Vector();
    /**
     * Maps an Integer id to a Vector of returned wrappers that are waiting to be fetched again.
     */
    private Hashtable freeStatements = new Hashtable();

    private CommonConfigToRelational(Properties settings) throws NmsStorageException
    {
        try
        {
            connection = DriverManager.getConnection(settings.getProperty("URL"),
                                                     settings.getProperty("USER"), settings.getProperty("PASSWORD"));
            String schema = settings.getProperty("SCHEMA");
            // Without a SCHEMA setting the connection is opened but no statements are run.
            if(schema != null)
                createTables(schema);
        }
        catch(SQLException ex)
        {
            throw new NmsStorageException(ex.toString(), ex);
        }
    }

    public static synchronized CommonConfigToRelational getInstance() throws NmsStorageException
    {
        if(instance == null)
        {
            Properties settings = new Properties();
            // The leading '/' makes the path absolute from the class path root rather than
            // relative to this class's package.
            try(InputStream in = CommonConfigToRelational.class.getResourceAsStream(SETTINGS))
            {
                // The null stream is skipped when try-with-resources closes, and this exception is
                // not an IOException, so it passes out of the catch below unchanged.
                if(in == null)
                    throw new NmsStorageException(I18NUtil.getString("Settings not found: ") + SETTINGS);
                settings.load(in);
            }
            catch(java.io.IOException ex)
            {
                throw new NmsStorageException(ex.toString(), ex);
            }
            // If the constructor throws, instance is not assigned.
            instance = new CommonConfigToRelational(settings);
        }
        return instance;
    }

    // Runs each ';'-terminated statement of the schema file; "--" lines are comments.
    private void createTables(String schema) throws SQLException, NmsStorageException
    {
        String text;
        try(InputStream in = CommonConfigToRelational.class.getResourceAsStream(schema))
        {
            if(in == null)
                throw new NmsStorageException(I18NUtil.getString("Schema not found: ") + schema);
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch(java.io.IOException ex)
        {
            throw new NmsStorageException(ex.toString(), ex);
        }
        StringBuilder sb = new StringBuilder();
        // Only lines whose trimmed text starts with "--" are dropped; "--" after code on the same
        // line stays in the statement.
        for(String line : text.split("\n"))
        {
            if(!line.trim().startsWith("--"))
                sb.append(line).append('\n');
        }
        try(Statement st = connection.createStatement())
        {
            // The text is cut at every ';', e.g. "CREATE TABLE A(x INT);\nCREATE TABLE B(y
            // INT);\n" gives two statements plus a trailing "\n" that the length check skips.
            for(String sql : sb.toString().split(";"))
            {
                if(sql.trim().length() > 0)
                    st.execute(sql);
            }
        }
    }

    public synchronized int getPreparedStatementID(String sql)
    {
        // Matching uses equals on the text, e.g. the first distinct SQL gets 0, the next gets 1,
        // and asking for the first text again gives 0.
        int id = sqlStrings.indexOf(sql);
        if(id == -1)
        {
            sqlStrings.addElement(sql);
            id = sqlStrings.size() - 1;
        }
        return id;
    }

    public PreparedStatementWrapper fetchPreparedStatement(int id) throws NmsStorageException
    {
        String sql;
        // Only the lookup holds the lock; preparing a new statement happens after release, so
        // other threads can fetch or return meanwhile.
        synchronized(this)
        {
            if(id < 0 || id >= sqlStrings.size())
                throw new NmsStorageException(I18NUtil.getString("No prepared statement of id ") + id);
            Vector free = (Vector)freeStatements.get(Integer.valueOf(id));
            if(free != null && free.size() > 0)
                return (PreparedStatementWrapper)free.remove(free.size() - 1);
            sql = (String)sqlStrings.elementAt(id);
        }
        try
        {
            // A newly prepared wrapper joins the pool only once the caller returns it.
            return new PreparedStatementWrapper(id, connection.prepareStatement(sql));
        }
        catch(SQLException ex)
        {
            throw new NmsStorageException(ex.toString(), ex);
        }
    }

    public synchronized void returnPreparedStatement(PreparedStatementWrapper psWrapper)
    {
        if(psWrapper == null)
            return;
        Integer key = Integer.valueOf(psWrapper.getID());
        Vector free = (Vector)freeStatements.get(key);
        if(free == null)
        {
            free = new Vector();
            freeStatements.put(key, free);
        }
        // The Vector does not check for duplicates, so a wrapper returned twice can later be
        // fetched by two callers.
        free.addElement(psWrapper);
    }

    public void executeUpdate(PreparedStatement ps) throws NmsStorageException, UserTransactionException, SQLException
    {
        checkConnection();
        // An SQLException from the update reaches the caller unwrapped, unlike in query.
        ps.executeUpdate();
    }

    /**
     * Runs one SQL statement and returns the Statement, whose result set (for a query) the caller
     * reads and closes.
     */
    public Statement query(String sql) throws NmsStorageException, UserTransactionException
    {
        checkConnection();
        Statement st = null;
        try
        {
            st = connection.createStatement();
            st.execute(sql);
            return st;
        }
        catch(SQLException ex)
        {
            try
            {
                if(st != null)
                    st.close();
            }
            catch(SQLException e)
            {
            }
            // The statement is closed before rethrowing, and a failure to close is ignored so the
            // original error is the one reported.
            throw new NmsStorageException(ex.toString(), ex);
        }
    }

    private void checkConnection() throws UserTransactionException
    {
        try
        {
            // Any SQLException from the check is turned into a UserTransactionException carrying
            // only its text.
            if(connection.isClosed())
                throw new UserTransactionException(I18NUtil.getString("Connection to the audit store is closed"));
        }
        catch(SQLException ex)
        {
            throw new UserTransactionException(ex.toString());
        }
    }
}
