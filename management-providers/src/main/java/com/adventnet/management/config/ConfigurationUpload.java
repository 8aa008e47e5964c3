package com.adventnet.management.config;

import com.adventnet.management.config.xml.Attribute;
import com.adventnet.management.config.xml.ConfigTask;

/**
 * A class named as UPLOAD in the config provider settings that reads a device's current
 * configuration in place of the provider. Loaded by name; needs a public no-argument constructor.
 */
public interface ConfigurationUpload
{
    Attribute[] uploadConfiguration(ConfigTask task) throws Exception;
}
