package com.adventnet.management.config;

/**
 * Failure of the configuration or audit store.
 */
public class ConfigStoreException extends Exception
{
    public ConfigStoreException(String message)
    {
        super(message);
    }
}
