/*
 * Runs the example application with the AES password set as a system property. It checks that the
 * Environment, the @Value field and the @ConfigurationProperties bean all give the plaintext, as
 * does example.important. It also checks that Spring Boot's configurationProperties source has
 * been replaced by a CGLIB proxy that is a SecutiryPropertySource. A second test passes an
 * undecryptable marked value on the command line and expects start-up to fail with a
 * FailFastException that names the key.
 */
package com.jd.jr.aks.security.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jd.jr.aks.security.SecutiryPropertySource;
import com.jd.jr.aks.security.exception.FailFastException;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * The example Spring Boot application, in the annotation's mode (local).
 */
public class ExampleApplicationTest {

	@BeforeClass
	public static void password() {
		System.setProperty("AKS_CONFIG_SECURITY_AES_PASSWORD", "a3bENCIZ7gwarKg8Spw6TI==");
	}

	@Test
	public void allViewsGivePlaintext() {
		ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class);
		try {
			ConfigurableEnvironment env = context.getEnvironment();
			ExampleApplication application = context.getBean(ExampleApplication.class);
			assertEquals("s3cret", env.getProperty("example.password"));
			assertEquals("s3cret", application.password);
			assertEquals("s3cret", context.getBean(ExampleApplication.ExampleProperties.class).getPassword());
			assertEquals("important secret", env.getProperty("example.important"));

			// configurationProperties is the name Spring Boot gives its attached source.
			PropertySource<?> attached = env.getPropertySources().get("configurationProperties");
			assertTrue(AopUtils.isCglibProxy(attached) && attached instanceof SecutiryPropertySource);
			// The proxy's superclass is Spring Boot's own source class, so code that expects that
			// type still receives one.
			assertEquals("org.springframework.boot.context.properties.source.ConfigurationPropertySourcesPropertySource",
					attached.getClass().getSuperclass().getName());
			// a source added after start-up is not wrapped: the proxy decrypts what it finds there
			env.getPropertySources().addLast(new MapPropertySource("late",
					Collections.<String, Object>singletonMap("late.password", "ENC(4FvGPbOGPQT1YypK4iphhg==)")));
			assertEquals("s3cret", attached.getProperty("late.password"));
		} finally {
			context.close();
		}
	}

	@Test
	public void undecryptableMarkedValueStopsStartup() {
		try {
			// A command-line argument takes precedence over application.properties, so the broken
			// value is the one start-up tries to decrypt.
			SpringApplication.run(ExampleApplication.class, "--example.password=ENC(%%%)").close();
			fail();
		} catch (RuntimeException e) {
			Throwable cause = e;
			// Start-up failures may arrive wrapped, so the cause chain is walked until a
			// FailFastException turns up or the chain ends.
			while (cause != null && !(cause instanceof FailFastException)) {
				cause = cause.getCause();
			}
			assertTrue(String.valueOf(e), cause != null && cause.getMessage().contains("example.password"));
		}
	}
}
