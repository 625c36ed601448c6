/*
 * Looks up display descriptions and codes for store screens through mashup calls, and keeps the
 * answers in static caches that every caller shares. Each public lookup builds a key and checks
 * its cache. On a miss, a populate step builds an XML input element, invokes a named mashup and
 * stores every returned row under a key built the same way, so one call often fills entries for
 * many later lookups. Each cache is created on first use by its private getter, and flushCache
 * clears four of them. getOrganizationCode is separate: it picks an enterprise code out of API XML
 * by element name.
 */
package com.ibm.isf.core.utils;

import com.sterlingcommerce.baseutil.SCUtil;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import org.w3c.dom.Element;

/**
 * Holds only static members, so the caches live as long as the class is loaded and are shared by
 * every SCUIContext passed in. Any organization, type or group that changes a result must
 * therefore be part of the cache key.
 */
public class ISFDataProviderUtils {

  /**
   * Resolved document type codes, kept once found. While a field is void, each call to its getter
   * queries the mashup again. flushCache does not reset these fields.
   */
  private static String sReturnDocType = null;
  private static String sSalesDocType = null;

  /**
   * Holds both common code descriptions and payment type descriptions. The two kinds stay apart
   * because payment keys always carry PAYMENT_TYPE as their document type and have no code type
   * suffix.
   */
  private static ISFSimpleCache<String, String> codeShortDescriptionMap;
  /**
   * Shared by three lookups that use different key shapes: uom+org+group from getUOMKey, type_uom
   * from getUomDescription, and the bare weight UOM code from the actual weight lookup.
   */
  private static ISFSimpleCache<String, String> unitOfMeasureMap;
  private static ISFSimpleCache<String, String> statusDescriptionMap;
  private static ISFSimpleCache<String, String> scacDescriptionMap;
  private static ISFSimpleCache<String, String> departmentDescriptionMap;
  private static ISFSimpleCache<String, String> ruleMap;
  private static ISFSimpleCache<String, String> carrierServiceCodeMap;
  private static ISFSimpleCache<String, String> organizationNameMap;
  private static ISFSimpleCache<String, String> scacServiceMap;
  /**
   * Element-valued caches. Service slot entries hold a shallow clone of the matching slot, or
   * null. Ship node entries hold the ShipNode element returned by the mashup.
   */
  private static ISFSimpleCache<String, Element> serviceSlotGroupMap;
  private static ISFSimpleCache<String, Element> shipNodeMap;
  private static ISFSimpleCache<String, String> usernameMap;

