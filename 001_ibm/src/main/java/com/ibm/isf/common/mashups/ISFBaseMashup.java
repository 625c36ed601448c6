/*
 * Prepares an XAPI mashup's input element before the call, guided by the first element under
 * API/Input in the mashup definition. If that template element has an OrderBy child, the input is
 * marked IgnoreOrdering="N" and ISFMashupUtils.processOrderBy is run on the template. Input
 * elements of the four person-info kinds then lose any attribute their template counterpart lacks.
 * Finally an ApplyQueryTimeout flag may fill in QueryTimeout, and the flag is then removed.
 */
package com.ibm.isf.common.mashups;

import com.ibm.isf.mashups.utils.ISFMashupUtils;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;
import com.sterlingcommerce.ui.web.platform.mashup.SCUIXAPIMashup;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 *  Base XAPI mashup. massageInput applies the order-by settings of the mashup input template,
 *  removes person info attributes that the template does not contain and sets the query timeout.
 *
 */
public class ISFBaseMashup extends SCUIXAPIMashup {

	public Element massageInput(Element inputEl, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element eMashup = null;
		eMashup = mashupMetaData.getMashupElement();
		// A void input is returned before the template is read, so none of the later steps touch
		// it.
		if (SCUIUtils.isVoid(inputEl)) {
			return inputEl;
		}
		
		Element eApi = SCXmlUtil.getChildElement(eMashup,"API");
		Element eInput = SCXmlUtil.getChildElement(eApi,"Input");
		if (!SCUIUtils.isVoid(eInput)) {
			Element eFirst = SCXmlUtil.getFirstChildElement(eInput);
			if (!SCUIUtils.isVoid(eFirst)) {
				Element eOrderBy = SCXmlUtil.getChildElement(eFirst,"OrderBy");
				if (!SCUIUtils.isVoid(eOrderBy)) {
					// IgnoreOrdering goes on the input root, while processOrderBy receives the
					// template element, not the input.
					inputEl.setAttribute("IgnoreOrdering", "N");
					ISFMashupUtils.processOrderBy(eFirst);
				}
				// Each kind is matched only against its first occurrence in the template; if the
				// template has none, input elements of that name keep all their attributes.
				cleanElementUsingTemplate(inputEl,eFirst,"PersonInfo");
				cleanElementUsingTemplate(inputEl,eFirst,"PersonInfoBillTo");
				cleanElementUsingTemplate(inputEl,eFirst,"PersonInfoShipTo");
				cleanElementUsingTemplate(inputEl,eFirst,"PersonInfoSoldTo");
			}
		}				
		// QueryTimeout is filled only when ApplyQueryTimeout is true and the input has no
		// QueryTimeout, so an explicit value is kept.
		if (SCXmlUtil.getBooleanAttribute(inputEl, "ApplyQueryTimeout", false)) {
			if (SCUtil.isVoid(inputEl.getAttribute("QueryTimeout"))) {
				inputEl.setAttribute("QueryTimeout", ISFMashupUtils.getQueryTimeoutProperty(uiContext));
			}
		}
		// The flag is removed whether it was true or false, so it is not passed on to the API.
		if (inputEl.hasAttribute("ApplyQueryTimeout")) {
			inputEl.removeAttribute("ApplyQueryTimeout");
		}
		return inputEl;
	}

	private void cleanElementUsingTemplate(Element inputEl, Element eTemplate, String sElementName) {
		// getElementsByTagName searches all descendants, so nested occurrences at any depth are
		// cleaned. Example: an input PersonInfoShipTo with FirstName, LastName and EMailID against
		// a template with FirstName and LastName loses EMailID.
		NodeList eInputList = inputEl.getElementsByTagName(sElementName);
		if (!SCUtil.isVoid(eInputList) && eInputList.getLength() > 0) {
			NodeList eTemplateList = eTemplate.getElementsByTagName(sElementName);
			if (!SCUtil.isVoid(eTemplateList) && eTemplateList.getLength() > 0) {
				Element eTemplateElement = (Element) eTemplateList.item(0);
				for (int i = 0; i < eInputList.getLength(); i++) {
					Element eElement = (Element) eInputList.item(i);
					cleanElement(eElement,eTemplateElement);
				}
			}
		}
	}

	private void cleanElement(Element eElement, Element eTemplate) {
		for (int i = 0; i < eElement.getAttributes().getLength(); i++) {
			String sAttribute = eElement.getAttributes().item(i).getNodeName();
			if (!eTemplate.hasAttribute(sAttribute)) {
				eElement.removeAttribute(sAttribute);
				// the attribute list shrank, so the same index is checked again
				i--;
			}
		}
	}
}
