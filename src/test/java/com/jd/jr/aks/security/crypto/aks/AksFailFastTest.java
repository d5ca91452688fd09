/*
 * Sets test mode and asks CipherFactory for its instance while no key server is listening. It
 * expects a FailFastException about AKS initialization to arrive within the ten-second timeout.
 */
package com.jd.jr.aks.security.crypto.aks;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jd.jr.aks.security.crypto.CipherFactory;
import com.jd.jr.aks.security.exception.FailFastException;

import org.junit.Test;

/**
 * TEST mode with no key server listening where important.properties points.
 */
public class AksFailFastTest {

	@Test(timeout = 10000)
	public void startFailsFastWithoutTheKeyServer() {
		System.setProperty("AKS_CONFIG_SECURITY_MODE", "test");
		try {
			CipherFactory.getInstance();
			fail();
		} catch (FailFastException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("AKS 初始化失败"));
		}
	}
}
