package com.jd.jr.aks.security.configuration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * <b>Description:</b>
 *
 * <p>
 * 启用AKS加解密
 * </p>
 *
 * <p> <b>Usage:</b>
 *
 * <p>在您的@SpringBootApplication或@Configuration类型前添加@EnableAksSecurity注解
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(SecurityConfigurationImportSelector.class)
@PropertySource(value = "classpath:important.properties", ignoreResourceNotFound = true)
public @interface EnableAksSecurity {
    /**
     * 运行模式
     */
    EnvMode mode() default EnvMode.DEFAULT;

    /**
     * 自定义KEY前缀
     */
    String prefix() default "";

    /**
     * 自定义KEY后缀
     */
    String suffix() default "";

}
