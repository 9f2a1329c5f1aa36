package com.syvitra.commons.audit.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description : this annotation is used to get the entryBean, collectionName for auditing
 * 
 */
@Target(value={ElementType.METHOD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Audit {
	/**
	 * @Description : return the collection name for audit
	 * @return typestring
	 */
	public String collectionName();
	/**
	 * Primary key names used to look up the audited document.
	 * 
	 * @return
	 */
	public String[]  primaryKeyArray();
}