  /**
   * Clears the code, unit of measure, status and rule caches, creating any that do not exist yet.
   * The SCAC, SCAC service, department, carrier, organization, ship node, service slot and
   * username caches keep their entries. If a clear throws, the method returns false, and the
   * caches cleared before it stay empty.
   */
  public static boolean flushCache() {
    try {
      ISFDataProviderUtils.getCodeShortDescriptionMap().clear();
      ISFDataProviderUtils.getUnitOfMeasureMap().clear();
      ISFDataProviderUtils.getStatusDescriptionMap().clear();
      ISFDataProviderUtils.getRuleMap().clear();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Creates the cache lazily on first access, so every use goes through this getter and not the
   * field. The same pattern holds for each cache getter below.
   */
  private static ISFSimpleCache<String, String> getCodeShortDescriptionMap() {
    if (codeShortDescriptionMap == null) {
      codeShortDescriptionMap = new ISFSimpleCache<String, String>(99999);
    }
    return codeShortDescriptionMap;
  }

  private static ISFSimpleCache<String, String> getUnitOfMeasureMap() {
    if (unitOfMeasureMap == null) {
      unitOfMeasureMap = new ISFSimpleCache<String, String>(2000);
    }
    return unitOfMeasureMap;
  }

  private static ISFSimpleCache<String, String> getStatusDescriptionMap() {
    if (statusDescriptionMap == null) {
      statusDescriptionMap = new ISFSimpleCache<String, String>(2000);
    }
    return statusDescriptionMap;
  }

  private static ISFSimpleCache<String, String> getScacDescriptionMap() {
    if (scacDescriptionMap == null) {
      scacDescriptionMap = new ISFSimpleCache<String, String>(2000);
    }
    return scacDescriptionMap;
  }

  private static ISFSimpleCache<String, String> getDepartmentDescriptionMap() {
    if (departmentDescriptionMap == null) {
      departmentDescriptionMap = new ISFSimpleCache<String, String>(2000);
    }
    return departmentDescriptionMap;
  }

  private static ISFSimpleCache<String, String> getRuleMap() {
    if (ruleMap == null) {
      ruleMap = new ISFSimpleCache<String, String>(2000);
    }
    return ruleMap;
  }

  private static ISFSimpleCache<String, String> getOrgNameMap() {
    if (organizationNameMap == null) {
      organizationNameMap = new ISFSimpleCache<String, String>(200);
    }
    return organizationNameMap;
  }

  private static ISFSimpleCache<String, Element> getShipNodeMap() {
    if (shipNodeMap == null) {
      shipNodeMap = new ISFSimpleCache<String, Element>(2000);
    }
    return shipNodeMap;
  }

  private static ISFSimpleCache<String, String> getCarrierServiceCodeMap() {
    if (carrierServiceCodeMap == null) {
      carrierServiceCodeMap = new ISFSimpleCache<String, String>(2000);
    }
    return carrierServiceCodeMap;
  }


  private static ISFSimpleCache<String, String> getScacServiceCodeMap() {
    if (scacServiceMap == null) {
      scacServiceMap = new ISFSimpleCache<String, String>(2000);
    }
    return scacServiceMap;
  }

  /**
   * Prefixes the code value with the document type and then the enterprise code, skipping void
   * parts. For example, value CC, enterprise ENT and document type 0001 give ENT_0001_CC. With
   * only the enterprise set, the result is ENT_CC.
   */
  private static String getCodeKey(String sCodeValue, String sEnterpriseCode, String sDocumentType) {
    String temp = sCodeValue;
    if (!SCUtil.isVoid(sDocumentType)) {
      temp = sDocumentType + "_" + temp;
    }
    if (!SCUtil.isVoid(sEnterpriseCode)) {
      temp = sEnterpriseCode + "_" + temp;
    }
    return temp;
  }

  /**
   * Appends the extra part after the three-part key when it is not void. For example, ENT_0001_CC
   * with code type ORDER_TYPE becomes ENT_0001_CC_ORDER_TYPE, which keeps codes of different types
   * apart in the shared map.
   */
  private static String getCodeKey(String sCodeValue, String sEnterpriseCode, String sDocumentType, String sExtra) {
    String temp = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType);
    if (!SCUtil.isVoid(sExtra)) {
      temp = temp + "_" + sExtra;
    }
    return temp;
  }

  /**
   * Plain concatenation with no separator. For example, EA, ORG1 and GRP give EAORG1GRP, and a
   * null part becomes the text null. The status, SCAC, department and user keys below follow the
   * same scheme.
   */
  private static String getUOMKey(String uom, String callingOrg, String itemGroupCode) {
    return uom + callingOrg + itemGroupCode;
  }

  private static String getStatusDescriptionKey(String status, String callingOrg, String processTypeKey) {
    return status + callingOrg + processTypeKey;
  }

  private static String getScacDescriptionKey(String scac, String callingOrg) {
    return scac + callingOrg;
  }

  private static String getDepartmentDescriptionKey(String department, String callingOrg) {
    return department + callingOrg;
  }

  private static String getScacServiceDescriptionKey(String scac, String callingOrg) {
    return scac + callingOrg;
  }

  /**
   * Returns the cached value when it is set. Otherwise it fetches the document type list and
   * caches the DocumentType of the first child whose DocumentTypeName is RETURN_ORDER.
   */
  public static String getReturnOrderType(SCUIContext uiContext) {
    if (!SCUtil.isVoid(sReturnDocType)) {
      return sReturnDocType;
    }
    Element eDocTypeDeter = getDocTypeDeter(uiContext);
    if (!SCUtil.isVoid(eDocTypeDeter)) {
      for (Element eDocTypeDeter2 : SCXmlUtil.getChildrenList(eDocTypeDeter)) {
        if (SCUtil.equals(eDocTypeDeter2.getAttribute("DocumentTypeName"), "RETURN_ORDER")) {
          sReturnDocType = eDocTypeDeter2.getAttribute("DocumentType");
          return sReturnDocType;
        }
      }
    }
    // Reached when no child matches or the mashup output is void. The field is still void, so
    // nothing is cached.
    return sReturnDocType;
  }

  /**
   * Same steps as getReturnOrderType, matching SALES_ORDER and filling sSalesDocType instead.
   */
  public static String getSalesOrderType(SCUIContext uiContext) {
    if (!SCUtil.isVoid(sSalesDocType)) {
      return sSalesDocType;
    }
    Element eDocTypeDeter = getDocTypeDeter(uiContext);
    if (!SCUtil.isVoid(eDocTypeDeter)) {
      for (Element eDocTypeDeter2 : SCXmlUtil.getChildrenList(eDocTypeDeter)) {
        if (SCUtil.equals(eDocTypeDeter2.getAttribute("DocumentTypeName"), "SALES_ORDER")) {
          sSalesDocType = eDocTypeDeter2.getAttribute("DocumentType");
          return sSalesDocType;
        }
      }
    }
    return sSalesDocType;
  }

  /**
   * Builds a DocTypeDeter element with PCAModuleCode YCD and returns the mashup output. Nothing is
   * cached here, so each call invokes the mashup.
   */
  public static Element getDocTypeDeter(SCUIContext uiContext) {
    Element eDocTypeDeter = SCXmlUtil.createDocument("DocTypeDeter").getDocumentElement();
    eDocTypeDeter.setAttribute("PCAModuleCode", "YCD");
    eDocTypeDeter = (Element) SCUIMashupHelper.invokeMashup("isf.login.getDocumentType", eDocTypeDeter, uiContext);
    return eDocTypeDeter;
  }

  /**
   * Loads every payment type for the enterprise, or with no organization filter when the
   * enterprise code is void. This fills the shared code map for later lookups of other payment
   * types as well.
   */
  private static void populatePaymenType(ISFSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sPaymentType) {
    Element eInput = SCXmlUtil.createDocument("PaymentType").getDocumentElement();
    if (!SCUtil.isVoid(sEnterpriseCode)) {
      eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode);
    }
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getPaymentTypeListForStore", eInput, context);
    for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
      // The key uses PAYMENT_TYPE as its document type. For example, enterprise ENT and type
      // CREDIT give ENT_PAYMENT_TYPE_CREDIT, which is the key getPaymentTypeDescription looks for.
      codes.put(getCodeKey(eOrg.getAttribute("PaymentType"), sEnterpriseCode, "PAYMENT_TYPE"), eOrg.getAttribute("PaymentTypeDescription"));
    }
  }

  /**
   * Filters by the requested UOM, organization and item group. Each returned row is keyed by its
   * own UnitOfMeasure together with the caller's organization and group, which matches the key
   * getUnitOfMeasureDescription reads.
   */
  private static void populateUOMDesc(SCUIContext context, String uom, String callingOrg, String itemGroupCode, ISFSimpleCache<String, String> mapDesc) {
    Element eInput = SCXmlUtil.createDocument("ItemUOMMaster").getDocumentElement();
    eInput.setAttribute("UnitOfMeasure", uom);
    eInput.setAttribute("CallingOrganizationCode", callingOrg);
    eInput.setAttribute("ItemGroupCode", itemGroupCode);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getItemUOMMasterListForStore", eInput, context);
    for (Element eUOM : SCXmlUtil.getChildrenList(eOutput)) {
      mapDesc.put(getUOMKey(eUOM.getAttribute("UnitOfMeasure"), callingOrg, itemGroupCode), eUOM.getAttribute("Description"));
    }
  }

  /**
   * Filters by status, organization and process type. Rows are keyed by their own Status with the
   * caller's organization and process type key.
   */
  private static void populateStatusDescription(SCUIContext context, String status, String callingOrg, String processTypeKey, ISFSimpleCache<String, String> mapDesc) {
    Element eInput = SCXmlUtil.createDocument("Status").getDocumentElement();
    eInput.setAttribute("Status", status);
    eInput.setAttribute("CallingOrganizationCode", callingOrg);
    eInput.setAttribute("ProcessTypeKey", processTypeKey);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getStatusListForStore", eInput, context);
    for (Element statusEle : SCXmlUtil.getChildrenList(eOutput)) {
      mapDesc.put(getStatusDescriptionKey(statusEle.getAttribute("Status"), callingOrg, processTypeKey), statusEle.getAttribute("Description"));
    }
  }

  /**
   * Rows are keyed by their own Scac plus the calling organization, and the value is ScacDesc.
   */
  private static void populateScacDescription(SCUIContext context, String scac, String callingOrg, ISFSimpleCache<String, String> mapDesc) {
    Element eInput = SCXmlUtil.createDocument("Scac").getDocumentElement();
    eInput.setAttribute("Scac", scac);
    eInput.setAttribute("CallingOrganizationCode", callingOrg);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getScacListForStore", eInput, context);
    for (Element scacEle : SCXmlUtil.getChildrenList(eOutput)) {
      mapDesc.put(getScacDescriptionKey(scacEle.getAttribute("Scac"), callingOrg), scacEle.getAttribute("ScacDesc"));
    }
  }

  /**
   * This input uses OrganizationCode rather than CallingOrganizationCode. Rows are keyed by
   * DepartmentCode plus the organization and map to DepartmentName.
   */
  private static void populateDepartmentDescription(SCUIContext context, String department, String callingOrg, ISFSimpleCache<String, String> mapDesc) {
    Element eInput = SCXmlUtil.createDocument("Department").getDocumentElement();
    eInput.setAttribute("DepartmentCode", department);
    eInput.setAttribute("OrganizationCode", callingOrg);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getDepartmentListForStore", eInput, context);
    for (Element departmentEle : SCXmlUtil.getChildrenList(eOutput)) {
      mapDesc.put(getDepartmentDescriptionKey(departmentEle.getAttribute("DepartmentCode"), callingOrg), departmentEle.getAttribute("DepartmentName"));
    }
  }

  /**
   * Filters by code type plus the organization and document type when they are not void. The
   * request carries no code value, so all codes of that type are loaded in one call.
   */
  private static void populateShortCode(ISFSimpleCache<String, String> codes, SCUIContext context, String sEnterpriseCode, String sDocumentType, String sCodeType) {
    Element eInput = SCXmlUtil.createDocument("CommonCode").getDocumentElement();
    if (!SCUtil.isVoid(sEnterpriseCode)) {
      eInput.setAttribute("CallingOrganizationCode", sEnterpriseCode);
    }
    if (!SCUtil.isVoid(sDocumentType)) {
      eInput.setAttribute("DocumentType", sDocumentType);
    }
    eInput.setAttribute("CodeType", sCodeType);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getCommonCodeDescForValueForStore", eInput, context);
    for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
      // Stores each row under the four-part key with the code type as the suffix, so it lines up
      // with the key getCommonCodeShortDescription builds from the same arguments.
      codes.put(getCodeKey(eOrg.getAttribute("CodeValue"), sEnterpriseCode, sDocumentType, sCodeType),
          eOrg.getAttribute("CodeShortDescription"));
    }
  }

  /**
   * On a miss, loads all payment types for the enterprise and reads the key again. If the mashup
   * returns no matching row, the key stays absent, so the next call for it invokes the mashup
   * again.
   */
  public static String getPaymentTypeDescription(SCUIContext context, String sPaymentType, String sEnterpriseCode) {
    ISFSimpleCache<String, String> map = getCodeShortDescriptionMap();
    String codeKey = getCodeKey(sPaymentType, sEnterpriseCode, "PAYMENT_TYPE");
    if (map != null && map.containsKey(codeKey)) {
      return (String) map.get(codeKey);
    }
    populatePaymenType(map, context, sEnterpriseCode, sPaymentType);
    return (String) map.get(codeKey);
  }

  /**
   * Works like getPaymentTypeDescription, but the key includes the code type suffix and the
   * populate step loads all codes of that type.
   */
  public static String getCommonCodeShortDescription(SCUIContext context, String sCodeValue, String sCodeType, String sEnterpriseCode, String sDocumentType) {
    ISFSimpleCache<String, String> map = getCodeShortDescriptionMap();
    String codeKey = getCodeKey(sCodeValue, sEnterpriseCode, sDocumentType, sCodeType);
    if (map != null && map.containsKey(codeKey)) {
      return (String) map.get(codeKey);
    }
    populateShortCode(map, context, sEnterpriseCode, sDocumentType, sCodeType);
    return (String) map.get(codeKey);
  }

  /**
   * Caches the YCD_USE_TRANSACTIONAL_QUANTITY rule value for each calling organization. For
   * example, organization ORG1 uses the key ORG1_YCD_USE_TRANSACTIONAL_QUANTITY.
   */
  public static String getUOMDisplayRuleValue(SCUIContext context, String callingOrg) {
    ISFSimpleCache<String, String> map = getRuleMap();
    String key = callingOrg + "_YCD_USE_TRANSACTIONAL_QUANTITY";

    if (!map.containsKey(key)) {
      Element eUOMRuleInput =
          SCXmlUtil.createFromString("<Rules RuleSetFieldName=\"YCD_USE_TRANSACTIONAL_QUANTITY\" />").getDocumentElement();
      eUOMRuleInput.setAttribute("CallingOrganizationCode", callingOrg);
      Element eUOMRuleOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getRuleDetailsForStore", eUOMRuleInput, context);
      String ruleValue = SCXmlUtil.getXpathAttribute(eUOMRuleOutput, "@RuleSetValue");
      // Stores whatever the RuleSetValue lookup yields, even when it is absent. Later calls for
      // the same organization therefore skip the mashup until flushCache clears the rule map.
      map.put(key, ruleValue);
    }

    return map.get(key);
  }

  /**
   * A miss with no matching row leaves the key absent, so each later call for it repeats the
   * mashup.
   */
  public static String getStatusDescriptionByStatus(SCUIContext context, String callingOrg, String status, String processTypeKey) {
    ISFSimpleCache<String, String> mapDesc = getStatusDescriptionMap();
    String key = getStatusDescriptionKey(status, callingOrg, processTypeKey);

    if (mapDesc.containsKey(key)) {
      return mapDesc.get(key);
    }
    populateStatusDescription(context, status, callingOrg, processTypeKey, mapDesc);
    return mapDesc.get(key);
  }

  // SCAC
  public static String getScacDescriptionByScac(SCUIContext context, String callingOrg, String scac) {
    // Key is the SCAC code followed by the organization. The populate step may add other SCACs the
    // mashup returns.
    ISFSimpleCache<String, String> mapDesc = getScacDescriptionMap();
    String key = getScacDescriptionKey(scac, callingOrg);
    if (mapDesc.containsKey(key)) {
      return mapDesc.get(key);
    }
    populateScacDescription(context, scac, callingOrg, mapDesc);
    return mapDesc.get(key);
  }

  // SCAC and serviceCode
  public static String getScacServiceDescriptionByScac(SCUIContext context, String callingOrg, String scacAndService) {
    // Key is the combined SCAC and service value followed by the organization. It lives in its own
    // map, apart from plain SCAC descriptions.
    ISFSimpleCache<String, String> mapDesc = getScacServiceCodeMap();
    String key = getScacServiceDescriptionKey(scacAndService, callingOrg);
    if (mapDesc.containsKey(key)) {
      return mapDesc.get(key);
    }
    populateScacServiceDescription(context, scacAndService, callingOrg, mapDesc);
    return mapDesc.get(key);
  }

  /**
   * Uses getScacDescriptionKey for each row. That function concatenates the same way as
   * getScacServiceDescriptionKey, so the stored keys match the lookup key.
   */
  private static void populateScacServiceDescription(SCUIContext context, String scacAndService, String callingOrg, ISFSimpleCache<String, String> mapDesc) {
    Element eInput = SCXmlUtil.createDocument("ScacAndService").getDocumentElement();
    eInput.setAttribute("ScacAndService", scacAndService);
    eInput.setAttribute("CallingOrganizationCode", callingOrg);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getScacServiceListForStore", eInput, context);
    for (Element scacEle : SCXmlUtil.getChildrenList(eOutput)) {
      mapDesc.put(getScacDescriptionKey(scacEle.getAttribute("ScacAndService"), callingOrg), scacEle.getAttribute("ScacAndServiceDesc"));
    }
  }

  // department
  public static String getDepartmentDescription(SCUIContext context, String callingOrg, String department) {
    // Key is the department code followed by the organization, and a miss triggers a department
    // list call.
    ISFSimpleCache<String, String> mapDesc = getDepartmentDescriptionMap();
    String key = getDepartmentDescriptionKey(department, callingOrg);
    if (mapDesc.containsKey(key)) {
      return mapDesc.get(key);
    }
    populateDepartmentDescription(context, department, callingOrg, mapDesc);
    return mapDesc.get(key);
  }

  // uom
  public static String getUnitOfMeasureDescription(SCUIContext context, String uom, String callingOrg, String itemGroupCode) {
    // Key is uom+org+group, so the same UOM code can hold different descriptions per organization
    // and item group.
    ISFSimpleCache<String, String> mapDesc = getUnitOfMeasureMap();
    String key = getUOMKey(uom, callingOrg, itemGroupCode);

    if (mapDesc.containsKey(key)) {
      return mapDesc.get(key);
    }
    populateUOMDesc(context, uom, callingOrg, itemGroupCode, mapDesc);
    return mapDesc.get(key);
  }
  
  //Get  actual Weight
  public static  String [] getActualWeightUOMDescription(SCUIContext context, String actualWeightUOM) {
	  // The cache is checked under the bare weight UOM code. On a miss or a void argument, the
	  // locale's own weight UOM is fetched and returned. That code can differ from the argument.
	  // The result is an array of code then description.
	  ISFSimpleCache<String, String> mapDesc = getUnitOfMeasureMap();

	    if (!SCUIUtils.isVoid(actualWeightUOM) && mapDesc.containsKey(actualWeightUOM)) {
	      String actualWeightUOMDescription = mapDesc.get(actualWeightUOM);
	      String [] actualWeightUOMInfo = new String[2];
	      actualWeightUOMInfo[0] = actualWeightUOM;
	      actualWeightUOMInfo[1] = actualWeightUOMDescription;
	      return actualWeightUOMInfo;
	    }
	    String [] actualWeightUOMInfo = populateActualWeightUOMDescription(context, mapDesc);
	    return actualWeightUOMInfo;
  }

  // carrierService
  public static String getCarrierServiceDescription(SCUIContext context, String sCallingOrg, String sCarrierServiceCode) {
    // Key has the form CARRIER_<org>_<code>, for example CARRIER_ORG1_STD. A miss loads every
    // carrier service for the organization, and with a void organization the request carries no
    // organization filter.
    ISFSimpleCache<String, String> map = getCarrierServiceCodeMap();
    if (!map.containsKey("CARRIER_" + sCallingOrg + "_" + sCarrierServiceCode)) {
      Element eInput = SCXmlUtil.createDocument("CarrierService").getDocumentElement();
      if (!SCUtil.isVoid(sCallingOrg)) {
        eInput.setAttribute("CallingOrganizationCode", sCallingOrg);
      }
      Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getCarrierServiceListForStore", eInput, context);
      for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
        map.put("CARRIER_" + sCallingOrg + "_" + eOrg.getAttribute("CarrierServiceCode"), eOrg.getAttribute("CarrierServiceDesc"));
      }
    }
    return map.get("CARRIER_" + sCallingOrg + "_" + sCarrierServiceCode);
  }

  /**
   * Takes the WeightUom from the first Locale row, then fetches that UOM with type WEIGHT. It
   * caches the first returned Uom under its bare code and returns the code and description as a
   * two-element array.
   */
  private static String[] populateActualWeightUOMDescription(SCUIContext context,	ISFSimpleCache<String, String> mapDesc) {
    Element eInput = SCXmlUtil.createDocument("Locale").getDocumentElement();
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getLocaleListForStore", eInput, context);
    Element eLocale = SCXmlUtil.getChildElement (eOutput,"Locale");
    String weightUOM = SCXmlUtil.getAttribute(eLocale, "WeightUom");
    
    Element elInput = SCXmlUtil.createDocument("UomList").getDocumentElement();
    elInput.setAttribute("Uom", weightUOM);
    elInput.setAttribute("UomType", "WEIGHT");
    Element elOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getUOMListForStore", elInput, context);
    Element eUom =SCXmlUtil.getChildElement (elOutput, "Uom");
    String actualWeightUOM = SCXmlUtil.getAttribute(eUom,"Uom");
    String actualWeightUOMDescription = SCXmlUtil.getAttribute(eUom, "UomDescription");
    mapDesc.put(actualWeightUOM, actualWeightUOMDescription);
    
    String [] actualWeightUOMInfo = new String[2];
    actualWeightUOMInfo[0] = actualWeightUOM;
    actualWeightUOMInfo[1] = actualWeightUOMDescription;
    return actualWeightUOMInfo;
	}

