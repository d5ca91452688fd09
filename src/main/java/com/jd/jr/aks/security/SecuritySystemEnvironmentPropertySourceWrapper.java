/*
 * Decorates a system-environment property source with lazy decryption of string values through
 * PropertiesLoader, keeping each decrypted result in a per-instance cache. The lookup goes to the
 * wrapped source, so its own name-variant resolution still applies and the result is cached under
 * the name as requested.
 */
package com.jd.jr.aks.security;

import com.jd.jr.aks.security.crypto.Decryption;
import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.exception.FailFastException;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.env.SystemEnvironmentPropertySource;

public class SecuritySystemEnvironmentPropertySourceWrapper extends SystemEnvironmentPropertySource {

	private final SystemEnvironmentPropertySource source;
	private final Decryption cipher;
	private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

	public SecuritySystemEnvironmentPropertySourceWrapper(SystemEnvironmentPropertySource source,
			Decryption cipher) {
		super(source.getName(), source.getSource());
		this.source = source;
		this.cipher = cipher;
	}

	public Object getProperty(String name) {

		if (cache.containsKey(name)) {
			return cache.get(name);
		} else {

			Object value = source.getProperty(name);
			if (value instanceof String) {
				try {
					// Environment values go through the same marker and Base64 checks as file
					// properties, so plain variables come back unchanged, while a failed
					// decryption becomes FailFastException.
					value = PropertiesLoader.decrypt(name, (String) value, cipher);
				} catch (DecryptException e) {
					throw new FailFastException(e);
				}
				cache.put(name, (String) value);
			}
			return value;
		}
	}
}
