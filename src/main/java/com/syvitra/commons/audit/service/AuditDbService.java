package com.syvitra.commons.audit.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;
import com.syvitra.commons.audit.bean.AuditBean;
import com.syvitra.commons.audit.bean.ProcessingBean;
import com.syvitra.commons.audit.constant.AuditConstant;
import com.syvitra.commons.audit.exception.AuditException;
import com.syvitra.commons.context.ThreadLocalContext;
import com.syvitra.commons.context.UserContext;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * Audited documents are read through the user's MongoTemplate when present. Audit entries are
 * always written through auditDataTemplate.
 */
@Service
public class AuditDbService {

	private static Logger logger = LoggerFactory.getLogger(AuditDbService.class);
	
    /**
     * The bean name is resolved from the auditDataMongoTemplate property.
     */
    @Autowired
	@Resource(name="${auditDataMongoTemplate}")
	MongoTemplate auditDataTemplate;
	
	
	/**
	 * Does a find by id on the collection passed on. The entire  document is converted into String
	 * for audit comparison
	 * 
	 * @param primaryKeyMap
	 *            : Map containing primary key value pair for building query
	 * @param collectionName
	 *            : Name of the collection
	 * @return the processing bean, with the JSON string of the document
	 *         containing the primary key set as document, else null.
	 * @throws Exception
	 */
	public ProcessingBean findDocumentById( Map<String,Object> primaryKeyMap, String collectionName,
			boolean fetchUpdatedDocument,ProcessingBean processingBean) throws Exception {
		logger.debug("Finding by id : " + primaryKeyMap );
		// The user context comes from the calling thread.
		UserContext context = ThreadLocalContext.getUserInfoContext();
		// Use the user's template if present, otherwise the audit template.
		MongoTemplate fetchTemplate = context.getMongoTemplate();
		if(fetchTemplate==null){
           logger.debug(" Database is same for fetch and save of Audit ");
           fetchTemplate = auditDataTemplate;
		}
		String document = null;
		// Fetch documents from DB
		DBCursor cursor = openConnectionAndFindDocument(fetchTemplate, primaryKeyMap, collectionName);
		// With several matches, the before-call lookup throws. The after-call lookup leaves
		// document null, so the aspect falls back to the argument bean.
		if (cursor.count() > 1) {
			logger.error("Query returned more than 1 result, returning to caller.");
			if (!fetchUpdatedDocument) {
				throw new AuditException("Too many documents returned for primary key");
			}
		} else if (cursor != null && cursor.count() != 0) {
			// Exactly one match: its JSON string form is used for the diff.
			DBObject dbObject = cursor.next();
			document = dbObject.toString();
		} else {
			logger.debug("Query did not return any data, seems a new entry.");
			// No match before the call means a new entry. No match after the call means the target
			// method removed it.
			if (fetchUpdatedDocument) {
				// Document is gone after the target method ran; mark as deleted
				processingBean.setDocumentDeleted(true);

			}
		}

		logger.debug("Returning after fetching document -> " + document);
		// Overwritten on every lookup, so a value from the before-call lookup never carries into
		// the after-call result.
		processingBean.setDocument(document);
		return processingBean;
	}

	private DBCursor openConnectionAndFindDocument(MongoTemplate fetchTemplate, Map<String,Object> primaryKeyMap,String collectionName) {

		DB db = fetchTemplate.getDb();
		DBCollection collection = db.getCollection(collectionName);
		BasicDBObject query = new BasicDBObject();

		// Every pair becomes an equality condition. For example, {a:1, b:"x"} matches only
		// documents with both a=1 and b="x".
		primaryKeyMap.forEach((key, value) -> {
			query.put(key, value);
		});

		logger.debug("Query search object " + query);
		return collection.find(query);
	}
	
	/**
	 * Inserts the audit document into the audit_ collection
	 * 
	 * @param auditBean
	 *            : Audit document to save
	 * @param collectionName
	 *            : Name of the audited collection
	 * 
	 */
	public void saveAuditDocument(AuditBean auditBean, String collectionName) {
		logger.debug("Saving audit document");
		String diffDocument = null;
		try {
			DB db = auditDataTemplate.getDb();
			// For example, collection "orders" is written to "audit_orders".
			DBCollection collection = db.getCollection(AuditConstant.AUDIT_COLLECTION_PREFIX + collectionName);
			ObjectMapper objectMapper = new ObjectMapper();
			// Serialized with Jackson so the NON_NULL rules apply, then parsed into a DBObject for
			// the driver.
			diffDocument = objectMapper.writeValueAsString(auditBean);
			DBObject dbObject = (DBObject) JSON.parse(diffDocument);
			// DBCollection.save inserts when the object has no _id and replaces the document with
			// that _id otherwise.
			collection.save(dbObject);
			logger.debug("Audited successfully:" + new Gson().toJson(diffDocument));
		} catch (Exception e) {
			// Any driver or serialization failure reaches the caller only as AuditException.
			throw new AuditException("Exception while saving the audit data: " + ExceptionUtils.getFullStackTrace(e));
		}

	}

}
