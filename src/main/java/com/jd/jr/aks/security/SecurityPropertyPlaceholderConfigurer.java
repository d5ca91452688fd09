/*
 * Placeholder configurer that decrypts the merged properties after the standard loading, before
 * placeholders are resolved against them.
 */
package com.jd.jr.aks.security;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * <code>PropertyPlaceholderConfigurer</code> 的替代类，拥有
 * <code>PropertyPlaceholderConfigurer</code> 所有能力，加载配置后对其解密。
 * 
 *
 */
public class SecurityPropertyPlaceholderConfigurer
		extends PropertyPlaceholderConfigurer {

	public SecurityPropertyPlaceholderConfigurer() {
		super();
		// Unresolvable placeholders are left as they are instead of failing bean definition
		// processing.
		this.ignoreUnresolvablePlaceholders = true;
	}

	@Override
	public void loadProperties(Properties props)
			throws IOException {
		super.loadProperties(props);
		PropertiesLoader.decrypt(props);
	}
}
