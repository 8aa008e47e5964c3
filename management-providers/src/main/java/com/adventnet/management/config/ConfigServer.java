package com.adventnet.management.config;

import java.io.InputStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * Start of the configuration server: starts an RMI registry on the port of its settings
 * (/conf/ConfigServer.properties) or of its first argument, and binds a DeviceConfigurationAPIImpl
 * in it under BIND_NAME. With AUDIT_STORE true the executions are recorded in the audit store.
 */
public class ConfigServer
{
    public static final String SETTINGS = "/conf/ConfigServer.properties";

    /**
     * True when the configuration server runs as its own program, not inside a larger server.
     */
    public static boolean isStandAlone = false;

    public static void main(String[] args) throws Exception
    {
        Properties settings = new Properties();
        try(InputStream in = ConfigServer.class.getResourceAsStream(SETTINGS))
        {
            if(in != null)
                settings.load(in);
        }
        int port = Integer.parseInt(args.length > 0 ? args[0] : settings.getProperty("RMI_PORT", "1099"));
        String bindName = settings.getProperty("BIND_NAME", "DeviceConfigurationAPI");
        isStandAlone = true;

        DeviceConfigurationAPIImpl impl = new DeviceConfigurationAPIImpl();
        if("true".equalsIgnoreCase(settings.getProperty("AUDIT_STORE")))
        {
            RelationalAuditAPI audit = new RelationalAuditAPI();
            try
            {
                audit.init();
                impl.setAuditAPI(audit);
            }
            catch(ConfigStoreException ex)
            {
                System.err.println(I18NUtil.getString("Audit store not available, running without audit: ") + ex.getMessage());
            }
        }
        Registry registry = LocateRegistry.createRegistry(port);
        registry.rebind(bindName, impl);
        System.out.println(I18NUtil.getString("ConfigServer bound ") + bindName + I18NUtil.getString(" on port ") + port);
    }
}
