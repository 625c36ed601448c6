/* Stand-in for the outside web framework's paginated order-management mashup. A plain input is
 * wrapped as <Page PageNumber="1" PageSize=".."><API Name=".."><Input>input</Input></API></Page>
 * (an input already of that form is kept); the page size comes from getMassagedPageSize. The
 * server's answer comes back as <Page ...><Output>answer</Output></Page>. */
package com.sterlingcommerce.ui.web.platform.mashup;

import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

import org.w3c.dom.Element;

public class SCUIPaginatedXAPIMashup extends SCUIXAPIMashup {

	@Override
	public Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		Element page = (Element) input;
		if (page == null || !"Page".equals(page.getNodeName())) {
			page = createPageInput("1", "", mashupMetaData.getApiName(), page);
		}
		String pageSize = getMassagedPageSize(page, page.getAttribute("PageSize"), mashupMetaData, uiContext);
		if (pageSize != null) {
			page.setAttribute("PageSize", pageSize);
		}
		page = massageInput(page, mashupMetaData, uiContext);
		Element apiInput = SCXmlUtil.getFirstChildElement(SCXmlUtil.getChildElement(SCXmlUtil.getChildElement(page, "API"), "Input"));
		Element answer = callApi(mashupMetaData.getMashupId(), mashupMetaData.getApiName(), apiInput);
		Element output = SCXmlUtil.createDocument("Page").getDocumentElement();
		output.setAttribute("PageNumber", page.getAttribute("PageNumber"));
		output.setAttribute("PageSize", page.getAttribute("PageSize"));
		Element outputEl = SCXmlUtil.createChild(output, "Output");
		if (answer != null) {
			SCXmlUtil.importElement(outputEl, answer);
		}
		return massageOutput(output, mashupMetaData, uiContext);
	}

	/** <Page PageNumber PageSize><API Name><Input>input</Input></API></Page> */
	public static Element createPageInput(String pageNumber, String pageSize, String apiName, Element input) {
		Element page = SCXmlUtil.createDocument("Page").getDocumentElement();
		page.setAttribute("PageNumber", pageNumber);
		page.setAttribute("PageSize", pageSize);
		Element api = SCXmlUtil.createChild(page, "API");
		api.setAttribute("Name", apiName);
		Element apiInput = SCXmlUtil.createChild(api, "Input");
		if (input != null) {
			SCXmlUtil.importElement(apiInput, input);
		}
		return page;
	}

	public String getMassagedPageSize(Element inputEl, String currentPageSize, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
		return currentPageSize;
	}
}
