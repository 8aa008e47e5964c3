package com.adventnet.management.config.xml;

/**
 * Thrown when a configuration template (task XML) cannot be parsed or a tag cannot be built.
 */
public class InvalidTemplateException extends Exception
{
    public InvalidTemplateException(String message)
    {
        super(message);
    }
}
