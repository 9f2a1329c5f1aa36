package com.syvitra.commons.audit.util;

import com.google.gson.Gson;
import com.syvitra.commons.audit.bean.AuditBean;
import com.syvitra.commons.audit.bean.Data;
import com.syvitra.commons.audit.bean.Field;
import com.syvitra.commons.audit.bean.KeyValuePair;
import com.syvitra.commons.audit.bean.PrimaryKey;
import com.syvitra.commons.audit.constant.AuditConstant;
import com.syvitra.commons.audit.exception.AuditException;
import com.syvitra.commons.context.ThreadLocalContext;
import com.syvitra.commons.context.UserContext;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 
 * Utility class for the Auditing services
 *
 */
@Component
public class AuditUtil {

	private static Logger logger = LoggerFactory.getLogger(AuditUtil.class);

	/**
	 * Per-thread state: getDiffResult clears and refills it, and buildAuditDocument reads it
	 * later. The two calls must run in that order on the same thread, with no other diff in
	 * between.
	 */
	private ThreadLocal<Map<String, Object>> auditDiffMap = ThreadLocal.withInitial(HashMap::new);

	/**
	 * This method is the entry point where we compute the changes between the
	 * existing document and updated document as json
	 * 
	 * @param updateDoc
	 * @param existingDoc
	 * @return String
	 */
	public String getDiffResult(String updateDoc, String existingDoc) {
		logger.debug("Util class , creating auditDiff document");
		auditDiffMap.get().clear();
		try {
			parseAndDiffJsons(updateDoc, existingDoc);
		} catch (Exception e) {
			// Any parse or diff failure, including a document whose root is not a JSON object, is
			// rethrown as AuditException carrying the full stack trace text.
			throw new AuditException("Failed at audit end , need to verify " + ExceptionUtils.getFullStackTrace(e));
		}

		logger.debug("Returning after finding document diff, -> " + auditDiffMap.get());
		// Returns null when nothing differs. Otherwise it returns a JSON array of the Field values
		// in HashMap order, not document order.
		return auditDiffMap.get().isEmpty() ? null : new Gson().toJson(auditDiffMap.get().values());
	}

	/**
	 * This method is intended to parse the json strings and compute their diff
	 * 
	 * @param updateDoc
	 * @param existingDoc
	 * @throws Exception
	 */
	private void parseAndDiffJsons(String updateDoc, String existingDoc) throws Exception {
		JSONObject updateObj = null;
		KeyValuePair updateRootNode = null;
		JSONObject existingObj = null;
		KeyValuePair existingRootNode = null;
		JSONParser parser = new JSONParser();
		// A null or empty document leaves its root null, which buildAuditDiffObject treats as
		// having no entries.
		if (!StringUtils.isEmpty(updateDoc)) {
			updateObj = (JSONObject) parser.parse(updateDoc);
			updateRootNode = buildJsonObject(updateRootNode, updateDoc);
			convertJsonToObj(updateObj, updateRootNode.getChildren());
		}

		if (!StringUtils.isEmpty(existingDoc)) {
			existingObj = (JSONObject) parser.parse(existingDoc);
			existingRootNode = buildJsonObject(existingRootNode, existingDoc);
			convertJsonToObj(existingObj, existingRootNode.getChildren());
		}

		// findDifference prunes matching entries from both trees in place. Afterwards
		// buildAuditDiffObject only sees keys that were changed, added or removed.
		if(!StringUtils.isEmpty(existingDoc) && !StringUtils.isEmpty(updateDoc)){
			findDifference(updateRootNode, existingRootNode);
		}

		buildAuditDiffObject(updateRootNode, existingRootNode, auditDiffMap.get());

	}

	/**
	 * Builds an empty root node for the provided document
	 * 
	 * @param root
	 * @param doc
	 * @return
	 * @throws ParseException
	 */
	private KeyValuePair buildJsonObject(KeyValuePair root, String doc) throws ParseException {
		// The root argument is ignored; a fresh root with empty child and array lists is always
		// returned.
		root = new KeyValuePair();
		// The node lists are CopyOnWriteArrayList because findDifference removes entries from them
		// while iterating. Their iterators walk a snapshot, so a removal never throws
		// ConcurrentModificationException and the loop still visits every original entry.
		List<KeyValuePair> children = new CopyOnWriteArrayList<>();
		root.setChildren(children);
		List<Object> arrayList = new CopyOnWriteArrayList<>();
		root.setArrayList(arrayList);
		return root;
	}

