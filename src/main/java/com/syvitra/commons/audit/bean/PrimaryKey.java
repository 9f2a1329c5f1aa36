/*
 * Pairs one primary key field name with its value; Jackson leaves out null members when it writes
 * this.
 */
package com.syvitra.commons.audit.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class PrimaryKey {
	private String primaryKey;
	/**
	 * Typed as Object so that a key value of any type can be held.
	 */
	private Object primaryKeyValue;

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

}
