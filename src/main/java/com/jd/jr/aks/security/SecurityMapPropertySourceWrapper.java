/*
 * Decorates a Spring map-backed property source, decrypting string values through PropertiesLoader
 * on first lookup and caching the result per name. The wrapped map is passed on as this source's
 * own backing object, so getSource() still returns the undecrypted values.
 */
package com.jd.jr.aks.security;

import com.jd.jr.aks.security.crypto.Decryption;
import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.exception.FailFastException;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.env.MapPropertySource;

public class SecurityMapPropertySourceWrapper extends MapPropertySource {

	private final MapPropertySource source;
	private final Decryption cipher;
	private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

	public SecurityMapPropertySourceWrapper(MapPropertySource source, Decryption cipher) {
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
					// A failure aborts the lookup with FailFastException instead of returning the
					// encrypted text; nothing is cached, so the next call tries again.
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
