package com.adventnet.management.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the config provider settings shipped with the library (configproviders.properties beside
 * this class): for each protocol ("telnet", "snmp") the key PROVIDER names its ConfigProvider class
 * and the optional key UPLOAD a ConfigurationUpload class, written as protocol.KEY=value.
 */
public class ConfigUtil
{
    private static ProviderSettings settings = null;

    public static synchronized ProviderSettings getConfigProvider()
    {
        if (settings == null)
            settings = new ProviderSettings();
        return settings;
    }

    /**
     * The settings read from the file.
     */
    public static class ProviderSettings
    {
        private Properties props = new Properties();

        ProviderSettings()
        {
            try (InputStream in = ConfigUtil.class.getResourceAsStream("configproviders.properties"))
            {
                if (in != null)
                    props.load(in);
            }
            catch (Exception e)
            {
                System.err.println("Cannot read config provider settings: " + e);
            }
        }

        /**
         * The value of key for the protocol, or null when none is set.
         */
        public String getValue(String protocol, String key)
        {
            String value = props.getProperty(protocol + "." + key);
            if (value == null || value.trim().length() == 0)
                return null;
            return value.trim();
        }

        /**
         * Sets (or with null removes) the value of key for the protocol while the program runs.
         */
        public void setValue(String protocol, String key, String value)
        {
            if (value == null)
                props.remove(protocol + "." + key);
            else
                props.setProperty(protocol + "." + key, value);
        }
    }
}