	/**
	 * This method is a highlight for the procuring actual differences between
	 * update, existing documents
	 * 
	 */
	private void buildAuditDiffObject(KeyValuePair updateDoc, KeyValuePair existingDoc, Map<String, Object> diffMap)
			throws JSONException {
 
		Field dataFieldsBean = null;
		if ((updateDoc == null || updateDoc.getChildren() == null || updateDoc.getChildren().size() == 0) && (existingDoc == null || existingDoc.getChildren() == null || existingDoc.getChildren().size() == 0)) {
			logger.debug("No diff encountered, exiting");
			return;
		}

		if(updateDoc != null){
			List<KeyValuePair> updateDocList = updateDoc.getChildren();

			if(existingDoc == null || existingDoc.getChildren() == null || existingDoc.getChildren().size() == 0){	
				logger.debug("Existing document is empty, adding all entries to Audit json");
				for(KeyValuePair keyValue :  updateDoc.getChildren()){
					JSONObject innerObj = new JSONObject();
					// The Field holds innerObj by reference, so filling it afterwards through
					// addChildren still shows in the Field's new value.
					dataFieldsBean = createAuditField(keyValue.getKey(), null, innerObj);
					addChildren(keyValue, null, innerObj, null);
					diffMap.put(keyValue.getKey(), dataFieldsBean);
				}

				// With no existing entries, every update entry is an addition, and
				// addRemainingOldEntries would have nothing to add.
				return;
			}


			List<KeyValuePair> existingDocList = existingDoc.getChildren();

			for (KeyValuePair pair1 : updateDocList) {
				boolean isFoundOuter = false;
				for (KeyValuePair pair2 : existingDocList) {
					if (pair1.getKey().equals(pair2.getKey())) {
						isFoundOuter = true;
						// Node kinds are tried in the order value, array, children;
						// convertJsonToObj fills only one of them per node.
						if (pair1.getValue() != null) {
							JSONObject updateDocObject = new JSONObject();
							// Each side is wrapped as {key: value}, so "name" changing from "a" to
							// "b" is stored as old {"name":"a"} and new {"name":"b"}.
							updateDocObject.put(pair1.getKey(), pair1.getValue());
							if (pair2.getValue() != null) {
								JSONObject existingDocObject = new JSONObject();
								existingDocObject.put(pair1.getKey(), pair2.getValue());
								dataFieldsBean = createAuditField(pair1.getKey(), existingDocObject, updateDocObject);
							} else {
								dataFieldsBean = createAuditField(pair1.getKey(), null, updateDocObject);
							}
							diffMap.put(pair1.getKey(), dataFieldsBean);
						} else if (pair1.getArrayList() != null && pair1.getArrayList().size() > 0) {
							JSONObject updateDocObject = new JSONObject();
							updateDocObject.put(pair1.getKey(), pair1.getArrayList());
							if (pair2.getArrayList() != null && pair2.getArrayList().size() > 0) {
								JSONObject existingDocObject = new JSONObject();
								existingDocObject.put(pair1.getKey(), pair2.getArrayList());
								dataFieldsBean = createAuditField(pair1.getKey(), existingDocObject, updateDocObject);
							} else {
								dataFieldsBean = createAuditField(pair1.getKey(), null, updateDocObject);
							}
							diffMap.put(pair1.getKey(), dataFieldsBean);
						} else if (pair1.getChildren() != null && pair1.getChildren().size() > 0) {
							JSONObject innerObj = new JSONObject();
							JSONObject updateDocObject = new JSONObject();
							updateDocObject.put(pair1.getKey(), innerObj);
							if (pair2.getChildren() != null && pair2.getChildren().size() > 0) {
								JSONObject existingDocObject = new JSONObject();
								// existingDocObject is attached to the Field first and filled
								// below. Child keys present only on the update side get no old
								// counterpart.
								dataFieldsBean = createAuditField(pair1.getKey(), existingDocObject, updateDocObject);

								JSONObject innerObj1 = new JSONObject();
								existingDocObject.put(pair1.getKey(), innerObj1);

								for (KeyValuePair keyValue : pair1.getChildren()) {
									boolean isFound = false;
									for (KeyValuePair keyValueComp : pair2.getChildren()) {
										if (keyValue.getKey().equals(keyValueComp.getKey())) {

											isFound = true;
											addChildren(keyValue, keyValueComp, innerObj, innerObj1);
										}
									}
									if (!isFound) {
										addChildren(keyValue, null, innerObj, null);
									}
								}
							} else {
								dataFieldsBean = createAuditField(pair1.getKey(), null, updateDocObject);
								for (KeyValuePair keyValue : pair1.getChildren()) {
									addChildren(keyValue, null, innerObj, null);
								}
							}
							diffMap.put(pair1.getKey(), dataFieldsBean);
						}
						break;
					}
				}
				if (!isFoundOuter) {
					JSONObject updateDocObject = new JSONObject();
					dataFieldsBean = createAuditField(pair1.getKey(), null, updateDocObject);
					if (pair1.getValue() != null) {
						updateDocObject.put(pair1.getKey(), pair1.getValue());
					} else if (pair1.getArrayList() != null && pair1.getArrayList().size() > 0) {
						updateDocObject.put(pair1.getKey(), pair1.getArrayList());
					} else if (pair1.getChildren() != null && pair1.getChildren().size() > 0) {
						JSONObject innerObj = new JSONObject();
						updateDocObject.put(pair1.getKey(), innerObj);
						for (KeyValuePair keyVal : pair1.getChildren()) {
							addChildren(keyVal, null, innerObj, null);
						}
					}
					diffMap.put(pair1.getKey(), dataFieldsBean);
				}
			}

		}
		// Entries still left in the existing tree are differences. Keys not yet in the map become
		// removals with only an old value. Keys already recorded get their old value replaced by
		// this whole remaining subtree.
		addRemainingOldEntries(existingDoc);

	}

