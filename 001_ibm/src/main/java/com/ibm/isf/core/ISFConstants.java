/*
 * Holds shared string and number values that other classes can read instead of repeating literals:
 * session and request attribute keys, message bundle keys, resource identifiers, status and
 * document type codes, and property names plus path segments for two endpoint groups. There are no
 * methods and no mutable state; every field is public static final. Each String field is a
 * compile-time constant, so the compiler copies its value into any class that uses it. Changing a
 * value here takes effect there only once those classes are recompiled too.
 */
package com.ibm.isf.core;

public class ISFConstants {

	public static final String SESSION_CURRENT_ORGANIZATION = "CurrentOrganization";

	public static final String SESSION_CURRENT_USER = "CurrentUser";

	public static final String LOGIN_ENTERPRISE_CODE = "EnterpriseCode";

	public static final String LOGIN_APPLICATION_CONTEXT_CODE = "AppContextCode";

	/**
	 * A regular expression with its backslashes doubled for Java. As a full match it accepts a
	 * name with no dot before ".xml": "orders.xml" matches, while "a.b.xml" fails because the
	 * leading character class excludes dots and cannot consume the first one.
	 */
	public static final String MASHUP_CFG_FILE_PATTERN = "[^\\.]*\\.xml";

	public static final String LOGIN_AUTHORIZATION_FAIL_BUNDLE = "login_failed_authorization_error";

	public static final String RESOURCE_ID_APP = "ISFSYS00001";

	public static final String RESOURCE_ID_PACK_TO = "ISF000026";
	public static final String RESOURCE_ID_PACK_SO = "ISF000025";
	public static final String ISF_TRACE_COMPONENT = "ISF_TraceComponent";

	public static final String SHIPMENT_KEY = "ShipmentKey";

	public static final String ORDER_HEADER_KEY = "OrderHeaderKey";

	public static final String SCREEN_ID = "ScreenID";

	public static final String BACKROOM_PICK_ORDERS_RESOURCE_ID = "ISF000001";

	public static final String BACKROOM_SHIP_ORDERS_RESOURCE_ID = "ISF000002";

	public static final String SESSION_DOCUMENT_TYPE = "DocumentTypes";

	public static final String YCDCHANNEL_COMMON_CODE_STORE = "Store";

	public static final String PICK_DELIVERY_METHOD = "PICK";
	public static final String SHIP_DELIVERY_METHOD = "SHP";
	/**
	 * Declared as a boxed Integer rather than int, so it is not a compile-time constant and is
	 * read at run time; it unboxes automatically when compared with an int.
	 */
	public static final Integer HOLD_LOCATION_VALUE_MAX_LIMIT = 40;
	public static final String HOLD_LOCATION_INVALID_CHARACTER = ",";

	/**
	 * These dotted values begin with "1100", the same text as BATCH_OPEN and
	 * WSC_TRANS_PENDAPPROVAL, so compare them only as whole strings, never by prefix.
	 */
	public static final String READ_FOR_BACKROOM_PICK_STATUS = "1100.70.06.10";
	public static final String BACKROOM_PICK_IN_PROGRESS_STATUS = "1100.70.06.20";

	/**
	 * "1100" also appears in the next group, so a code only has a meaning together with the group
	 * it is checked against.
	 */
	public static final String BATCH_OPEN = "1100";
	public static final String BATCH_PICK_COMPLETE_NOT_STAGED = "2000";
	public static final String BATCH_PICK_AND_STAGING_COMPLETE = "3000";
	public static final String BATCH_CANCELLED = "9000";
	public static final String BATCH_DRAFTED = "1000";

	public static final String WSC_TRANS_PENDAPPROVAL = "1100";
	public static final String WSC_TRANS_SYSREJECTED = "1500";
	public static final String WSC_TRANS_REJECTED = "1300";
	public static final String WSC_TRANS_APPROVED = "1200";

	public static final String LOGIN_STORE_ID = "StoreId";
	public static final String LOGIN_STORE_LOCALE_CODE = "StoreLocaleCode";
	public static final String SESSION_CURRENT_STORE = "CurrentStore";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_FAIL_BUNDLE = "login_failed_shipnode_authorization_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_NOT_PRESENT_FAIL_BUNDLE = "login_failed_shipnode_not_present_authorization_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_OR_TEAM_CONFIGURATION_FAIL_BUNDLE = "login_failed_shipnode_or_team_configuration_error";
	public static final String LOGIN_AUTHORIZATION_SHIPNODE_INVALID_ADDRESS = "login_failed_shipnode_invalid_address";

