package com.syvitra.commons.audit.aspect;

import com.google.gson.Gson;
import com.syvitra.commons.audit.bean.AuditBean;
import com.syvitra.commons.audit.bean.ProcessingBean;
import com.syvitra.commons.audit.exception.AuditException;
import com.syvitra.commons.audit.service.AuditDbService;
import com.syvitra.commons.audit.util.AuditAspectUtil;
import com.syvitra.commons.audit.util.AuditUtil;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Component;

/**
 * Around advice for methods annotated with Audit. It reads the stored document before and after
 * the call and saves an audit entry into the audit_ collection only when the two differ.
 */
@Component
@Aspect
@EnableAspectJAutoProxy
public class AuditAspect {

	private static final Logger logger = LoggerFactory.getLogger(AuditAspect.class);

	@Autowired
	private AuditDbService dbService;

	@Autowired
	private AuditAspectUtil aspectUtil;

	@Autowired
	private AuditUtil auditUtil;

	

	/**
	 * Advice Will get audit object based on annotation
	 * 
	 * @param joinPoint
	 * @throws Throwable
	 */

	@Around(value = "@annotation(com.syvitra.commons.audit.aspect.Audit)")
	public Object auditAdvice(ProceedingJoinPoint joinPoint) throws Throwable {
        long startTime = System.currentTimeMillis();
        if (logger.isDebugEnabled())
        logger.debug("Audit StartTime "+System.currentTimeMillis());
		String existingDocument = null;
		String updatedDocument = null;
		logger.info("Audit Aspect started");

		Gson gson = new Gson();

		// Capture the class name where this advice is working
		Class<? extends Object> classObj = joinPoint.getTarget().getClass();
		// Capture the method name where this advice is running
		String methodName = joinPoint.getSignature().getName();

		// This would get the ProcessingBean with necessary values for the
		// processing.
		ProcessingBean processingBean = aspectUtil.readInterfaceValues(classObj.getMethods(), methodName);

		/*
		 * Collection name and primary key list are required; without them
		 * auditing cannot be done, so fail.
		 */

		if (StringUtils.isEmpty(processingBean.getCollectionName()) || processingBean.getPrimaryKeyList().size()==0) {
			// This is thrown before proceed(), so a misconfigured annotation also stops the
			// audited business method from running.
			throw new AuditException("Collection Name  is empty, -> collectionName : "+processingBean.getCollectionName()+" primaryKeyList: "+processingBean.getPrimaryKeyList());
		}

		// means parameters are not found. Hence throw error.

		if (joinPoint.getArgs().length == 0) {
			// With no arguments there is no bean to read primary key values from.
			throw new AuditException(
					"Audit enabled method should have atleast 1 parameter and should be annotated by IAuditMethodParameter ");
		}


		// The argument at the index given by readInterfaceValues is taken as the audited bean. An
		// index past the argument count throws ArrayIndexOutOfBoundsException here.
		processingBean
				.setDocumentBean(joinPoint.getArgs()[processingBean.getMethodParamSequenceNumber()]);
		// Isolate primary keys from the object
		processingBean = aspectUtil.readPrimaryKeyValueForSearch(processingBean.getDocumentBean(),
				processingBean.getPrimaryKeyList(),processingBean);

		// The before-image is fetched only when every key value is known. Otherwise, for example
		// for a new entry, existingDocument stays null.
		if (!processingBean.isNullPrimaryKey()) {
			logger.debug("Primary keys values are not null, proceeding to get entry from DB");

			// With false, a key matching several documents throws AuditException here, before the
			// target method runs.
			processingBean = dbService.findDocumentById(processingBean.getPrimaryKeyValuePairMap(), processingBean.getCollectionName(), false,processingBean);

			existingDocument = processingBean.getDocument();
		}
		// Processed Object
		Object retObj = joinPoint.proceed();

		/*
		 * Primary keys were null before the call; read them again from the
		 * object, as it may have been modified by the target method.
		 */
		if (processingBean.isNullPrimaryKey()) {
			logger.debug("Primary keys values are  null, proceeding to get entry from bean class");

			// The target method may have filled in the keys, for example a generated id, so they
			// are read again from the same bean.
			processingBean = aspectUtil.readPrimaryKeyValueForSearch(processingBean.getDocumentBean(),
					processingBean.getPrimaryKeyList(),processingBean);
		}

		try {
			// Primary keys are known, so query DB for the updated document.
			if (!processingBean.isNullPrimaryKey()) {
				// With true, a missing document marks the bean as deleted, and several matches
				// leave document null instead of throwing.
				processingBean = dbService.findDocumentById(processingBean.getPrimaryKeyValuePairMap(), processingBean.getCollectionName(), true,processingBean);
				updatedDocument = processingBean.getDocument();
			}
			/*
			 * No stored document was found; fall back to the serialized
			 * argument bean.
			 */
			if (StringUtils.isEmpty(updatedDocument)) {
				// An empty result falls back to the argument bean as JSON, so the diff still has a
				// new side.
				updatedDocument = gson.toJson(processingBean.getDocumentBean());
			}

			String auditDiffDocument = auditUtil.getDiffResult(updatedDocument, existingDocument);

			// An empty diff means nothing changed, and no audit entry is written.
			if (StringUtils.isEmpty(auditDiffDocument)) {
				logger.debug(
						"No diff Found  returning to Target Method, -> Old Document " + existingDocument + " -> New Document " + updatedDocument);
				return retObj;
			}
			// Save document doing diff
			AuditBean auditBean = auditUtil.buildAuditDocument(processingBean.getCollectionName(),
					processingBean.isDocumentDeleted(), processingBean.getPrimaryKeyValuePairMap());
			dbService.saveAuditDocument(auditBean, processingBean.getCollectionName());

		} catch (Exception e) {
			// The target method has already run by this point, and its return value is lost to the
			// caller.
			throw new AuditException("Failed executing audit, error message " + ExceptionUtils.getFullStackTrace(e));
		}
		long elapsedTime = System.currentTimeMillis()-startTime;
        if (logger.isDebugEnabled())
        logger.debug("End time of Audit "+elapsedTime);
		return retObj;
	}

	
}