	/**
	 * This method will be used to add additional nodes from primary document
	 * 
	 * @param root
	 */
	private void addRemainingOldEntries(KeyValuePair root) {
		
		Field dataFieldsBean = null;
		
		if(root == null || root.getChildren() == null || root.getChildren().size() <= 0){
			return;
		}
		
		for (KeyValuePair pair : root.getChildren()) {
			JSONObject jsonObject = new JSONObject();
			if (!auditDiffMap.get().containsKey(pair.getKey())) {
				boolean add = addEntry(pair, jsonObject);
				if (add) {
					dataFieldsBean = createAuditField(pair.getKey(), jsonObject, null);
					auditDiffMap.get().put(pair.getKey(), dataFieldsBean);
				}
			} else {
				dataFieldsBean = (Field) auditDiffMap.get().get(pair.getKey());
				boolean add = addEntry(pair, jsonObject);
				if (add) {
					dataFieldsBean.setOldValue(jsonObject);
					auditDiffMap.get().put(pair.getKey(), dataFieldsBean);
				}
			}
		}
	}

	/**
	 * This method will be used to add entries into JSONNode , for docs which has
	 * greater doc
	 *
	 * @param pair
	 * @param jsonObject
	 */
	private boolean addEntry(KeyValuePair pair, JSONObject jsonObject) {
		// Returns true when anything was written. For an object node, that is as soon as it has
		// one child, whatever the child holds.
		boolean requiredToAdd = false;
		if (pair.getValue() != null) {
			jsonObject.put(pair.getKey(), pair.getValue());
			requiredToAdd = true;
		} else if (pair.getArrayList() != null && pair.getArrayList().size() > 0) {
			jsonObject.put(pair.getKey(), pair.getArrayList());
			requiredToAdd = true;
		} else if (pair.getChildren() != null && pair.getChildren().size() > 0) {
			JSONObject innerObj = new JSONObject();
			jsonObject.put(pair.getKey(), innerObj);
			for (KeyValuePair keyValue : pair.getChildren()) {
				requiredToAdd = true;
				addEntry(keyValue, innerObj);
			}
		}
		return requiredToAdd;
	}

