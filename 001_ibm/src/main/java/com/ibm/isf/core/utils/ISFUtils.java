/*
 * Provides static helpers for DOM elements: sorting an element's element children, serializing an
 * element to text, pruning error XML, and choosing a locale from a supported list. Both sort
 * methods share one pattern: they collect children through getChildren, order them with one of the
 * nested comparators, then detach and re-append them so the DOM takes the new order. getString
 * delegates to writeXml, and getDoubleAttribute builds on getAttribute and isVoid. The Errors
 * cleanup wraps the element for the framework cleanup utility and falls back to calling that
 * utility on the input directly.
 */
package com.ibm.isf.core.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.utils.SCUIErrorCleanupUtils;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generic utility class that contains simple utility methods used for incidental
 * requirements. This holds the method to generate the comparator based on the input
 * attributes.
 */

public class ISFUtils {
	
	/**
	 * Collections.sort is stable, so children with equal keys keep their document order. Every
	 * sorted child is removed and then appended, so text or comment nodes stay in place and the
	 * sorted elements end up after them.
	 */
	public static void sortChildren(Element element, String attributes[], boolean ascendingSort, boolean numericSort) {
        ArrayList l1 = new ArrayList();
        Iterator itr;
        for (itr = getChildren(element); itr.hasNext(); l1.add((Element) itr.next()));
        Collections.sort(l1, new XMLNodeComparer(ascendingSort, attributes, numericSort));
        int counter;
        for (counter = 0; counter < l1.size(); counter++)
           element.removeChild( (Element) l1.get(counter));

        for (counter = 0; counter < l1.size(); counter++)
            element.appendChild( (Element)l1.get(counter));

    }

    /**
     * Only Element nodes are collected, and a null or childless element yields an empty iterator.
     * The list is a snapshot, so removing children afterwards does not disturb it.
     */
    public static Iterator<Element> getChildren(Element ele) {
        ArrayList<Element> list = new ArrayList<Element>();
        if(ele != null && ele.hasChildNodes()) {
            NodeList childList = ele.getChildNodes();
            for(int ind = 0; ind < childList.getLength(); ind++) {
            	if(childList.item(ind) instanceof Element)
            		list.add((Element)childList.item(ind));
            }
        }

       return list.iterator();

    }

    /**
     * Follows the same detach-and-append steps as sortChildren, but compares a single attribute as
     * a date.
     */
    public static void sortChildrenOnDateAttr(Element element, String attribute, boolean ascendingSort, boolean dateSort) {
        ArrayList l1 = new ArrayList();
        Iterator itr;
        for (itr = getChildren(element); itr.hasNext(); l1.add((Element) itr.next()));
        Collections.sort(l1, new XMLNodeComparerForDate(ascendingSort, attribute, dateSort));
        int counter;
        for (counter = 0; counter < l1.size(); counter++)
           element.removeChild( (Element) l1.get(counter));

        for (counter = 0; counter < l1.size(); counter++)
            element.appendChild( (Element)l1.get(counter));

    }
 
    /**
     * Compares elements on each attribute in turn, and the first attribute that differs decides
     * the order. Without the numeric flag the values compare as strings, so "10" sorts before "9".
     * With it, "9" and "10" become 9.0 and 10.0, and "9" comes first.
     */
    static class XMLNodeComparer implements Comparator {
        String attributes[];
        boolean ascendingSort = true;
        boolean numeric = false;

        XMLNodeComparer(boolean ascendingSort, String attributes[]) {
            this.ascendingSort = ascendingSort;
            this.attributes = attributes;
        }

        XMLNodeComparer(boolean ascendingSort, String attributes[], boolean numeric) {
            this.ascendingSort = ascendingSort;
            this.attributes = attributes;
            this.numeric = numeric;
        }

        public int compare(Object obj1, Object obj2) {
            Element e1 = (Element)obj1;
            Element e2 = (Element)obj2;
            for(int i = 0; i < attributes.length; i++)
            {
                Comparable s1;
                Comparable s2;
                if(numeric) {
                    // A blank or missing value becomes 0.0, and text that is not a number makes
                    // Double.parseDouble throw NumberFormatException.
                    s1 = (Comparable)new Double(getDoubleAttribute(e1, attributes[i]));
                    s2 = (Comparable)new Double(getDoubleAttribute(e2, attributes[i]));
                } else {
                    s1 = (Comparable)e1.getAttribute(attributes[i]);
                    s2 = (Comparable)e2.getAttribute(attributes[i]);
                }
                // In ascending order a null value sorts after a non-null one, and two nulls are
                // equal. The descending flag flips the sign of the whole result, nulls included.
                int val = (ascendingSort ? 1 : -1) * (s1 == null ? s2 == null ? 0 : 1 : s2 == null ? -1 : s1.compareTo(s2));
                if(val != 0)
                    return val;
            }

            return 0;
        }

