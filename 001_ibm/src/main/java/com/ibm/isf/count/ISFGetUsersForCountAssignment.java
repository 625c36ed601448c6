/*
 * Prepares a user list query limited to the user groups returned for count execution. massageInput
 * supplies a bare User element when no input is given and lets the base class process it. It then
 * calls the isf.count.getUserGroupsForExecuteCount mashup with an empty Resource element. For each
 * returned ResourcePermission except SYSTEM, it adds one UsergroupKey Exp under
 * User/UserGroupLists/UserGroupList/ComplexQuery/Or.
 */
package com.ibm.isf.count;

import com.ibm.isf.common.mashups.ISFBaseMashup;
import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.yantra.yfc.log.YFCLogCategory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ISFGetUsersForCountAssignment extends ISFBaseMashup {
    private static YFCLogCategory logger = YFCLogCategory.instance(ISFGetUsersForCountAssignment.class.getName());
    
    @Override 
    public Element massageInput(Element inputEl,  SCUIMashupMetaData mashupMetaData, SCUIContext uiContext) {
        if (logger.isVerboseEnabled()) {
              logger.verbose("=======Inside ISFGetUsersForCountAssignment massageInput=="+SCXmlUtil.getString(inputEl));
        }
        
    	if (SCUtil.isVoid(inputEl)) {
              inputEl = SCXmlUtil.createDocument("User").getDocumentElement();
        }
    	inputEl = super.massageInput(inputEl,  mashupMetaData,  uiContext);
    	
    	Element getResourceHierarchyInput = SCXmlUtil.createDocument("Resource").getDocumentElement();
    	
    	Element getResourceHierarchyOutput = (Element) SCUIMashupHelper.invokeMashup("isf.count.getUserGroupsForExecuteCount",getResourceHierarchyInput,uiContext);
    	if (logger.isVerboseEnabled()) {
            logger.verbose("=======getResourceHierarchyOutput=="+SCXmlUtil.getString(getResourceHierarchyOutput));
    	}

    	// An existing Or on this path is reused and extended. Otherwise the path is built, with
    	// getChildElement and true creating each missing level.
    	Element complexQryOr = SCXmlUtil.getXpathElement(inputEl, "//User/UserGroupLists/UserGroupList/ComplexQuery/Or");
    	if(SCUtil.isVoid(complexQryOr)) {
    		Element usrGrpLists = SCXmlUtil.getChildElement(inputEl, "UserGroupLists", true);
    		Element usrGrpList = SCXmlUtil.getChildElement(usrGrpLists, "UserGroupList", true);
    		Element complexQuery = SCXmlUtil.getChildElement(usrGrpList, "ComplexQuery", true);
    		complexQryOr = SCXmlUtil.createChild(complexQuery, "Or");
    	}
    	// Keys are not de-duplicated: two permissions on one group add two identical Exp elements,
    	// which leaves the OR condition unchanged.
    	NodeList resourcePermissionNL= getResourceHierarchyOutput.getElementsByTagName("ResourcePermission");
    	for(int i=0; i < resourcePermissionNL.getLength(); i++) {
    		String userGroupKey = ((Element)resourcePermissionNL.item(i)).getAttribute("UsergroupKey");
    		// SYSTEM entries are skipped, so a result holding only SYSTEM permissions leaves the
    		// Or without any Exp.
    		if("SYSTEM".equals(userGroupKey)) continue;
    		Element exp = SCXmlUtil.createChild(complexQryOr, "Exp");
        	exp.setAttribute("Name", "UsergroupKey");
        	exp.setAttribute("Value", userGroupKey);    		
    	}
    	
    	if (logger.isVerboseEnabled()) {
            logger.verbose("=======Final getUserList input is=="+SCXmlUtil.getString(inputEl));
    	}
    	return inputEl;
    }
    
    
}
