/*
 * Shared attribute names, state values, date patterns and a day-length constant for receiving
 * code.
 */
package com.ibm.isf.receiving.shipment.mashups;

public interface ISFReceivingConstants {
	
	/**
	 * A local date-time pattern with no zone. RECEIPT_DATE_TIME_PATTERN adds X, which parses an
	 * ISO 8601 zone offset such as Z or +05:30.
	 */
	public static final String DATE_TIME_FORMAT="yyyy-MM-dd'T'HH:mm:ss";
	
	public static final String RECEIPT_DATE_TIME_PATTERN="yyyy-MM-dd'T'HH:mm:ssX";
	
	/**
	 * From/To bounds plus a query-type key for the expected delivery date. The receipt-date and
	 * new-status-date groups below follow the same shape.
	 */
	public static final String FROM_EXPECTED_DELIVERY_DATE = "FromExpectedDeliveryDate";
	public static final String TO_EXPECTED_DELIVERY_DATE = "ToExpectedDeliveryDate";
	public static final String FROM_DATE = "FromDate";
	public static final String TO_DATE = "ToDate";
	public static final String EXPECTED_DELIVERY_DATE_QUERY_TYPE = "ExpectedDeliveryDateQryType";
	public static final String EXPECTED_DELIVERY_DATE = "ExpectedDeliveryDate";
	
	public static final String FROM_RECEIPT_DATE = "FromReceiptDate";
	public static final String TO_RECEIPT_DATE = "ToReceiptDate";
	public static final String RECEIPT_DATE = "ReceiptDate";
	public static final String RECEIPT_DATE_QUERY_TYPE = "ReceiptDateQryType";
	
	public static final String FROM_NEW_STATUS_DATE = "FromNewStatusDate";
	public static final String TO_NEW_STATUS_DATE = "ToNewStatusDate";
	public static final String NEW_STATUS_DATE_QUERY_TYPE = "NewStatusDateQryType";
	
	/**
	 * Comparison operator strings.
	 */
	public static final String QUERY_BETWEEN = "BETWEEN";
	public static final String QUERY_LESS_THAN = "LT";
	public static final String QUERY_GREATER_THAN = "GT";
	
	
	/**
	 * Attribute name for the shipment state, followed by the state strings it can hold.
	 */
	public static final String SHIPMENT_STATE_ATTRIBUTE_NAME = "ShipmentState";
	public static final String INCOMING_STATE = "INCOMING";
	public static final String INCOMING_TODAY_STATE = "INCOMING_TODAY";
	public static final String INCOMING_THIS_WEEK_STATE = "INCOMING_THIS_WEEK";
	public static final String INCOMING_DELAYED_STATE = "INCOMING_DELAYED";
	public static final String RECEIVED_STATE = "RECEIVED";
	public static final String RECEIVED_TODAY_STATE = "RECEIVED_TODAY";
	
	/**
	 * Day boundaries and the current time, each with a formatted key and, for the boundaries, a
	 * millisecond key.
	 */
	public static final String DAY_START_TIME = "DayStartTime";
	public static final String DAY_START_TIME_MILLI_SEC = "DayStartTimeInMilliSec";
	public static final String DAY_END_TIME = "DayEndTime";	
	public static final String DAY_END_TIME_MILLI_SEC = "DayEndTimeInMilliSec";
	public static final String CURRENT_TIME = "CurrentTime";
	
	
	public static final String SHIPMENT_NODE="Shipment";
	
	/**
	 * Container type values distinguishing cases from pallets.
	 */
	public static final String CASE_CONTAINER_TYPE="Case";
	public static final String PALLET_CONTAINER_TYPE="Pallet";
	
	/**
	 * 86,399,000 ms is 23 h 59 min 59 s, one second short of a full 86,400,000 ms day. Adding it
	 * to a day's start gives that day's last whole second.
	 */
	public static final long DAY_IN_MILLI_SEC=86399000;
	
	
}