/**
 * Key is the display user ID followed by the organization code, for example jsmithORG1.
 */
public static String getUserNameById(SCUIContext context, String userId, String sOrgCode) {
	ISFSimpleCache<String, String> mapDesc = getUsernameMap();
	String key = getUserIdKey(userId, sOrgCode);
	if (mapDesc.containsKey(key)) {
		return mapDesc.get(key);
	}
	populateUsername(context, userId, sOrgCode, mapDesc);
	return mapDesc.get(key);
}

/**
 * Caches a row only when the output has a Username attribute, keyed by the returned DisplayUserID.
 * A user that is not found is not cached, so later calls query again.
 */
private static void populateUsername(SCUIContext context, String userId, String sOrgCode, ISFSimpleCache<String, String> mapDesc) {
	Element eInput = SCXmlUtil.createDocument("User").getDocumentElement();
	eInput.setAttribute("DisplayUserID", userId);
	eInput.setAttribute("EnterpriseCode", sOrgCode);
	Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getUserHierarchyForStore", eInput, context);
	if (eOutput != null && eOutput.hasAttribute("Username")) {
		mapDesc.put(getUserIdKey(eOutput.getAttribute("DisplayUserID"),sOrgCode), eOutput.getAttribute("Username"));   
	}
}

private static String getUserIdKey(String userId, String sOrgCode) {
	return userId+sOrgCode;
}

