/*
 * Decrypts configuration before the application context starts by replacing the Spring property
 * sources with decrypting versions. Spring creates this registrar from the import selector, and
 * all the work happens in setEnvironment; registerBeanDefinitions registers nothing.
 * setEnvironment reads the mode, prefix and suffix from the environment into EnvMode and obtains
 * the shared cipher from CipherFactory. Unless the mode is OFF, it then swaps each source for a
 * wrapper chosen by the source's type. Sources of two Spring Boot classes, matched by name, get a
 * class-based proxy instead.
 */
package com.jd.jr.aks.security.configuration;

import com.jd.jr.aks.security.SecurityEnumerablePropertySourceWrapper;
import com.jd.jr.aks.security.SecurityMapPropertySourceWrapper;
import com.jd.jr.aks.security.SecurityPropertySourceMethodInterceptor;
import com.jd.jr.aks.security.SecurityPropertySourceWrapper;
import com.jd.jr.aks.security.SecuritySystemEnvironmentPropertySourceWrapper;
import com.jd.jr.aks.security.SecutiryPropertySource;
import com.jd.jr.aks.security.crypto.CipherFactory;
import com.jd.jr.aks.security.crypto.Decryption;

import java.util.Arrays;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.SystemEnvironmentPropertySource;
import org.springframework.core.type.AnnotationMetadata;

/**
 * <b>Description:</b>
 *
 * <p>
 * 容器启动前对参数解密的配置
 * </p>
 */
public class EnableSecurityPropertiesConfiguration implements ImportBeanDefinitionRegistrar, EnvironmentAware, Ordered {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnableSecurityPropertiesConfiguration.class.getName());

    /**
     * These names are compared with the exact runtime class name, so a subclass of either type
     * goes through wrap instead of proxy.
     */
    private final HashSet<String> MUST_PROXY = new HashSet<>(Arrays.asList(
            "org.springframework.boot.context.config.ConfigFileApplicationListener$ConfigurationPropertySources",
            "org.springframework.boot.context.properties.source.ConfigurationPropertySourcesPropertySource"
    ));

    @Override
    public void setEnvironment(Environment environment) {
        if (environment instanceof ConfigurableEnvironment) {
            ConfigurableEnvironment env = (ConfigurableEnvironment) environment;

            String mode = env.getProperty(EnvMode.MODE_KEY);
            // YAML turns a bare off into the boolean false, so the property arrives as "false".
            // EnvMode.set treats that as OFF anyway, and this branch only logs a warning.
            if ("false".equalsIgnoreCase(mode)) {
                LOGGER.warn(
                        "[AKS CONFIG SECURITY:1.2.3] Please set mode=\"off\" if you need (with double quote) because of YAML mapping off to false. See also org.yaml.snakeyaml.resolver.Resolver#BOOL."
                );
            }
            // These setters only change values that are still DEFAULT or empty. An environment
            // variable, system property or annotation attribute applied earlier therefore takes
            // priority over this Spring property.
            EnvMode.set(mode);

            String prefix = env.getProperty(EnvMode.PREFIX_KEY);
            EnvMode.prefix(prefix);

            String suffix = env.getProperty(EnvMode.SUFFIX_KEY);
            EnvMode.suffix(suffix);

            // This is called before the OFF check, so CipherFactory builds and caches its instance
            // from the mode as it stands here; in OFF mode that instance is the pass-through
            // cipher.
            Decryption cipher = CipherFactory.getInstance();

            if (EnvMode.get() == EnvMode.OFF) {
                return;
            }

            MutablePropertySources propSources = env.getPropertySources();
            // Each source is replaced under its own name, so its position, and with it its
            // precedence in the environment, stays the same.
            for (PropertySource<?> source : propSources) {

                if (MUST_PROXY.contains(source.getClass().getName())) { //ConfigFileApplicationListener$ConfigurationPropertySources
                    propSources.replace(source.getName(), proxy(source, cipher));

                } else {
                    propSources.replace(source.getName(), wrap(source, cipher));
                }

            }

        }


    }

    @SuppressWarnings("unchecked")
    private <S> PropertySource<?> wrap(PropertySource<S> source, Decryption cipher) {
        // The checks run from most to least specific. SystemEnvironmentPropertySource extends
        // MapPropertySource, which extends EnumerablePropertySource, so testing a parent type
        // first would pick a less specialised wrapper.
        if (source instanceof SystemEnvironmentPropertySource) {
            return new SecuritySystemEnvironmentPropertySourceWrapper(
                    (SystemEnvironmentPropertySource) source, cipher);

        } else if (source instanceof MapPropertySource) {
            return new SecurityMapPropertySourceWrapper((MapPropertySource) source, cipher);

        } else if (source instanceof EnumerablePropertySource) {
            return new SecurityEnumerablePropertySourceWrapper<>((EnumerablePropertySource) source, cipher);

        } else {
            return new SecurityPropertySourceWrapper<>(source, cipher);

        }
    }

    @SuppressWarnings("unchecked")
    private <S> PropertySource<S> proxy(PropertySource<S> source, Decryption cipher) {
        ProxyFactory proxyFactory = new ProxyFactory();

        // A class-based proxy subclasses the source's concrete class, so the replacement is still
        // an instance of that class. SecurityPropertySourceMethodInterceptor then handles the
        // method calls with the cipher.
        proxyFactory.setTargetClass(source.getClass());
        proxyFactory.setProxyTargetClass(true);

        proxyFactory.addInterface(SecutiryPropertySource.class);
        proxyFactory.setTarget(source);
        proxyFactory.addAdvice(new SecurityPropertySourceMethodInterceptor<>(source, cipher));

        return (PropertySource<S>) proxyFactory.getProxy();
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata,
                                        BeanDefinitionRegistry beanDefinitionRegistry) {

        //do nothing basic

    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
