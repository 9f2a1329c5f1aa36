package com.syvitra.commons.audit.bean;

import java.util.Set;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The data part of an audit entry: the primary keys of the audited document and its changed fields.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Data {

	private Set<PrimaryKey> primaryKeyId;

	private Set<Field> fields;

	public Set<PrimaryKey> getPrimaryKeyId() {
		return primaryKeyId;
	}

	public void setPrimaryKeyId(Set<PrimaryKey> primaryKeyId) {
		this.primaryKeyId = primaryKeyId;
	}

	public Set<Field> getFields() {
		return fields;
	}

	public void setFields(Set<Field> fields) {
		this.fields = fields;
	}

}