	/**
	 * 
	 * This method will be used to import the children elements of the json doc
	 * 
	 * @param pair1
	 * @param pair2
	 * @param updateObject
	 * @param existingObject
	 * @throws JSONException
	 */
	void addChildren(KeyValuePair pair1, KeyValuePair pair2, JSONObject updateObject, JSONObject existingObject)
			throws JSONException {
		// existingObject is written only when pair2 holds a value of the same kind. Callers
		// passing a non-null pair2 must therefore also pass a non-null existingObject.
		if (pair1.getValue() != null) {
			updateObject.put(pair1.getKey(), pair1.getValue());
			if (pair2 != null && pair2.getValue() != null) {
				existingObject.put(pair1.getKey(), pair2.getValue());
			}
		} else if (pair1.getArrayList() != null && pair1.getArrayList().size() > 0) {
			updateObject.put(pair1.getKey(), pair1.getArrayList());
			if (pair2 != null && pair2.getArrayList() != null && pair2.getArrayList().size() > 0) {
				existingObject.put(pair2.getKey(), pair2.getArrayList());
			}
		} else if (pair1.getChildren() != null && pair1.getChildren().size() > 0) {
			JSONObject innerObj = new JSONObject();
			updateObject.put(pair1.getKey(), innerObj);
			JSONObject innerObj1 = null;
			if (pair2 != null) {
				if (pair2.getChildren() != null && pair2.getChildren().size() > 0) {
					for (KeyValuePair keyValue : pair1.getChildren()) {
						boolean foundCheck = false;
						for (KeyValuePair keyValueComp : pair2.getChildren()) {
							if (keyValue.getKey().equals(keyValueComp.getKey())) {
								innerObj1 = new JSONObject();
								existingObject.put(pair1.getKey(), innerObj1);
								addChildren(keyValue, keyValueComp, innerObj, innerObj1);
								foundCheck = true;
							}
						}
						if (!foundCheck) {
							addChildren(keyValue, null, innerObj, null);
						}
					}
				} else {
					for (KeyValuePair keyValue : pair1.getChildren()) {
						addChildren(keyValue, null, innerObj, null);
					}
				}
			} else {
				for (KeyValuePair keyValue : pair1.getChildren()) {
					addChildren(keyValue, null, innerObj, null);
				}
			}

		}
	}

	/**
	 * This method is used to convert the json doc to the custom java object for
	 * further processing
	 *
	 * @param obj
	 * @param childList
	 * @throws Exception
	 */

	private void convertJsonToObj(JSONObject obj, List<KeyValuePair> childList) throws Exception {
		String key;
		Set<?> keys = obj.keySet();
		KeyValuePair keyValuePair;
		for (Object keyObject : keys) {
			keyValuePair = new KeyValuePair();
			List<KeyValuePair> childrenList = new CopyOnWriteArrayList<>();
			List<Object> arrayList = new CopyOnWriteArrayList<>();
			keyValuePair.setArrayList(arrayList);
			keyValuePair.setChildren(childrenList);
			key = (String) keyObject;
			keyValuePair.setKey(key);
			Object object = obj.get(key);

			// Each node gets exactly one of nested children, array elements or a scalar value. The
			// other two stay empty lists or unset.
			if (object instanceof JSONObject) {
				convertJsonToObj((JSONObject) object, childrenList);
			} else if (object instanceof JSONArray) {
				readJsonArrayObj((JSONArray) object, arrayList);
			} else {
				setPrimitiveData(object, keyValuePair);
			}
			childList.add(keyValuePair);
		}
	}

	/**
	 * This method is used to store the primitive data into the objects
	 * (String,long,boolean types)
	 *
	 * @param object
	 * @param keyValuePair
	 * @throws Exception
	 */
	private void setPrimitiveData(Object object, KeyValuePair keyValuePair) throws Exception {
		keyValuePair.setValue(object);
	}

	/**
	 * This method is read the jsonArray and populate the object to the arrayList
	 * (Array List is used for the comparison between the Objects at the end)
	 *
	 * @param obj
	 * @param arrayList
	 * @throws Exception
	 */
	private void readJsonArrayObj(JSONArray obj, List<Object> arrayList) throws Exception {
		for (int i = 0; i < obj.length(); i++) {
			arrayList.add(obj.get(i));
		}
	}

