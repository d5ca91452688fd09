/*
 * Copies the mode, prefix and suffix attributes of @EnableAksSecurity on the importing class into
 * EnvMode, then imports EnableSecurityPropertiesConfiguration. This runs before that registrar
 * reads the Spring properties, so annotation values take precedence over them.
 */
package com.jd.jr.aks.security.configuration;

import java.util.Map;

import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

/**
 * <p><b>Description:</b>
 *
 * <p>
 * 容器启动前对参数解密的选择器
 * </p>
 */
public class SecurityConfigurationImportSelector implements ImportSelector {

    public String[] selectImports(AnnotationMetadata annotationMetadata) {
        Map<String, Object> attributes = annotationMetadata.getAnnotationAttributes(EnableAksSecurity.class.getName());

        EnvMode mode = (EnvMode) attributes.get("mode");
        String prefix = (String) attributes.get("prefix");
        String suffix = (String) attributes.get("suffix");

        EnvMode.set(mode, prefix, suffix);

        return new String[]{EnableSecurityPropertiesConfiguration.class.getName()};
    }
}
