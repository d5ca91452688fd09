/*
 * Spring properties factory that reads only important.properties from the classpath and decrypts
 * its values after loading. When the resource is absent it logs a warning and yields empty
 * properties instead of failing.
 */
package com.jd.jr.aks.security;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;

/**
 * <code>PropertiesFactoryBean</code> 的替代类，拥有 <code>PropertiesFactoryBean</code>
 * 所有能力，用于加载并解密 <code>important.properties</code> 配置。
 *
 */
public class ImprotantPropertiesFactoryBean
		extends PropertiesFactoryBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImprotantPropertiesFactoryBean.class.getName());

	@Override
	protected Properties createProperties()
			throws IOException {
		ClassPathResource important = new ClassPathResource("important.properties");
		if (!important.exists()) {
			LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] Resource 'important.properties' 未找到.");
			return new Properties();
		}
		// Replaces any configured locations with this one file before the superclass loads.
		setLocation(important);
		return super.createProperties();
	}

	@Override
	public void loadProperties(Properties props)
			throws IOException {
		super.loadProperties(props);
		// Decrypts in place after loading, so the factory hands out plaintext values.
		PropertiesLoader.decrypt(props);
	}
}
