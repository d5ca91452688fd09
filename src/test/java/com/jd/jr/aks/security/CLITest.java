/*
 * Runs CLI in a separate JVM, using this JVM's java.home and classpath, and reads the first line
 * it prints. It decrypts that line with an AesCipher built from the same key, so getting the input
 * back proves the encryption worked. The password comes either from the --password argument or
 * from the environment variable.
 */
package com.jd.jr.aks.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jd.jr.aks.security.crypto.AesCipher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Runs the CLI as its users do, in a JVM of its own.
 */
public class CLITest {

	private static final String KEY = "a3iUXFUX9iozkJa6Ckw1SA==";

	/**
	 * Each call also asserts that the process exits with 0; stderr is passed through to this JVM's
	 * own.
	 */
	private static String cli(String envPassword, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), CLI.class.getName()));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT);
		// Removing the variable first keeps a value inherited from the caller out of the
		// argument-only cases; it is set again only when envPassword is non-null.
		builder.environment().remove("AKS_CONFIG_SECURITY_AES_PASSWORD");
		if (envPassword != null) {
			builder.environment().put("AKS_CONFIG_SECURITY_AES_PASSWORD", envPassword);
		}
		Process process = builder.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line = out.readLine();
		assertEquals(0, process.waitFor());
		return line;
	}

	private static String decrypt(String ciphertext) throws Exception {
		return new AesCipher(new SecretKeySpec(Base64.getDecoder().decode(KEY), "AES")).decrypt(ciphertext);
	}

	@Test
	public void encryptsWithThePasswordArgument() throws Exception {
		assertEquals("hello", decrypt(cli(null, "--input=hello", "--password=" + KEY)));
	}

	@Test
	public void encryptsWithThePasswordFromTheEnvironment() throws Exception {
		// The input "a=b" contains '=', so this checks that the whole text after --input= is kept.
		assertEquals("a=b", decrypt(cli(KEY, "--input=a=b")));
	}

	@Test
	public void printsUsageWithoutInput() throws Exception {
		assertTrue(cli(null, "--password=" + KEY).startsWith("Usage: java -cp aks-spring-config-security.jar"));
	}
}
