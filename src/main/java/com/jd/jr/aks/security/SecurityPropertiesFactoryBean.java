/*
 * Spring properties factory that decrypts marked values in place right after the standard loading
 * from its configured locations and properties.
 */
package com.jd.jr.aks.security;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertiesFactoryBean;

/**
 * <code>PropertiesFactoryBean</code> 的替代类，拥有 <code>PropertiesFactoryBean</code>
 * 所有能力，加载配置后对其解密。
 * 
 *
 */
public class SecurityPropertiesFactoryBean
		extends PropertiesFactoryBean {

	@Override
	public void loadProperties(Properties props)
			throws IOException {
		super.loadProperties(props);
		PropertiesLoader.decrypt(props);
	}
}
