/*
 * Marker for method parameters, with no elements, kept at runtime so reflection can find it.
 */
package com.syvitra.commons.audit.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.PARAMETER})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IAuditMethodParameter {

}
