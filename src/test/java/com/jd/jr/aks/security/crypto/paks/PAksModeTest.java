/*
 * Sets p_dev mode and starts a key server on port 22000 with the keys from /aks-keys.properties.
 * It checks that CipherFactory returns exactly PAksDevCipher, and that both it and a new
 * PAksProCipher decrypt AES ciphertext made with the shared key. The server is closed in finally,
 * even when an assertion fails.
 */
package com.jd.jr.aks.security.crypto.paks;

import static org.junit.Assert.assertEquals;

import com.jd.jr.aks.security.crypto.AesCipher;
import com.jd.jr.aks.security.crypto.CipherFactory;
import com.jd.jr.aks.security.crypto.Decryption;
import com.wangyin.key.server.KeyServer;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

/**
 * P_DEV mode, and the P_PRO cipher, against the stand-in key server.
 */
public class PAksModeTest {

	private static final String KEY = "a3iUXFUX9iozkJa6Ckw1SA==";

	@Test
	public void decryptThroughTheKeyServer() throws Exception {
		System.setProperty("AKS_CONFIG_SECURITY_MODE", "p_dev");
		Properties keys = new Properties();
		keys.load(getClass().getResourceAsStream("/aks-keys.properties"));
		ServerSocket server = KeyServer.start(22000, keys);
		try {
			String ciphertext = new AesCipher().encrypt("s3cret", KEY);
			Decryption cipher = CipherFactory.getInstance();
			assertEquals(PAksDevCipher.class, cipher.getClass());
			assertEquals("s3cret", cipher.decrypt(ciphertext));
			assertEquals("s3cret", new PAksProCipher().decrypt(ciphertext));
		} finally {
			server.close();
		}
	}
}
