/*
 * Wraps a DOM Element as a template node and offers attribute access, conversion between
 * attributes and Properties, and the search, removal and insertion of sub-elements.
 * getSubTagsByName turns each matching descendant into an instance of a class named after the tag.
 * That class is found by reflection in one of two packages, so tag-specific subclasses are built
 * through their Element constructor. addSubTag appends a node directly when it already belongs to
 * this document and otherwise imports a deep copy first.
 */
package com.adventnet.management.config.xml;

import com.adventnet.management.config.I18NUtil;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseElement implements Serializable {
    /**
     * Left null by the no-argument constructor. removeSubTagsByName and addSubTag return early in
     * that case, while getAttribute, setAttribute, hasAttribute, getSubTagsByName, getProperties,
     * setProperties and toString dereference it directly.
     */
    protected Element element = null;

    public BaseElement() {}

    public BaseElement(Element element) throws InvalidTemplateException
    {
        if(element == null)
            throw new InvalidTemplateException(I18NUtil.getString("Null element"));
        else
            this.element = element;
    }

    //gets the attribute val of a tag
    public String getAttribute(String name) {
	return element.getAttribute(name);
    }


    //sets the value for the attribute
    public void setAttribute(String name, String val) {
        if(name == null || val == null)
            return;
	element.setAttribute(name,val);
    }

    public boolean hasAttribute(String name) {
        if(name == null)
            return false;
        return element.hasAttribute(name);
    }


    /**
     * Returns the descendant tags whose tagName matches the given tag argument.
     * @param tagName name of the sub tag
     * @return Vector of sub tag objects
     */
    public Vector getSubTagsByName(String tagName)throws InvalidTemplateException {
        // getElementsByTagName returns matching descendants at any depth in document order, not
        // only direct children.
        NodeList nl = element.getElementsByTagName(tagName);
        Vector v = new Vector();
        int length = nl.getLength();
        for(int i=0; i<length;i++){
            Node objTmp = nl.item(i);
            if (objTmp instanceof Element){
		BaseElement tg = null;
		try{
		   // A class named after the tag is tried in the first package, then in the second; if
		   // both fail the error becomes an InvalidTemplateException, logged first when SAP
		   // debugging is on.
		   tg = createElement("com.adventnet.management.config.xml", objTmp.getNodeName(), objTmp);
		}catch(Exception e) {
                    try{
	                tg = createElement("com.adventnet.nms.provisioning.xml", tagName, nl.item(i));
		    }catch(Exception e1) {
			if (SAP.getDebugAll()) {
                            SAP.err(I18NUtil.getString("Building tag object: ")+e1.getMessage());
			}
			throw new InvalidTemplateException(I18NUtil.getString("Could not get tag object ")+tagName+" :"+e1.getMessage());
		    }
		}
		if (tg == null)
                    tg = new BaseElement((Element)nl.item(i));
                v.addElement(tg);
            }
        }
        return v;
    }

    //creates the new tag objects and returns corresponding tags
    private BaseElement createElement(String pack, String className, Node nde) throws Exception {
	// The class needs a public constructor taking org.w3c.dom.Element and must extend BaseElement;
	// otherwise reflection or the cast throws, and the caller then tries the next package or gives
	// up.
	Class cls = Class.forName(pack+"."+className);
	Class paramType = Class.forName("org.w3c.dom.Element");
	Constructor cns = cls.getConstructor(paramType);
	return((BaseElement)cns.newInstance(nde));
    }

    public BaseElement addSubTag(BaseElement newTag)
    {
        return (importNode(newTag));
    }

    //deletes all the sub tags with the given name, nested ones too
    public void removeSubTagsByName(String tagName) {
        if(element == null)
            return;
	// The NodeList is live, so removing item 0 shifts the next match to index 0; the loop runs
	// once per match counted at the start and stops early if the list empties.
	NodeList nl = element.getElementsByTagName(tagName);
	int i = nl.getLength();
	while(i !=0) {
            Node n = nl.item(0);
            if(n == null)
                break;
            n.getParentNode().removeChild(n);
            i--;
	}
    }

    public String toString() {
        return(element.toString());
    }

    public Element getElement() {
        return element;
    }


    /**
     * Returns properties set for this node
     */
    public Properties getProperties()
    {
        NamedNodeMap attributes = element.getAttributes();
        if(attributes == null)
            return null;
        Properties props = new Properties();
        int nodeLength = attributes.getLength();
        for(int i=0; i< nodeLength; i++) {
            Node attribute = attributes.item(i);
            if(attribute.getNodeName() == null || attribute.getNodeValue() == null)
                continue;
            props.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return(props);
    }

    public void setProperties(Properties props) {
        if(props == null)
            return;
        Enumeration enu = props.keys();
        while(enu.hasMoreElements()) {
            // Every key must be a String, or this cast throws ClassCastException.
            String key = (String) enu.nextElement();
            element.setAttribute(key, props.getProperty(key));
        }
    }


    private BaseElement importNode(BaseElement newTag) {
        if(newTag == null || newTag.element == null)
            return null;
        if(element == null)
            return null;
        Document doc = element.getOwnerDocument();
        Document newDoc = newTag.element.getOwnerDocument();
	// With no owner document, or the same one, the node itself is appended, which moves it away
	// from any previous parent, and newTag is returned.
	if((doc == null) | (doc == newDoc)) {
            element.appendChild(newTag.element);
	    return newTag;
	}
        // From another document a deep copy is imported and appended; the returned wrapper holds
        // that copy, so later changes to newTag do not reach this tree.
        Element t = (Element)doc.importNode(newTag.element, true);
	element.appendChild(t);

	BaseElement tg = null;
        try {
            tg = new BaseElement(t);
        } catch(InvalidTemplateException ex) {
	}
	return (tg); 
    }

}
