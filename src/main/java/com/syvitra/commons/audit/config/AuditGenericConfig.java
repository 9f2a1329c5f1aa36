package com.syvitra.commons.audit.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Loads auditconfig.properties and does a componentscan of
 * com.syvitra.commons to pick up the beans
 * 
 */

@Configuration
@PropertySource(value = { "classpath:auditconfig.properties" })
@ComponentScan(basePackages = { "com.syvitra.commons" })
public class AuditGenericConfig {

}
