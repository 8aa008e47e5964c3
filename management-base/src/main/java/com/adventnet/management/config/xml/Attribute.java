package com.adventnet.management.config.xml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The &lt;Attribute identifier=".." attributeType=".." .../&gt; tag of a task file. attributeType
 * is 1 for a plain attribute (a CLI command or an SNMP object, the default), 2 for a table (child
 * Attribute tags and an index) and 3 for a group (child Attribute tags).
 */
public class Attribute extends BaseElement
{
    public Attribute(Element element) throws InvalidTemplateException
    {
        super(element);
    }

    public String getIdentifier()
    {
        return getAttribute("identifier");
    }

    public int getAttributeType()
    {
        try
        {
            return Integer.parseInt(getAttribute("attributeType").trim());
        }
        catch (NumberFormatException e)
        {
            return 1;
        }
    }

    /**
     * The Attribute tags directly inside this one (members of a group or columns of a table), in
     * document order; they share this tag's element nodes.
     */
    public Attribute[] getAttributeList()
    {
        Vector list = new Vector();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && "Attribute".equals(n.getNodeName()))
            {
                try
                {
                    list.addElement(new Attribute((Element)n));
                }
                catch (InvalidTemplateException e)
                {
                }
            }
        }
        Attribute[] attrs = new Attribute[list.size()];
        list.copyInto(attrs);
        return attrs;
    }
}