	/**
	 * This method is intended to compare the elements among two documents and
	 * remove the matching nodes from both, leaving only the differences.
	 * 
	 * @param updateNode,
	 *            existingNode
	 */
	private void findDifference(KeyValuePair updateNode, KeyValuePair existingNode) throws Exception {
		KeyValuePair value1;
		KeyValuePair value2;
		boolean isMisMatch;
		ListIterator<KeyValuePair> innerIterator;
		boolean doMatch;
		ListIterator<KeyValuePair> listIterator;

		if (updateNode == null && existingNode == null) {
				throw new AuditException("Cannot find diff of null objects, both objects are null");
		}

		if (updateNode.getChildren() == null) {
			logger.debug("Did not find any update data");
			return;
		}

		if (existingNode == null) {
			return;
		}

		if (existingNode.getChildren() == null || existingNode.getChildren().size() == 0) {
			logger.debug("Compare data is null, adding all update document data to audit DB");
			return;
		}

		List<KeyValuePair> childList1 = updateNode.getChildren();

		for (listIterator = childList1.listIterator(); listIterator.hasNext();) {
			value1 = listIterator.next();
			for (innerIterator = existingNode.getChildren().listIterator(); innerIterator.hasNext();) {
				value2 = innerIterator.next();
				// Keys within one JSON object are unique, so the inner loop breaks after the first
				// key match.
				if (value1.getKey().equals(value2.getKey())) {
					if (value1.getChildren() != null && value1.getChildren().size() > 0) {
						findDifference(value1, value2);
						// A nested object is dropped from both trees only once every one of its
						// children matched and was removed on both sides. Any leftover child keeps
						// the parent as a difference.
						if (value1.getChildren().size() == 0 && value2.getChildren().size() == 0) {
							updateNode.getChildren().remove(value1);
							existingNode.getChildren().remove(value2);
						}
						break;

					} else if (value2.getChildren() != null && value2.getChildren().size() > 0) {
						findDifference(value1, value2);
						if (value1.getChildren().size() == 0 && value2.getChildren().size() == 0) {
							updateNode.getChildren().remove(value1);
							existingNode.getChildren().remove(value2);
						}
						break;
					} else if (value1.getArrayList() != null && value2.getArrayList().size() > 0) {
						doMatch = doArrayElementsMatch(value1.getArrayList(), value2.getArrayList());
						if (doMatch) {
							updateNode.getChildren().remove(value1);
							existingNode.getChildren().remove(value2);
						}
						break;
					} else {
						isMisMatch = isMismatch(value1.getValue(), value2.getValue());
						if (!isMisMatch) {
							updateNode.getChildren().remove(value1);
							existingNode.getChildren().remove(value2);
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * This method will be used to check if attributes objects are matching with
	 * each other. This will be used for the Map and Object comparison
	 * 
	 * @param object,
	 *            object2
	 * @return boolean
	 */
	private boolean isMismatch(Object object, Object object2) {
		boolean mismatch = false;
		if (object == null && object2 == null)
			return mismatch;
		else if (((object == null) && (object2 != null)) || ((object2 == null) && (object != null)))
			mismatch = true;
		else if (!object.toString().equals(object2.toString())) {
			mismatch = true;
		}
		return mismatch;
	}

	/**
	 * This method will be used to check the items in the arrayList
	 * 
	 * @param list,
	 *            list2
	 * @return boolean
	 */
	private boolean doArrayElementsMatch(List<Object> list, List<Object> list2) {
		boolean doMatch = false;
		Object jsonObj1;
		Object jsonObj2;
		JSONObject json1;
		JSONObject json2;
		// Lists differ when either is empty or their sizes differ. Otherwise they count as
		// matching if any key of any pair of object elements holds equal values. Elements that are
		// not JSON objects never set a match, and any exception, such as a null value on the first
		// side, gives false.
		if (list.size() == 0 || list2.size() == 0) {
			return doMatch;
		}

		if (list.size() == list2.size()) {

			for (Object obj : list) {

				for (Object obj1 : list2) {
					if (obj instanceof JSONObject && obj1 instanceof JSONObject) {
						json1 = (JSONObject) obj;
						json2 = (JSONObject) obj1;
						Set<?> keys = json1.keySet();
						for (Object keyObject : keys) {
							String key = (String) keyObject;
							try {
								jsonObj1 = json1.get(key);
								jsonObj2 = json2.get(key);

								if (jsonObj1.equals(jsonObj2)) {
									doMatch = true;
								}
							} catch (Exception e) {
								doMatch = false;
								return false;
							}

						}
					}

				}
			}
		}
		return doMatch;

	}

	/**
	 * This method will be used to create the Object for DB storing
	 * 
	 * @param key,
	 *            oldValue, newValue
	 * @return Field object
	 */
	private Field createAuditField(String key, Object oldValue, Object newValue) {
		Field dataFieldsBean;

		// A blank key yields null instead of a Field, and callers store that null as is. Null old
		// or new values are left unset on the Field.
		if (!StringUtils.isBlank(key)) {
			dataFieldsBean = new Field();
			dataFieldsBean.setFieldName(key);
			if (oldValue != null) {
				dataFieldsBean.setOldValue(oldValue);
			}
			if (newValue != null) {
				dataFieldsBean.setNewValue(newValue);
			}
		} else {
			logger.error("key Cannot be null , returning null " + key);
			return null;
		}
		return dataFieldsBean;
	}

	/**
	 * This method is the main method which will be handling the creation of the
	 * audit collectionName , concatenation of the underscore , setting the deleted
	 * flag and timestamp
	 *
	 * @param collectionName
	 * @param isDeleted
	 * @param primaryKeyValue
	 * @throws Exception
	 */
	public AuditBean buildAuditDocument(String collectionName, boolean isDeleted, Map<String, Object> primaryKeyValue) throws Exception {

		Instant instant = Instant.now();
		// Whole seconds since the epoch; an Instant 1.9 seconds after the epoch stores 1.
		long timeInSecondsEpoch = instant.getEpochSecond();
		// For example, collection "users" is audited into "audit_users".
		String auditCollectionName = AuditConstant.AUDIT_COLLECTION_PREFIX + collectionName;
		
		AuditBean auditBean = new AuditBean();
		// Runs first, so a missing user context or user name aborts before any other part of the
		// bean is built.
		getUserContextInfo(auditBean);
		auditBean.setCollectionName(auditCollectionName);
		auditBean.setDeleted(isDeleted);
		auditBean.setTimeStamp(timeInSecondsEpoch);
		Data auditDataBean = new Data();
		auditBean.setData(auditDataBean);
		setPrimaryKeys(auditDataBean, primaryKeyValue);
		// Reads the fields left by the last getDiffResult call on this thread.
		setDiffValues(auditDataBean);

		return auditBean;
	}

	/**
	 * This method will be used to add primary key and primary key value
	 *
	 * @param auditDataBean
	 * @param primaryKeyValues
	 */
	private void setPrimaryKeys(Data auditDataBean, Map<String, Object> primaryKeyValues) {
		Set<PrimaryKey> primaryKeySet = new HashSet<>();

		// A null map throws NullPointerException here; an empty map is rejected just below.
		primaryKeyValues.forEach((key,value)->{
			PrimaryKey primaryKeyBean = new PrimaryKey();
			primaryKeyBean.setPrimaryKey(key);
			primaryKeyBean.setPrimaryKeyValue(value);
			primaryKeySet.add(primaryKeyBean);
		});
		
		if(primaryKeySet.isEmpty()){
			throw new AuditException("Primary keys cannot be null, should contain atleast a one key value ");
		}
		
		auditDataBean.setPrimaryKeyId(primaryKeySet);
	}

	/**
	 * This method will be used to set the Diff values to the document
	 * 
	 * @param auditDataBean
	 * 
	 */
	private void setDiffValues(Data auditDataBean) {
		try {
			Set<Field> dataFieldBeanSet = new HashSet<>();
			logger.debug("Setting Fields Diff values ");
			logger.debug("Number of Diff fields -> " + auditDiffMap.get().size());
			auditDiffMap.get().values().forEach((fieldBean) -> {
				dataFieldBeanSet.add((Field) fieldBean);
			});
			auditDataBean.setFields(dataFieldBeanSet);
		} catch (Exception e) {
			logger.error(" Seems issue while creating Datafield Diff object from map , need to check");
			throw new AuditException(" Seems issue while creating Datafield Diff object from map , need to check");
		}
	}

	/**
	 * * This method will be used to get the user information from the ThreadLocal
	 * Context and set in auditBean object which is going to be persisted to the DB
	 *
	 * @param auditBean
	 */
	private void getUserContextInfo(AuditBean auditBean) {
		UserContext infoContext = ThreadLocalContext.getUserInfoContext();
		if (infoContext != null) {
			UserContext userContext = new UserContext();
			// Only the user name is required; the other copied fields may be null.
			if (infoContext.getUserName() != null) {
				userContext.setMemId(infoContext.getMemId());
				userContext.setFirstName(infoContext.getFirstName());
				userContext.setLastName(infoContext.getLastName());
				userContext.setUserName(infoContext.getUserName());
				userContext.setCobrandId(infoContext.getCobrandId());
				auditBean.setUserContext(userContext);
			} else {
				throw new AuditException("UserName cannot be null");
			}
		} else {
			throw new AuditException("User Context is not populated from target Method");
		}
	}

}
