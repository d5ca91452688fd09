/*
 * Loads beans.xml in local mode. It checks that both Properties beans and the string bean see
 * example.important decrypted, while an unresolvable placeholder stays as literal text. A second
 * test hides important.properties from the context class loader and checks that
 * ImprotantPropertiesFactoryBean then gives an empty Properties.
 */
package com.jd.jr.aks.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The beans of beans.xml in LOCAL mode; important.properties carries the markers.
 */
public class SpringBeansTest {

	@BeforeClass
	public static void local() {
		System.setProperty("AKS_CONFIG_SECURITY_MODE", "local");
		System.setProperty("AKS_CONFIG_SECURITY_AES_PASSWORD", "a3bENCIZ7gwarKg8Spw6TI==");
	}

	@Test
	public void beansGiveDecryptedValues() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("beans.xml");
		try {
			assertEquals("important secret", context.getBean("securityProperties", Properties.class).getProperty("example.important"));
			assertEquals("important secret", context.getBean("importantProperties", Properties.class).getProperty("example.important"));
			// The ${no.such.key} placeholder stays as literal text instead of failing the context.
			assertEquals("important secret ${no.such.key}", context.getBean("important"));
		} finally {
			context.close();
		}
	}

	@Test
	public void missingImportantPropertiesGivesEmptyProperties() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// Only the lookup of important.properties returns null; every other resource is looked up
		// through the original loader.
		thread.setContextClassLoader(new ClassLoader(loader) {
			@Override
			public URL getResource(String name) {
				return "important.properties".equals(name) ? null : super.getResource(name);
			}
		});
		try {
			ImprotantPropertiesFactoryBean bean = new ImprotantPropertiesFactoryBean();
			bean.afterPropertiesSet();
			assertTrue(bean.getObject().isEmpty());
		} finally {
			// Restoring the loader in finally keeps the override from affecting later tests on
			// this thread.
			thread.setContextClassLoader(loader);
		}
	}
}