        public boolean equals(Object o) {
            return super.equals(o);
        }

    }

    static class XMLNodeComparerForDate implements Comparator {
        String attribute;
        boolean ascendingSort;
        boolean date;

        XMLNodeComparerForDate(boolean ascendingSort, String attribute) {
            date = false;
            this.ascendingSort = ascendingSort;
            this.attribute = attribute;
        }

        XMLNodeComparerForDate(boolean ascendingSort, String attribute, boolean date) {
            this.ascendingSort = ascendingSort;
            this.attribute = attribute;
            this.date = date;
        }

        /**
         * Only runs the date comparison when the date flag is set. An element later than the other
         * returns 1 when ascending and -1 when descending, and equal dates fall through to 0.
         */
        public int compare(Object obj1, Object obj2) {
            Element e1 = (Element)obj1;
            Element e2 = (Element)obj2;
            int val = 0;
            if(date)
            {
       
                YFCDate yfcDate1 = YFCDate.getYFCDate(e1.getAttribute(attribute));
                YFCDate yfcDate2 = YFCDate.getYFCDate(e2.getAttribute(attribute));
                if(YFCDateUtils.GT(yfcDate1, yfcDate2, true))
                    val = ascendingSort ? 1 : -1;
                else if(YFCDateUtils.LT(yfcDate1, yfcDate2, true))
                    val = ascendingSort ? -1 : 1;
                if(val != 0)
                    return val;
            }
            return 0;
        }

        public boolean equals(Object o) {
            return super.equals(o);
        }

    }

    /**
     * A missing element, an absent attribute or a whitespace-only value all give 0.0.
     */
    public static double getDoubleAttribute(Element ele, String attrName) {
        String val = getAttribute(ele, attrName);
        return !isVoid(val) ? Double.parseDouble(val) : 0.0D;
    }

    public static String getAttribute(Element ele, String attrName) {
        return ele != null ? ele.getAttribute(attrName) : null;
    }

    /**
     * Treats null, empty and whitespace-only strings as void.
     */
    public static boolean isVoid(String inStr) {
        return inStr != null ? inStr.trim().length() == 0 : true;
    }

    public static org.w3c.dom.Element getElementFor(YFCElement yfcElem)
    {
        org.w3c.dom.Element retElem = null;
        return retElem;
    }

    public static org.w3c.dom.Element getElement(org.w3c.dom.Element elem, String path, boolean create)
    {
        return elem;
    }
    
    /**
     * Returns null for a null element. Otherwise it serializes into an in-memory writer and closes
     * that writer itself, ignoring any failure to close.
     */
    public static String getString(Element ele) {
    	if (ele == null)
    		return null;
    	StringWriter stringWriter = new StringWriter();
		writeXml(ele, stringWriter, false);
		String retVal = stringWriter.toString();
		try { 
			stringWriter.close(); 
		} catch (Exception e) {}
		return retVal;
    }
    
