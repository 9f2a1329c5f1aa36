/*
 * Carries the state of one audited call through the advice. The bean returned by
 * readInterfaceValues supplies the collection name, key names and argument index. The advice then
 * sets the argument bean, and findDocumentById writes the fetched JSON and the deleted flag.
 */
package com.syvitra.commons.audit.bean;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProcessingBean {

	/**
	 * The call argument at methodParamSequenceNumber; when no stored document is found after the
	 * call, it is turned into JSON with Gson and used as the new state.
	 */
	private Object documentBean;

	private String collectionName;

	private List<String> primaryKeyList;

	private boolean isDocumentDeleted;
	/**
	 * Primary key name/value pairs used as the search condition
	 */
	private Map<String,Object> primaryKeyValuePairMap;

	/**
	 * Zero-based index into the join point's arguments.
	 */
	private int methodParamSequenceNumber;

	/**
	 * JSON of the latest lookup, so the second lookup overwrites the first; null when zero or
	 * several documents matched.
	 */
	private String document;

	/**
	 * When true before the call, both lookups are skipped and the keys are read again after the
	 * target method ran.
	 */
	private boolean isNullPrimaryKey;

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public boolean isNullPrimaryKey() {
		return isNullPrimaryKey;
	}

	public void setNullPrimaryKey(boolean isNullPrimaryKey) {
		this.isNullPrimaryKey = isNullPrimaryKey;
	}

	public int getMethodParamSequenceNumber() {
		return methodParamSequenceNumber;
	}

	public void setMethodParamSequenceNumber(int methodParamSequenceNumber) {
		this.methodParamSequenceNumber = methodParamSequenceNumber;
	}

	public Object getDocumentBean() {
		return documentBean;
	}

	public void setDocumentBean(Object documentBean) {
		this.documentBean = documentBean;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public List<String> getPrimaryKeyList() {
		return primaryKeyList;
	}

	public void setPrimaryKeyList(List<String> primaryKeyList) {
		this.primaryKeyList = primaryKeyList;
	}

	public boolean isDocumentDeleted() {
		return isDocumentDeleted;
	}

	public void setDocumentDeleted(boolean isDocumentDeleted) {
		this.isDocumentDeleted = isDocumentDeleted;
	}

	public Map<String, Object> getPrimaryKeyValuePairMap() {
		return primaryKeyValuePairMap;
	}

	public void setPrimaryKeyValuePairMap(Map<String, Object> primaryKeyValuePairMap) {
		this.primaryKeyValuePairMap = primaryKeyValuePairMap;
	}

	

}
