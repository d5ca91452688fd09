package com.jd.jr.aks.security;

import com.jd.jr.aks.security.crypto.Decryption;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.env.PropertySource;

/**
 * Advice for the class-based proxy of a PropertySource: getProperty(String) gives the value
 * decrypted, with the same cache by name and the same FailFastException as the wrappers. Every
 * other call goes to the target unchanged.
 */
public class SecurityPropertySourceMethodInterceptor<S> implements MethodInterceptor {

	private final SecurityPropertySourceWrapper<S> wrapper;

	public SecurityPropertySourceMethodInterceptor(PropertySource<S> source, Decryption cipher) {
		this.wrapper = new SecurityPropertySourceWrapper<S>(source, cipher);
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if ("getProperty".equals(invocation.getMethod().getName())
				&& invocation.getMethod().getParameterTypes().length == 1) {
			return wrapper.getProperty((String) invocation.getArguments()[0]);
		}
		return invocation.proceed();
	}
}