private static ISFSimpleCache<String, String> getUsernameMap() {
	if (usernameMap == null) {
		usernameMap = new ISFSimpleCache<String, String>(2000);
	}
	return usernameMap;
}

/**
 * Keyed by the bare organization code. Every organization the mashup returns is cached by its own
 * code, and a code not returned stays absent.
 */
public static String getOrganizationName(SCUIContext context, String sCode) {
    ISFSimpleCache<String, String> mapOrg = getOrgNameMap();
    if (mapOrg.containsKey(sCode)) {
      return mapOrg.get(sCode);
    }
    Element eInput = SCXmlUtil.createDocument("Organization").getDocumentElement();
    eInput.setAttribute("OrganizationCode", sCode);
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getOrganizationNameByCodeForStore", eInput, context);
    for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
      mapOrg.put(eOrg.getAttribute("OrganizationCode"), eOrg.getAttribute("OrganizationName"));
    }
    return mapOrg.get(sCode);
  }

/**
 * Sends an empty ShipNode filter, so one miss caches every returned ship node element under its
 * ShipNode code. A node absent from the list is looked up again on each call.
 */
public static Element getShipNodeDescriptionAndType(SCUIContext context, String shipNode) {
    ISFSimpleCache<String, Element> shipNodeMap = getShipNodeMap();
    if (shipNodeMap.containsKey(shipNode)) {
      return shipNodeMap.get(shipNode);
    }
    Element eInput = SCXmlUtil.createDocument("ShipNode").getDocumentElement();
    Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getShipNodeList", eInput, context);
    for (Element eShipNode : SCXmlUtil.getChildrenList(eOutput)) {
      shipNodeMap.put(eShipNode.getAttribute("ShipNode"), eShipNode);
    }
    return shipNodeMap.get(shipNode);
}

  /**
   * Checks the root name of apiOutput in order: Shipments, Shipment, BarCode, Order and
   * OrderLineList. Only when none matches does it look at interestingElement, for OrderLine or
   * Shipment. It returns null when nothing matches, and apiOutput must be non-null.
   */
  public static String getOrganizationCode(Element apiInput, Element apiOutput, Element interestingElement) {
    if (apiOutput.getNodeName().equals("Shipments")) {
      // Reads EnterpriseCode from the first Shipment child of the Shipments list.
      return SCXmlUtil.getChildElement(apiOutput, "Shipment", true).getAttribute("EnterpriseCode");
    }
    else if (apiOutput.getNodeName().equals("Shipment")) {
      return apiOutput.getAttribute("EnterpriseCode");
    }
    else if (apiOutput.getNodeName().equals("BarCode")) {
      // Reads the enterprise code from the contextual info of the barcode translation, found by
      // XPath.
      return SCXmlUtil.getXpathAttribute(apiOutput, "//BarCode/Translations/Translation/ContextualInfo/@EnterpriseCode");
    }
    // order related
    else if (apiOutput.getNodeName().equals("Order")) {
      return apiOutput.getAttribute("EnterpriseCode");
    }
    else if (apiOutput.getNodeName().equals("OrderLineList") && !SCUtil.isVoid(SCXmlUtil.getChildElement(apiOutput, "Order"))
        && !SCUtil.isVoid(SCXmlUtil.getChildElement(apiOutput, "Order").getAttribute("EnterpriseCode"))) {
      // Reached only when the OrderLineList has an Order child with a non-void EnterpriseCode.
      // Otherwise the checks move on to interestingElement.
      return SCXmlUtil.getChildElement(apiOutput, "Order").getAttribute("EnterpriseCode");
    }
    // interestingElement
    else if (interestingElement.getNodeName().equals("OrderLine")) {
      // Reads EnterpriseCode from the Order child of the line.
      return SCXmlUtil.getChildElement(interestingElement, "Order", true).getAttribute("EnterpriseCode");
    }
    else if (interestingElement.getNodeName().equals("Shipment")) {
      return interestingElement.getAttribute("EnterpriseCode");
    }
    return null;
  }

