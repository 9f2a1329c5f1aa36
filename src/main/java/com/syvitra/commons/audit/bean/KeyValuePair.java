package com.syvitra.commons.audit.bean;

import java.util.List;

/**
 * One node of a parsed document: a key with either a scalar value, array elements or nested
 * children.
 */
public class KeyValuePair {

	private String key;

	private Object value;

	private List<KeyValuePair> children;

	private List<Object> arrayList;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public List<KeyValuePair> getChildren() {
		return children;
	}

	public void setChildren(List<KeyValuePair> children) {
		this.children = children;
	}

	public List<Object> getArrayList() {
		return arrayList;
	}

	public void setArrayList(List<Object> arrayList) {
		this.arrayList = arrayList;
	}

}
