/*
 * Static helpers that report template errors to standard error and turn them into
 * InvalidTemplateException, plus a loader that parses an XML template string into its root
 * element. A single package-visible debug_level, "ALL" by default or when null, decides whether
 * messages and stack traces are printed. getDebugAll is also read by BaseElement.getSubTagsByName.
 * loadTemplate asks the parser not to load external entities or DTDs and checks that the root tag
 * matches the expected name.
 */
package com.adventnet.management.config.xml;

import com.adventnet.management.config.I18NUtil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class SAP{

    static String debug_level = "ALL";

    //Lowest Level Logging Function. Prints only to screen
    public static void err(Exception e, String msg) {
	System.err.println(I18NUtil.getString("Error reported: ")+msg);
	if(getDebugAll())
	    e.printStackTrace();
    }

    // for debugging
    static void err(String msg)
    {
	System.err.println(I18NUtil.getString("Error reported: ")+msg);
    }


    // log, print and throw exception. rethrow as InvalidTemplateException
    public static void error(Exception e, String msg) throws InvalidTemplateException{
	if(getDebugAll()) {
	    System.err.println(I18NUtil.getString("Error reported: ")+msg);
	    e.printStackTrace(); 
	}
	 throw new InvalidTemplateException(msg + ": " + e.toString());
    }

    // print on screen when debugging; and throw exception
    public static void error(String msg) throws InvalidTemplateException {
	if(debug_level == null || debug_level.equals("ALL"))
	    System.err.println(I18NUtil.getString("Error reported: ")+msg);
	throw new InvalidTemplateException(msg);
    }

    static boolean getDebugAll() {
	if(debug_level == null || debug_level.equals("ALL"))
	    return true;
	return false;
    }


    public static Element loadTemplate(String config, String outerTag) throws InvalidTemplateException {
	Document doc = null;

	try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or external DTDs
            try {
                // A parser that does not support one of these features throws, and that failure is
                // ignored so parsing still proceeds.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception fe) {
            }
            factory.setXIncludeAware(false);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(config)));
	} catch (SAXParseException e) {
            // SAP.error always throws, so doc is non-null after this block.
            SAP.error(e,I18NUtil.getString("** Parsing error")+I18NUtil.getString(", line ")+e.getLineNumber()+I18NUtil.getString(", uri ")+e.getSystemId()+"\n   "+e.getMessage());
	} catch(Exception e) {
            SAP.error(e,I18NUtil.getString("Parse Error: ")+e.getMessage());
	}
	Element el = doc.getDocumentElement();
	// The root tag must equal outerTag exactly; a null outerTag always fails this check.
	if(el == null || !el.getTagName().equals(outerTag)) {
            error(I18NUtil.getString("Root element should be ")+outerTag);
	}
	return el;
    }


}
