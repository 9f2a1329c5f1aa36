package com.syvitra.commons.context;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * The current user, set by the application into ThreadLocalContext. AuditUtil copies it into every
 * audit entry without its MongoTemplate, and null fields are left out of the stored JSON.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class UserContext {

	private Long memId;

	private String firstName;

	private String lastName;

	private String userName;

	private Long cobrandId;

	/**
	 * The caller's own template for reading the audited documents; null means the audit template.
	 */
	private MongoTemplate mongoTemplate;

	public Long getMemId() {
		return memId;
	}

	public void setMemId(Long memId) {
		this.memId = memId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getCobrandId() {
		return cobrandId;
	}

	public void setCobrandId(Long cobrandId) {
		this.cobrandId = cobrandId;
	}

	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

}
