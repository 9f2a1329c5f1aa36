/*
 * Holds one audit entry: the audited collection's name, the user context, a timestamp, a data
 * payload and a deleted flag. AuditDbService.saveAuditDocument turns it into JSON with Jackson and
 * stores it in the audit_ prefixed collection.
 */
package com.syvitra.commons.audit.bean;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syvitra.commons.context.UserContext;

/**
 * Null fields, such as an unset deleted flag, are left out of that JSON, but timeStamp is a
 * primitive and is always written, as 0 if never set.
 */
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class AuditBean {

	private String collectionName;

	private UserContext userContext;

	private long timeStamp;

	private Data data;

	private Boolean deleted;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setUserContext(UserContext userContext) {
		this.userContext = userContext;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public UserContext getUserContext() {
		return userContext;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	

}
