/*
 * The text's mode line reads false. The test checks that a marked value which is not valid Base64
 * is returned untouched instead of causing a failure.
 */
package com.jd.jr.aks.security;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

/**
 * Mode "false" (YAML's reading of off) turns decryption off.
 */
public class OffModeTest {

	@Test
	public void leavesValuesAsTheyAre() throws Exception {
		Properties props = new Properties();
		PropertiesLoader.load(new StringReader("aks.config.security.mode=false\naks.config.security.prefix=ENC(\n"
				+ "aks.config.security.suffix=)\nbroken=ENC(%%%)\n"), props);
		assertEquals("ENC(%%%)", props.getProperty("broken"));
	}
}
