package com.jd.jr.aks.security;

/**
 * An interface that mirrors the read methods of Spring's PropertySource.
 */
public interface SecutiryPropertySource<T> {

	/**
	 * The name that identifies this source.
	 */
	String getName();

	/**
	 * Return the underlying source object for this {@code PropertySource}.
	 */
	T getSource();

	/**
	 * Return whether this {@code PropertySource} contains the given name.
	 * 
	 * @param name the property to find
	 */
	boolean containsProperty(String name);

	/**
	 * Return the value associated with the given name, or {@code null} if not found.
	 * 
	 * @param name the property to find
	 */
	Object getProperty(String name);
}