/**
 * Key has the form UomType_Uom, for example WEIGHT_LBS. A miss queries by the type and UOM that
 * are not void, and every returned row is cached under its own type and code.
 */
public static String getUomDescription(SCUIContext context, String sUnitOfMeasure, String sUomType) {
    ISFSimpleCache<String, String> map = getUnitOfMeasureMap();
    if (!map.containsKey(sUomType + "_" + sUnitOfMeasure)) {
      Element eInput = SCXmlUtil.createDocument("Uom").getDocumentElement();
      if (!SCUtil.isVoid(sUomType)) {
        eInput.setAttribute("UomType", sUomType);
      }
      if (!SCUtil.isVoid(sUnitOfMeasure)) {
        eInput.setAttribute("Uom", sUnitOfMeasure);
      }
      Element eOutput = (Element) SCUIMashupHelper.invokeMashup("isf.dataprovider.getUOMList", eInput, context);
      for (Element eOrg : SCXmlUtil.getChildrenList(eOutput)) {
        map.put(eOrg.getAttribute("UomType") + "_" + eOrg.getAttribute("Uom"), eOrg.getAttribute("UomDescription"));
      }
    }
    return map.get(sUomType + "_" + sUnitOfMeasure);
  }

  private static ISFSimpleCache<String, Element> getServiceSlotGroupMap() {
    if (serviceSlotGroupMap == null) {
      serviceSlotGroupMap = new ISFSimpleCache<String, Element>(2000);
    }
    return serviceSlotGroupMap;
  }

  /**
   * For a void key, caches null without calling the mashup. Otherwise it caches the matching slot
   * data, or null when none matches. Either way the key becomes present, so later lookups skip the
   * mashup.
   */
  private static void populateServiceSlotGroup(ISFSimpleCache<String, Element> map, SCUIContext context, String parentSlotKey) {
    Element parentSlotData = null;
    if (!SCUIUtils.isVoid(parentSlotKey)) {

      // built through the DOM so the slot key is escaped as an attribute value
      Element eServiceSlotGroup = SCXmlUtil.createDocument("ServiceSlotGroup").getDocumentElement();
      Element eServiceSlotList = SCXmlUtil.createChild(eServiceSlotGroup, "ServiceSlotList");
      Element eServiceSlot = SCXmlUtil.createChild(eServiceSlotList, "ServiceSlot");
      eServiceSlot.setAttribute("ServiceSlotKey", parentSlotKey);
      Element eServiceSlotDetails = (Element) SCUIMashupHelper.invokeMashup("store.getSlotGroupData", eServiceSlotGroup, context);

      parentSlotData = getParentSlotData(eServiceSlotDetails, parentSlotKey);
    }

    map.put(parentSlotKey, parentSlotData);
  }

  /**
   * Returns the cached entry when present, which may be null, and otherwise populates once and
   * reads it back.
   */
  public static Element getParentSlotDescription(SCUIContext context, String parentSlotKey) {

    ISFSimpleCache<String, Element> map = getServiceSlotGroupMap();
    if (map != null && map.containsKey(parentSlotKey)) {
      return map.get(parentSlotKey);
    }

    populateServiceSlotGroup(map, context, parentSlotKey);

    return map.get(parentSlotKey);
  }

  /**
   * Walks ServiceSlotGroup, then ServiceSlotList, then ServiceSlot under the mashup output. It
   * returns null when the output is void or no slot has the key.
   */
  private static Element getParentSlotData(Element eServiceSlotDetails, String parentSlotKey) {

    Element parentSlotData = null;

    if (!SCUIUtils.isVoid(eServiceSlotDetails)) {

      Element serviceSlotGroup = SCXmlUtil.getChildElement(eServiceSlotDetails, "ServiceSlotGroup");
      Element serviceSlotList = SCXmlUtil.getChildElement(serviceSlotGroup, "ServiceSlotList");
      for (Element eSlot : SCXmlUtil.getChildrenList(serviceSlotList)) {
        if (eSlot.getAttribute("ServiceSlotKey").equals(parentSlotKey)) {
          // If several slots match, the last one wins. cloneNode(false) copies the element and its
          // attributes without its children and detaches the copy from the mashup output.
          parentSlotData = (Element) eSlot.cloneNode(false);
        }
      }
    }

    return parentSlotData;
  }

}
