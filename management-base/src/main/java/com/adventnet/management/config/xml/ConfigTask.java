package com.adventnet.management.config.xml;

import org.w3c.dom.Element;

/**
 * The &lt;ConfigTask taskName=".." protocol=".."&gt; tag of a task file; it holds Device and
 * Attribute tags.
 */
public class ConfigTask extends BaseElement
{
    public ConfigTask(Element element) throws InvalidTemplateException
    {
        super(element);
    }

    public String getTaskName()
    {
        return getAttribute("taskName");
    }
}
