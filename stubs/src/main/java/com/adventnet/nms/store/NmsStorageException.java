// Stand-in for the storage layer's exception: a failure of the relational store.
package com.adventnet.nms.store;

public class NmsStorageException extends Exception
{
    public NmsStorageException(String message)
    {
        super(message);
    }

    public NmsStorageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
