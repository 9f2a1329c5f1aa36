package com.syvitra.commons.audit.constant;

/**
 * For example, collection "orders" is audited into "audit_orders".
 */
public class AuditConstant {

	/** 
	 * This will just prefix the collection name with audit_
	 */
	public static final String AUDIT_COLLECTION_PREFIX="audit_";
}
