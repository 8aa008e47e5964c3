package com.adventnet.management.config.xml;

import org.w3c.dom.Element;

/**
 * The &lt;Device host=".." port=".." .../&gt; tag of a task file. Its attributes are the keys the
 * protocol properties read (loginName, password, shellPrompt, community, version, ...).
 */
public class Device extends BaseElement
{
    public Device(Element element) throws InvalidTemplateException
    {
        super(element);
    }

    public String getDeviceName()
    {
        return getAttribute("host");
    }

    public String getPort()
    {
        return getAttribute("port");
    }

    /**
     * The timeout attribute, or 0 when it is absent or not a number.
     */
    public int getTimeout()
    {
        try
        {
            return Integer.parseInt(getAttribute("timeout").trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