	public static final String LOGIN_TYPE = "logintype";
	public static final String LOGIN_TYPE_MOBILE = "mobile";
	public static final String EMBEDDED_MODE = "embedded";
	public static final String CURRENT_SHIPNODE_NAME = "CurrentShipNodeName";
	public static final String CURRENT_SHIPNODE = "CurrentShipNode";
	public static final String CURRENT_LOCALE = "CurrentLocale";
	public static final String STORE_LOCALE = "StoreLocale";
	public static final String ORGANIZATION_XMLNAME = "Organization";
	public static final String PRIMARY_ENTERPRISE_CODE = "PrimaryEnterpriseKey";

	public static final String MASHUP_OUTPUT_STATUS = "MashupOutputStatus";
	public static final String MASHUP_OUTPUT_ERROR_STRING = "MashupOutputErrorString";
	public static final String MASHUP_OUTPUT_STRING = "MashupOutputString";
	
	public static final String APP_DEVICE_MODE = "WEB_STORE_APPLICATION_DEVICE_MODE";

	/**
	 * "mobile" here equals LOGIN_TYPE_MOBILE, but the two are separate fields, so changing one
	 * does not change the other.
	 */
	public static final String APP_DEVICE_MODE_MOBILE = "mobile";
	public static final String APP_DEVICE_MODE_DESKTOP = "desktop";
	
	public static final String LANDING_PAGE_REQUEST_PARAMETER_NAME = "landingpage";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OC = "customerservice";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OF = "orderfulfillment";
	public static final String LANDING_PAGE_REQUEST_PARAMETER_VAL_OFM = "orderfulfillmentmobile";
	
	public static final String INITIAL_LOGIN_PAGE_CONTEXT_PARAM_NAME = "isf-login-page-url-ends-with-param";
	
	/**
	 * These document type codes reappear as suffixes of the receipt transaction ids below. Those
	 * ids are written out as literals instead of being built from these fields, so changing a code
	 * here means changing the matching literal there.
	 */
	public static final String PURCHASE_ORDER_DOC_TYPE = "0005";
	public static final String TRANSFER_ORDER_DOC_TYPE = "0006";
	public static final String SALES_ORDER_DOC_TYPE = "0001";
	
	/**
	 * Each id is INCLUDE_IN_RECEIPT_BASE_TRANID, then a dot, then a document type code; for
	 * example, "INCLUDE_IN_RECEIPT" + "." + "0005" gives the value on this line.
	 */
	public static final String PO_INCLUDE_IN_RECEIPT_TRANID="INCLUDE_IN_RECEIPT.0005";
	public static final String TO_INCLUDE_IN_RECEIPT_TRANID="INCLUDE_IN_RECEIPT.0006";
	public static final String INCLUDE_IN_RECEIPT_BASE_TRANID="INCLUDE_IN_RECEIPT";
	
	public static final String  USER_CONTACT = "UserContact";
	public static final String  USER_CONTACT_EMAIL_ADDRESS="EmailID";
	
	public static final String SESSION_CURRENT_USER_IBMID = "CURRENT_USER_IBMID";
	
	/**
	 * SIM related constants
	 */
	public static final String SIM_END_POINT_PROP = "yfs.sim.endpointurl";
	/**
	 * Path segment and state names grouped with the endpoint property key declared just above.
	 */
	public static final String SIM_END_POINT_STORES = "stores";
	public static final String SIM_PICK_REQUESTS = "pick-requests";
	public static final String SIM_PICK_TASKS = "pick-tasks";
	public static final String SIM_PICK_REQUEST_COMPLETED = "COMPLETED" ;
	public static final String SIM_PUTAWAY_TASKS = "putaway-tasks";
	public static final String SIM_PUTAWAY_TASKS_NOT_STARTED = "NOT_STARTED";
	public static final String SIM_PUTAWAY_TASKS_IN_PROGRESS = "IN_PROGRESS";
	public static final String SIM_PUTAWAY_TASKS_PICKED = "PICKED";
	public static final String SIM_PUTAWAY_TASKS_COMPLETED = "COMPLETED";
	/**
	 * Evaluated at compile time to "NOT_STARTED,IN_PROGRESS,PICKED": every putaway state declared
	 * above except COMPLETED, joined with commas and no spaces.
	 */
	public static final String SIM_PUTAWAY_TASKS_PENDING = SIM_PUTAWAY_TASKS_NOT_STARTED + "," + SIM_PUTAWAY_TASKS_IN_PROGRESS + "," + SIM_PUTAWAY_TASKS_PICKED;
	
	/**
	 * IV related constants
	 */
	public static final String IV_END_POINT_PROP = "yfs.iv.endpointurl";
	/**
	 * Path segment names grouped with the endpoint property key declared just above.
	 */
	public static final String IV_END_POINT_RESERVATIONS="reservations";
	public static final String IV_END_POINT_SUPPLIES="supplies";
	public static final String IV_END_POINT_DEMANDS="demands";
	public static final String SIM_INVENTORY="inventory";
}
