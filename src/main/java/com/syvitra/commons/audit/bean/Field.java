package com.syvitra.commons.audit.bean;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One changed field with its old and new value. An added field has no old value, a removed one no
 * new value.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Field {

	private String fieldName;

	private Object oldValue;

	private Object newValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

}
