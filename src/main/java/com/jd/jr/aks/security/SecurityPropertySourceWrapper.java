/*
 * Generic decorator for any Spring property source: a string value is passed through
 * PropertiesLoader's per-value decrypt the first time its name is requested, and the result is
 * cached in a concurrent map. Values that are not strings are returned unchanged and not cached.
 */
package com.jd.jr.aks.security;

import com.jd.jr.aks.security.crypto.Decryption;
import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.exception.FailFastException;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.env.PropertySource;

public class SecurityPropertySourceWrapper<S> extends PropertySource<S> {

	private final PropertySource<S> source;
	private final Decryption cipher;
	private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

	public SecurityPropertySourceWrapper(PropertySource<S> source, Decryption cipher) {
		super(source.getName(), source.getSource());
		this.source = source;
		this.cipher = cipher;
	}

	public Object getProperty(String name) {

		// A cached name never reaches the wrapped source again, so later changes there are not
		// seen through this wrapper.
		if (cache.containsKey(name)) {
			return cache.get(name);
		} else {

			Object value = source.getProperty(name);
			if (value instanceof String) {
				try {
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
