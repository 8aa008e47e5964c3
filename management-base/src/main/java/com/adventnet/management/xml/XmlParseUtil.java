package com.adventnet.management.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML helpers shared by the server (MsUtils) and the client (MCXmlProcessor).
 */
public class XmlParseUtil {

    private static boolean debug = false;

    public static void setMsDebugMode(boolean mode) {
        debug = mode;
    }

    /**
     * A "Properties" element with one child element named key per entry: the entry's key in its
     * name attribute, its value as text.
     */
    public static Node createNodeFromPropertiesWithKey(Document doc, Properties props, String key) {
        Element node = doc.createElement("Properties");
        if(props == null)
            return node;
        for(Enumeration e = props.keys(); e.hasMoreElements(); ) {
            Object name = e.nextElement();
            Element entry = doc.createElement(key);
            entry.setAttribute("name", String.valueOf(name));
            entry.appendChild(doc.createTextNode(String.valueOf(props.get(name))));
            node.appendChild(entry);
        }
        return node;
    }

    /**
     * One element named tag per value, holding the value as text; boxed numbers and booleans
     * carry their class in a type attribute, a null value a null attribute.
     */
    public static Element[] createNodeFromValuesArray(Document doc, Values[] values, String tag) {
        if(values == null)
            return new Element[0];
        Element[] elements = new Element[values.length];
        for(int i = 0; i < values.length; i++) {
            Object o = values[i] == null ? null : values[i].object;
            elements[i] = doc.createElement(tag);
            if(o == null) {
                elements[i].setAttribute("null", "true");
                continue;
            }
            if(o instanceof Number || o instanceof Boolean)
                elements[i].setAttribute("type", o.getClass().getSimpleName());
            elements[i].appendChild(doc.createTextNode(o.toString()));
        }
        return elements;
    }

    /** The value an element written by createNodeFromValuesArray holds. */
    public static Object getValue(Element e) {
        if(e.hasAttribute("null"))
            return null;
        String text = e.getTextContent();
        switch(e.getAttribute("type")) {
            case "Integer": return Integer.valueOf(text);
            case "Long": return Long.valueOf(text);
            case "Short": return Short.valueOf(text);
            case "Byte": return Byte.valueOf(text);
            case "Double": return Double.valueOf(text);
            case "Float": return Float.valueOf(text);
            case "Boolean": return Boolean.valueOf(text);
            default: return text;
        }
    }

    /**
     * The document as compact text. Characters outside US-ASCII are written as character
     * references, so the text survives any ASCII based charset.
     */
    public static String msXmlTransform(Document doc) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "US-ASCII");
            t.setOutputProperty(OutputKeys.INDENT, "no");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(w));
            return w.toString();
        } catch(Exception e) {
            throw new RuntimeException("XmlParseUtil : cannot write XML document", e);
        }
    }

    /** In debug mode, writes the bytes to a new file prefix*.xml in the temporary directory. */
    public static void dumpBytesinXMLFileForDEBUG(byte[] data, String prefix) {
        if(!debug || data == null)
            return;
        try {
            File f = File.createTempFile(prefix, ".xml");
            try(FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
        } catch(Exception e) {
            System.err.println("XmlParseUtil : cannot dump XML: "+e);
        }
    }
}
