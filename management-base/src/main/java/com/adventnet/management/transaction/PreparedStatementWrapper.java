package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

/**
 * A pooled prepared statement together with the id of the SQL it was prepared from, so that it can
 * be handed back to the pool of that id.
 */
public class PreparedStatementWrapper
{
    private final int id;
    private final PreparedStatement preparedStatement;

    public PreparedStatementWrapper(int id, PreparedStatement preparedStatement)
    {
        this.id = id;
        this.preparedStatement = preparedStatement;
    }

    public int getID()
    {
        return id;
    }

    public PreparedStatement getPreparedStatement()
    {
        return preparedStatement;
    }
}
