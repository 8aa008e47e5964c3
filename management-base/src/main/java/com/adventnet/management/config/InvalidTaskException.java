package com.adventnet.management.config;

/**
 * A task that cannot be run as it stands (no devices, no known protocol).
 */
public class InvalidTaskException extends Exception
{
    public InvalidTaskException(String message)
    {
        super(message);
    }
}
