/*
 * Parses one server message and decides its kind from the first attributeDescriptors entry.
 * readObject decodes the payload of each entry into arrays, table chunks, row vectors, documents
 * or hashtables. The two static tables link replies back to the Property that asked for them:
 * callers store a request before sending and remove it once its reply is handled.
 */
package com.adventnet.management.client.xml;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.xml.ProtocolPropertiesMap;
import com.adventnet.management.xml.XmlParseUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Client side of the result transport. Reads the XML that MsUtils.sendMSResult writes back into
 * what MCResponseHandler expects, and keeps the client's request properties by request id.
 */
public class MCXmlProcessor {

    /**
     * requests holds every pending request, and registered holds only long-lived ones. An entry
     * added by putMCRegisteredProperty stays in registered even after remMCProperty drops it from
     * requests. Both tables are static, so all client code in the JVM shares them.
     */
    private static Hashtable<Integer, Property> requests = new Hashtable<Integer, Property>();
    private static Hashtable<Integer, Property> registered = new Hashtable<Integer, Property>();

    /** Keeps the request until its reply (the last chunk of a table) arrives. */
    public static void putMCProperty(int reqId, Property prop) {
        requests.put(reqId, prop);
    }

    /** Keeps a request that receives replies under its id for as long as the client runs. */
    public static void putMCRegisteredProperty(int reqId, Property prop) {
        // Stored in both tables so that getMCProperty finds it as well, while remMCProperty leaves
        // the registered copy in place.
        requests.put(reqId, prop);
        registered.put(reqId, prop);
    }

    public static Property getMCProperty(int reqId) {
        return requests.get(reqId);
    }

    public static Object getMCRegisteredProperty(int reqId) {
        return registered.get(reqId);
    }

    public static void remMCProperty(int reqId) {
        requests.remove(reqId);
    }

