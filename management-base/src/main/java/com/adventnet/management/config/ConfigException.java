package com.adventnet.management.config;

/**
 * Checked failure of a configuration request: bad task XML, no provider for a protocol, a device that cannot be read.
 */
public class ConfigException extends Exception
{
    public ConfigException(String message)
    {
        super(message);
    }
}
