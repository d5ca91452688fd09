/*
 * Wraps an enumerable Spring property source so that string values are decrypted on first lookup
 * through PropertiesLoader and then served from a per-wrapper cache. Names are listed straight
 * from the wrapped source, and a decryption error surfaces as FailFastException.
 */
package com.jd.jr.aks.security;

import com.jd.jr.aks.security.crypto.Decryption;
import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.exception.FailFastException;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.env.EnumerablePropertySource;

public class SecurityEnumerablePropertySourceWrapper<S> extends EnumerablePropertySource<S> {

	private final EnumerablePropertySource<S> source;
	private final Decryption cipher;
	private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

	public SecurityEnumerablePropertySourceWrapper(EnumerablePropertySource<S> source, Decryption cipher) {
		super(source.getName(), source.getSource());
		this.source = source;
		this.cipher = cipher;
	}

	public Object getProperty(String name) {

		// Only string values are cached, so non-string and missing (null) values go back to the
		// wrapped source on every call.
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
				// Cached after decryption, so each name is decrypted at most once per successful
				// lookup.
				cache.put(name, (String) value);
			}
			return value;
		}
	}

	public String[] getPropertyNames() {

		return source.getPropertyNames();
	}
}
