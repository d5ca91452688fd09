/*
 * Loads text through PropertiesLoader.load that begins with local-mode settings and ENC( )
 * markers; the AES password is set as a system property once for the class. The tests check three
 * things. Marked values are decrypted, while unmarked Base64 and the settings lines stay as
 * written. Every failing key is gathered into one FailFastException, and the target Properties is
 * left as it was. The monitor gets one message per value and one per load, captured through a list
 * appender on the monitor logger.
 */
package com.jd.jr.aks.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jd.jr.aks.security.crypto.AesCipher;
import com.jd.jr.aks.security.exception.FailFastException;
import com.jd.jr.aks.security.monitor.MonitorMessageBuilder;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * LOCAL mode, with the mode, prefix and suffix read from the loaded text.
 */
public class PropertiesLoaderTest {

	private static final String KEY = "a3iUXFUX9iozkJa6Ckw1SA==";
	private static final String HEAD = "aks.config.security.mode=local\naks.config.security.prefix=ENC(\naks.config.security.suffix=)\n";

	@BeforeClass
	public static void password() {
		System.setProperty("AKS_CONFIG_SECURITY_AES_PASSWORD", KEY);
	}

	private static String encrypted(String cleartext) {
		return "ENC(" + new AesCipher().encrypt(cleartext, KEY) + ")";
	}

	@Test
	public void decryptsMarkedValues() throws Exception {
		Properties props = new Properties();
		// plain looks like Base64 but has no markers, so it must pass through unchanged.
		PropertiesLoader.load(new StringReader(HEAD + "secret=" + encrypted("s3cret") + "\nplain=dGVzdA==\n"), props);
		assertEquals("s3cret", props.getProperty("secret"));
		assertEquals("dGVzdA==", props.getProperty("plain"));
		assertEquals("local", props.getProperty("aks.config.security.mode"));
	}

	@Test
	public void failsOnceNamingEveryFailedKeyAndLeavesPropsUnchanged() throws Exception {
		Properties props = new Properties();
		props.setProperty("kept", "value");
		// good decrypts, notBase64 fails the Base64 check, and wrongKey was encrypted under a
		// different password, so two of the three keys fail.
		String text = HEAD + "good=" + encrypted("s3cret") + "\nnotBase64=ENC(%%%)\nwrongKey=ENC("
				+ new AesCipher().encrypt("s3cret", "another password") + ")\n";
		try {
			// This test uses the InputStream overload of load, where the other tests pass a
			// Reader.
			PropertiesLoader.load(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), props);
			fail();
		} catch (FailFastException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("notBase64") && e.getMessage().contains("wrongKey"));
			assertTrue(e.getMessage(), !e.getMessage().contains("good"));
		}
		// Only the entry put in before the load remains, so a failed load adds none of its values
		// to props, not even good.
		assertEquals(1, props.size());
	}

	@Test
	public void sendsOneMonitorMessagePerEvent() throws Exception {
		ListAppender<ILoggingEvent> monitor = new ListAppender<ILoggingEvent>();
		monitor.start();
		((Logger) LoggerFactory.getLogger(MonitorMessageBuilder.class.getName())).addAppender(monitor);

		PropertiesLoader.load(new StringReader(HEAD + "secret=" + encrypted("s3cret") + "\n"), new Properties());
		try {
			PropertiesLoader.load(new StringReader(HEAD + "broken=ENC(%%%)\n"), new Properties());
			fail();
		} catch (FailFastException expected) {
		}

		List<String> messages = new ArrayList<String>();
		for (ILoggingEvent event : monitor.list) {
			messages.add(event.getFormattedMessage().replace("[AKS CONFIG SECURITY:1.2.3] ", ""));
		}
		// remove takes out one occurrence of the cipher's construction message, so the count
		// covers only the loader's events.
		messages.remove("AesCipher.constructor() 成功");
		// Expected order: the per-value message, then the per-load message, first for the good
		// load and then for the failing one.
		assertEquals(4, messages.size());
		assertEquals("PropertiesLoader.decrypt(S,S,D) key=secret 成功", messages.get(0));
		assertEquals("PropertiesLoader.decrypt(P) 成功", messages.get(1));
		assertTrue(messages.get(2), messages.get(2).startsWith("PropertiesLoader.decrypt(S,S,D) key=broken 失败: com.jd.jr.aks.security.exception.DecryptException"));
		assertTrue(messages.get(3), messages.get(3).startsWith("PropertiesLoader.decrypt(P) 失败: com.jd.jr.aks.security.exception.FailFastException"));
	}
}
