/*
 * Starts a local key server on port 22000 with the keys from /aks-keys.properties and sets dev
 * mode for the whole class. The first test checks that CipherFactory picks AksDevCipher and that
 * the Spring beans decrypt through the server. It also checks that the test and pro ciphers
 * decrypt AES ciphertext made with the same key. The second test checks that ciphertext encrypted
 * under another password makes the loader fail with a message naming the key.
 */
package com.jd.jr.aks.security.crypto.aks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jd.jr.aks.security.crypto.AesCipher;
import com.jd.jr.aks.security.crypto.CipherFactory;
import com.jd.jr.aks.security.exception.FailFastException;
import com.jd.jr.aks.security.PropertiesLoader;
import com.wangyin.key.server.KeyServer;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * DEV mode against the stand-in key server, which important.properties points at.
 */
public class AksModeTest {

	private static final String KEY = "a3iUXFUX9iozkJa6Ckw1SA==";
	private static ServerSocket server;

	@BeforeClass
	public static void startKeyServer() throws Exception {
		System.setProperty("AKS_CONFIG_SECURITY_MODE", "dev");
		Properties keys = new Properties();
		keys.load(AksModeTest.class.getResourceAsStream("/aks-keys.properties"));
		// The returned socket is kept in the static field so stopKeyServer can close it after all
		// tests.
		server = KeyServer.start(22000, keys);
	}

	@AfterClass
	public static void stopKeyServer() throws Exception {
		server.close();
	}

	@Test
	public void springContextDecryptsThroughTheKeyServer() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("beans.xml");
		try {
			assertTrue(CipherFactory.getInstance() instanceof AksDevCipher);
			assertEquals("important secret", context.getBean("securityProperties", Properties.class).getProperty("example.important"));
			assertEquals("important secret ${no.such.key}", context.getBean("important"));
		} finally {
			context.close();
		}
		String ciphertext = new AesCipher().encrypt("s3cret", KEY);
		assertEquals("s3cret", new AksTestCipher().decrypt(ciphertext));
		assertEquals("s3cret", new AksProCipher().decrypt(ciphertext));
	}

	@Test
	public void ciphertextTheServerRejectsFailsNamingTheKey() throws Exception {
		// Encrypted under a password other than KEY, so the key server cannot decrypt it.
		String wrongKey = new AesCipher().encrypt("s3cret", "another password");
		try {
			// The text sets only the markers and no mode line.
			PropertiesLoader.load(new StringReader("aks.config.security.prefix=ENC(\naks.config.security.suffix=)\nbroken=ENC("
					+ wrongKey + ")\n"), new Properties());
			fail();
		} catch (FailFastException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("broken"));
		}
	}
}