    /**
     * An event message (it has event properties) gives a ProtocolPropertiesMap per entry; any
     * other gives a ManagementServerResultEvent for its first entry. Null if it cannot be read.
     */
    public static Object mcXmlProcessor(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // If the parser does not support this feature, setFeature throws, the catch returns
            // null, and every message is then unreadable.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            Element root = b.parse(in).getDocumentElement();
            List<Element> entries = children(root, "attributeDescriptors");
            // A root without attributeDescriptors children gives null, just like a message that
            // cannot be parsed.
            if(entries.isEmpty())
                return null;
            // Only the first entry decides the kind. Without a Properties child the message is a
            // plain result, and any later entries are ignored. A missing mcReqIDMap or a
            // non-decimal id throws, and the catch turns that into null.
            if(child(entries.get(0), "Properties") == null) {
                Element entry = entries.get(0);
                int reqId = Integer.parseInt(child(entry, "mcReqIDMap").getAttribute("mcReqID"));
                return new ManagementServerResultEvent(reqId, readObject(entry, b));
            }
            ProtocolPropertiesMap[] maps = new ProtocolPropertiesMap[entries.size()];
            for(int i = 0; i < maps.length; i++) {
                Element entry = entries.get(i);
                ProtocolPropertiesMap m = new ProtocolPropertiesMap();
                m.root = root.getTagName();
                // protocolMap and mcReqIDMap must be present. If either is missing, child returns
                // null, the call throws, and the whole message becomes null; sessionMap alone is
                // optional.
                m.msProtocol = child(entry, "protocolMap").getAttribute("name");
                m.mcReqID = child(entry, "mcReqIDMap").getAttribute("mcReqID");
                Element ses = child(entry, "sessionMap");
                if(ses != null)
                    m.msSesReq = ses.getAttribute("sessionMap");
                m.msProps = new Properties();
                // Each child element of Properties becomes one entry, keyed by its name attribute
                // with its text as the value; a repeated name overwrites the earlier one.
                for(Element p : children(child(entry, "Properties"), null))
                    m.msProps.put(p.getAttribute("name"), p.getTextContent());
                Object o = readObject(entry, b);
                // A VectorArray payload is turned from a Vector of rows into an Object[] of rows.
                if(o instanceof Vector)
                    o = ((Vector) o).toArray();
                // an empty array would make the handler drop the event
                if(o instanceof Object[] && ((Object[]) o).length == 0)
                    o = null;
                m.msObject = o;
                maps[i] = m;
            }
            return maps;
        } catch(Exception e) {
            System.err.println("MCXmlProcessor : cannot read the server message : "+e);
            return null;
        }
    }

    // The result an attributeDescriptors entry carries: Object[] of values, a table chunk
    // (Object[] holding its Properties), a Vector of rows, a Document or a Hashtable.
    private static Object readObject(Element entry, DocumentBuilder b) {
        // The first child with a known tag decides the payload type. Children with other tags are
        // skipped, and null means none matched.
        for(Element e : children(entry, null)) {
            String tag = e.getTagName();
            if(tag.equals("ResultValue") || tag.equals("ResultValueArray")) {
                List<Element> vals = children(e, null);
                Object[] result = new Object[vals.size()];
                for(int i = 0; i < result.length; i++)
                    result[i] = XmlParseUtil.getValue(vals.get(i));
                return result;
            } else if(tag.equals("ResultTable")) {
                Properties p = new Properties();
                // The three counters are copied as strings. An absent attribute comes back from
                // DOM getAttribute as an empty string.
                p.put("isEndOfTable", e.getAttribute("isEndOfTable"));
                p.put("firstRowCntVal", e.getAttribute("firstRowCntVal"));
                p.put("lastRowCntVal", e.getAttribute("lastRowCntVal"));
                Object[][] rows = rows(e);
                // An empty chunk carries only the three counters and no TableEntry key.
                if(rows.length > 0)
                    p.put("TableEntry", rows);
                return new Object[]{p};
            } else if(tag.equals("VectorArray")) {
                Vector v = new Vector();
                for(Object[] row : rows(e))
                    v.addElement(row);
                return v;
            } else if(tag.equals("XmlResult")) {
                // XmlResult must have an element child, or get(0) throws and the message becomes
                // null. Importing the child into a new Document detaches it from the parsed
                // message.
                Element content = children(e, null).get(0);
                Document d = b.newDocument();
                d.appendChild(d.importNode(content, true));
                return d;
            } else if(tag.equals("java.util.Hashtable")) {
                Hashtable h = new Hashtable();
                NamedNodeMap attrs = e.getAttributes();
                for(int i = 0; i < attrs.getLength(); i++) {
                    Node a = attrs.item(i);
                    // For example, attribute index3="up" becomes key "3" with value "up";
                    // substring(5) strips the "index" prefix, and other attributes are ignored.
                    if(a.getNodeName().startsWith("index"))
                        h.put(a.getNodeName().substring(5), a.getNodeValue());
                }
                return h;
            }
        }
        return null;
    }

    private static Object[][] rows(Element e) {
        List<Element> entries = children(e, "TableEntry");
        Object[][] rows = new Object[entries.size()][];
        for(int i = 0; i < rows.length; i++) {
            List<Element> cells = children(entries.get(i), null);
            rows[i] = new Object[cells.size()];
            for(int j = 0; j < cells.size(); j++) {
                Element c = cells.get(j);
                // ValueInt cells become numbers; every other cell stays as text.
                rows[i][j] = c.getTagName().equals("ValueInt") ? number(c.getTextContent()) : c.getTextContent();
            }
        }
        return rows;
    }

    private static Object number(String s) {
        // Tries the narrowest type first: "42" gives an Integer, "5000000000" overflows int and
        // gives a Long, and "1.5" gives a Double. Non-numeric text throws from Double.valueOf, and
        // the whole message then becomes null.
        try {
            return Integer.valueOf(s);
        } catch(NumberFormatException e) {
            try {
                return Long.valueOf(s);
            } catch(NumberFormatException e2) {
                return Double.valueOf(s);
            }
        }
    }

    private static Element child(Element parent, String tag) {
        List<Element> l = children(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Walks direct children only, in document order. A null tag matches every element, and text
     * and comment nodes are skipped.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> l = new ArrayList<Element>();
        for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if(n instanceof Element && (tag == null || tag.equals(n.getNodeName())))
                l.add((Element) n);
        return l;
    }
}
