package com.adventnet.management.config;

/**
 * A task of that name is already stored, or is already running.
 */
public class TaskExistsException extends Exception
{
    public TaskExistsException(String message)
    {
        super(message);
    }
}