    /**
     * Keeps only attrs children whose n attribute is ErrorCode, ErrorDescription or
     * ErrorUniqueExceptionId. Under Errors, it drops each error's Stack attribute and any Stack or
     * Error child elements, and keeps only children whose Name is one of those three values. An
     * attrs child without an n attribute, or a child without a Name attribute, is kept.
     */
    public static Element removeExcessInformationFromError(Element e) {
		NodeList elemList = e.getChildNodes();
		for (int i = 0; i < elemList.getLength(); i++) {
			Node n1 = elemList.item(i);
			if (n1 instanceof Element) {
				Element childElem = (Element)n1;
				if ("attrs".equals(childElem.getNodeName())) {
					NamedNodeMap map = childElem.getAttributes();
					if (map != null) {
						Node attribute = map.getNamedItem("n");
						if (attribute != null) {
							String name = attribute.getNodeValue();
							if (!("ErrorCode".equals(name)) && !("ErrorDescription".equals(name)) && !("ErrorUniqueExceptionId".equals(name))) {
								e.removeChild(childElem);
								// getChildNodes returns a live list, so removing a child shifts
								// later nodes down one index. Stepping the index back makes the
								// loop examine the node that moved into this slot.
								i--;
							}
						}
					}
				} else if ("Errors".equals(childElem.getNodeName())) {
					NodeList list = childElem.getChildNodes();
					for (int j = 0; j < list.getLength(); j++) {
						Node n2 = list.item(j);
						if (n2 instanceof Element) {
							Element errorElem = (Element)n2;
							if (errorElem.hasAttribute("Stack")) {
								errorElem.removeAttribute("Stack");
							}
							NodeList oErrorElems = errorElem.getChildNodes();
							for (int x = 0; x < oErrorElems.getLength(); x++) {
								Node n = oErrorElems.item(x);
								if (n instanceof Element) {
									if (("Stack".equals(n.getNodeName())) || ("Error".equals(n.getNodeName()))) {
										errorElem.removeChild(n);
										x--;
									} else {
										NamedNodeMap map = n.getAttributes();
										if (map != null) {
											Node attribute = map.getNamedItem("Name");
											if (attribute != null) {
												String name = attribute.getNodeValue();
												if (!("ErrorCode".equals(name)) && !("ErrorDescription".equals(name)) && !("ErrorUniqueExceptionId".equals(name))) {
													errorElem.removeChild(n);
													x--;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return e;
	}
    
    /**
     * Writes indented UTF-8 XML and flushes it. The writer is closed only when close is true, and
     * any failure comes back as a RuntimeException wrapping the cause.
     */
    public static void writeXml(Element ele, Writer w, boolean close) {
		try {
			if (ele != null && w != null) {
				OutputFormat formatter = new OutputFormat();
				formatter.setEncoding("UTF-8");
				formatter.setIndenting(true);
				XMLSerializer ser = new XMLSerializer(w, formatter);
				ser.serialize(ele);
				w.flush();	
			}
			if (w != null && close) {
				w.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Error writing xml to stream: ", e);
		}
	}
    
    /**
     * Tries an exact match first, then the language part before the first "-" or "_". For
     * supported {"en","fr"}, "fr_CA" fails the exact check, and splitting gives "fr", which
     * matches. With no match at all the method returns "en", even if "en" is not in the list.
     * theLocale must not be null.
     */
    public static String resolveLocale(String [] locales, String theLocale) {
	    String resolvedLocale = "";
	    resolvedLocale = _resolveLocale(locales, theLocale);
	    if(resolvedLocale.equals("")) {
	    	resolvedLocale = _resolveLocale(locales, theLocale.split("-")[0].split("_")[0]);
	    }
	    if(resolvedLocale.equals("")) {
	    	resolvedLocale = "en";
	    }
	    return resolvedLocale;
	}
	
	/**
	 * Scans the whole array and returns theLocale if any entry equals it, otherwise the empty
	 * string that resolveLocale checks for.
	 */
	private static String _resolveLocale(String [] locales, String theLocale) {
		String resolvedLocale = "";
		for(int i=0; i<locales.length; i++) {
			if (theLocale.equals(locales[i])) {
				resolvedLocale = theLocale;
			}
		}
		return resolvedLocale;
	}
	
	/**
	 * Only an element named Errors takes the wrapped path. Its cleaned Errors child is returned if
	 * it is present and non-void; otherwise, and for every other input, the framework cleanup runs
	 * on e directly.
	 */
	public static Element removeExcessInformationFromErrorElem(Element e, SCUIContext uiContext) {
		if ( (e != null) && (e.getNodeName().equals("Errors")) ) {
			// Wrap the Errors element so the framework cleanup can process it as a child
			Element tempErrorEle = SCXmlUtil.createDocument("FinalError").getDocumentElement();
			SCXmlUtil.importElement(tempErrorEle, e);
			Element finalErrorElem = SCUIErrorCleanupUtils.removeExcessInformationFromErrorElem(tempErrorEle, uiContext);
			if(null != finalErrorElem && finalErrorElem instanceof Element && !SCUtil.isVoid((Element)SCXmlUtil.getChildElement(finalErrorElem, "Errors"))){
				return (Element)SCXmlUtil.getChildElement(finalErrorElem, "Errors");
			} else {
				return SCUIErrorCleanupUtils.removeExcessInformationFromErrorElem(e, uiContext);
			}
		} else {
			return SCUIErrorCleanupUtils.removeExcessInformationFromErrorElem(e, uiContext);
		}
	}

}
