/*
 * Starts an annotation context on a configuration class that carries EnableAksSecurity in OFF
 * mode. It checks that the marked system property comes back as plaintext through both the
 * Environment and an @Value field. The system properties set before the class runs choose local
 * mode and supply the AES password. The value under example.important keeps its ENC(...) form
 * because the annotation's markers are SEC[ and ].
 */
package com.jd.jr.aks.security;

import static org.junit.Assert.assertEquals;

import com.jd.jr.aks.security.configuration.EnableAksSecurity;
import com.jd.jr.aks.security.configuration.EnvMode;
import com.jd.jr.aks.security.crypto.AesCipher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The annotation on a plain @Configuration. The system property's mode (local) beats the
 * annotation's (off), and the annotation's markers beat those of important.properties.
 */
public class EnableAksSecurityTest {

	private static final String KEY = "a3iUXFUX9iozkJa6Ckw1SA==";

	@Configuration
	@EnableAksSecurity(mode = EnvMode.OFF, prefix = "SEC[", suffix = "]")
	static class Config {

		@Value("${example.marked}")
		String marked;
	}

	@BeforeClass
	public static void local() {
		System.setProperty("AKS_CONFIG_SECURITY_MODE", "local");
		System.setProperty("AKS_CONFIG_SECURITY_AES_PASSWORD", KEY);
		// The ciphertext is wrapped in the annotation's own markers, so decryption only happens if
		// "SEC[" and "]" are recognized.
		System.setProperty("example.marked", "SEC[" + new AesCipher().encrypt("s3cret", KEY) + "]");
	}

	@Test
	public void environmentAndValueGivePlaintext() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class);
		try {
			Environment env = context.getEnvironment();
			assertEquals("s3cret", env.getProperty("example.marked"));
			assertEquals("s3cret", context.getBean(Config.class).marked);
			assertEquals("ENC(QtHGlvHMNYuduG/fzhqTXvoNPwPpLE9bOfcnxCEIzQg=)", env.getProperty("example.important"));
		} finally {
			context.close();
		}
	}
}
