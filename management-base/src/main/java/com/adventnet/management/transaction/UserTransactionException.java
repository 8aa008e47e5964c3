package com.adventnet.management.transaction;

/**
 * Failure of a unit of work against the relational store (the connection was lost or closed while
 * a statement was being run).
 */
public class UserTransactionException extends Exception
{
    public UserTransactionException(String message)
    {
        super(message);
    }
}
