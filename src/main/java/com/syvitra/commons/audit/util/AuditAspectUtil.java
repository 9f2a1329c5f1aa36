/*
 * Reflection helpers for an auditing aspect. readInterfaceValues finds the Audit-annotated method
 * with a given name and stores three things in a new ProcessingBean: which parameter is marked,
 * the collection name and the primary key field names. readPrimaryKeyValueForSearch takes a key
 * name list and a bean, reads the matching field values, and stores a name-to-value map plus a
 * null-key flag in the ProcessingBean it is given. The key list the second method needs is the one
 * the first one produces.
 */
package com.syvitra.commons.audit.util;

import com.syvitra.commons.audit.aspect.Audit;
import com.syvitra.commons.audit.aspect.IAuditMethodParameter;
import com.syvitra.commons.audit.bean.ProcessingBean;
import com.syvitra.commons.audit.exception.AuditException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AuditAspectUtil {

    private static final Logger logger = LoggerFactory.getLogger(AuditAspectUtil.class);

    /**
     * this method identifies the collection name and the primary key identifiers for the collection.
     *
     * @param methodArray
     * @param methodName
     * @return processingBean
     */

    public ProcessingBean readInterfaceValues(Method[] methodArray, String methodName) {

        // The bean is returned even when no method matches, and then the collection name and key
        // list stay null.
        ProcessingBean processingBean = new ProcessingBean();
        Map<String, Object> returnObj = new HashMap<String, Object>();

        String collectionName = null;
        List<String> primaryKeyIdList = null;

        for (Method method : methodArray) {
            // Only the first method that has both the Audit annotation and this name is used. The
            // break at the end stops the scan, so later overloads are ignored.
            if ((method.isAnnotationPresent(Audit.class)) && (method.getName().equals(methodName))) {

                logger.debug("Method extends Auditable " + method.getName());

                Annotation[][] methodParamAnnotationArray = method.getParameterAnnotations();
                // This array has one entry per parameter, so a method with no arguments is
                // rejected here.
                if (methodParamAnnotationArray.length == 0) {
                    throw new AuditException("Did not find any parameter implementing IAuditMethodParameter interface, method name " + methodName);
                }
                // -1 means no marked parameter has been found yet.
                processingBean.setMethodParamSequenceNumber(-1);
                for (int paramIndex = 0; paramIndex < methodParamAnnotationArray.length; paramIndex++) {
                    int annotatedInterfaceLength = methodParamAnnotationArray[paramIndex].length;
                    for (int annotationIndex = 0; annotationIndex < annotatedInterfaceLength; annotationIndex++) {
                        Annotation parameterAnnotation = methodParamAnnotationArray[paramIndex][annotationIndex];
                        if (parameterAnnotation instanceof IAuditMethodParameter) {
                            logger.debug("Method param implementing IAuditMethodParameter interface -> " + paramIndex);
                            processingBean.setMethodParamSequenceNumber(paramIndex);
                            // This break leaves only the inner annotation loop and the outer loop
                            // keeps going. If parameters 0 and 2 are both marked, the stored index
                            // ends up as 2.
                            break;
                        }
                    }
                }
                if (processingBean.getMethodParamSequenceNumber() == -1) {
                    throw new AuditException("Did not find any parameter implementing IAuditMethodParameter interface, method name " + methodName);
                }

                Audit auditable = method.getAnnotation(Audit.class);

                collectionName = auditable.collectionName();
                primaryKeyIdList = Arrays.asList(auditable.primaryKeyArray());

                logger.debug("Key values read from audit enabled method. CollectionName :" + collectionName + " PrimaryKeyId: " + primaryKeyIdList);
                break;
            }
        }
        processingBean.setCollectionName(collectionName);
        processingBean.setPrimaryKeyList(primaryKeyIdList);
        logger.debug("Returning from method after reading interfaces values provided by method " + methodName + " values are -> " + returnObj);
        return processingBean;
    }

    /**
     * This method reads the primary key(s) values from the object and
     * generates a map of key values.
     *
     * @param docBean
     * @param primaryKeyIdList
     * @param processingBean
     * @return processingBean
     */

    public ProcessingBean readPrimaryKeyValueForSearch(Object docBean, List<String> primaryKeyIdList, ProcessingBean processingBean) throws Exception, IllegalAccessException {

        Map<String, Object> keyValuePair = new HashMap<String, Object>();
        Object searchKeyValue = null;
        boolean isPrimaryKeyNull = false;

        logger.debug("Reading primary key value from method arguement");

        // docBean must not be null, since getClass is called on it before any check.
        Class<? extends Object> actualClass = docBean.getClass();
        List<Field> fieldList = new ArrayList<Field>();


        // Walks up the class hierarchy so that inherited private fields are included, because
        // getDeclaredFields returns only the fields a class declares itself. The loop ends when
        // getSuperclass returns null.
        while (actualClass != null && !actualClass.getName().equals("Object")) {
            fieldList.addAll(Arrays.asList(actualClass.getDeclaredFields()));
            actualClass = actualClass.getSuperclass();
        }

        if (fieldList.size() == 0) {
            logger.error(" target bean variables cannot be empty, check the bean passed as method arg " + docBean.getClass().getName());
            throw new AuditException("target bean variables cannot be empty, check the bean passed as method arg " + docBean.getClass().getName());
        }
        try {
            for (Field field : fieldList) {
                // Fields are matched by exact name. A key name with no matching field is left out
                // of the map and does not set the flag. If a subclass and its superclass both
                // declare a field with the key name, the superclass field comes later in the list,
                // so its value is the one left in the map.
                if (primaryKeyIdList.contains(field.getName())) {
                    // Needed so that private fields can be read.
                    field.setAccessible(true);
                    searchKeyValue = field.get(docBean);
                    // A single null key value flags the whole bean, but the null is still put into
                    // the map.
                    if (searchKeyValue == null) {
                        isPrimaryKeyNull = true;
                    }
                    logger.debug("Primary Key " + field.getName() + " : Value:" + searchKeyValue);
                    keyValuePair.put(field.getName(), searchKeyValue);
                }
            }
        } catch (Exception e) {
            // Any reflection failure inside the loop, or a null key list, is logged and reported
            // as a null primary key. Entries read before the failure stay in the map.
            logger.error("Didnt find primary key in bean class defined as method arguement:" + ExceptionUtils.getFullStackTrace(e));
            isPrimaryKeyNull = true;
        }
        processingBean.setNullPrimaryKey(isPrimaryKeyNull);
        processingBean.setPrimaryKeyValuePairMap(keyValuePair);
        logger.debug("Returning after reading primary key values , -> " + isPrimaryKeyNull);

        return processingBean;
    }
}
