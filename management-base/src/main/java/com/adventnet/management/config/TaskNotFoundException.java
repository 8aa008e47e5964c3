package com.adventnet.management.config;

/**
 * No task of that name is stored.
 */
public class TaskNotFoundException extends Exception
{
    public TaskNotFoundException(String message)
    {
        super(message);
    }
}
