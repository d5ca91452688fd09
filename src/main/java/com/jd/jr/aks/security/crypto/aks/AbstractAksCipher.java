/*
 * Decrypts strings through a remote key service client whose transport is chosen once, when init()
 * runs. init() asks the subclass's config() for an AksConfig, then tries a JSF consumer first and
 * after it Apache Dubbo and Alibaba Dubbo, in the order checkDubboVersion reports. The first
 * DeviceCryptoService that starts is stored in jsf or dubbo. decrypt() uses jsf when it is set,
 * else dubbo, together with the configured alias. Subclasses can call tryLoadConfig() from
 * config() to read overrides from important.properties. init() must run before decrypt(), because
 * decrypt reads the fields that init sets.
 */
package com.jd.jr.aks.security.crypto.aks;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.jd.jr.aks.security.crypto.Decryption;
import com.jd.jr.aks.security.exception.DecryptException;
import com.jd.jr.aks.security.exception.FailFastException;
import com.jd.jr.aks.security.monitor.MonitorMessageBuilder;
import com.jd.jr.aks.security.utils.Reflector;
import com.jd.jsf.gd.config.ConsumerConfig;
import com.wangyin.key.server.CryptoDistanceService;
import com.wangyin.key.server.DeviceCryptoService;
import com.wangyin.key.server.JSFCryptoDistanceService;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAksCipher implements Decryption {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAksCipher.class.getName());
    /**
     * Filled once by init() from config(); decrypt() also reads the key alias from it.
     */
    private AksConfig config;
    /**
     * Set only when loadJSF succeeds; decrypt() prefers it over dubbo.
     */
    private DeviceCryptoService jsf;
    /**
     * Shared by both Dubbo loaders; the first loader that succeeds sets it, and init() then skips
     * the other loader.
     */
    private DeviceCryptoService dubbo;

    /**
     * Tries each transport in turn and returns as soon as one leaves a client set. A loader
     * failure is only logged, so control falls through to the next option. When no transport
     * produced a client, it sends a monitor message and then throws FailFastException.
     */
    protected void init() {
        this.config = config();
        if (config.loadWithJSF()) {
            loadJSF();
            if (jsf != null) {
                return;
            }
        }

        if (config.loadWithDubbo()) {
            // Bit 0b10 means the Apache Dubbo classes are present. Bit 0b01 means the detected
            // Dubbo version sorts below 2.7.0. For example, 0b11 tries Apache first and then
            // Alibaba.
            int version = checkDubboVersion();

            if ((version & 0b10) != 0) {
                loadApacheDubbo();
                if (dubbo != null) {
                    return;
                }
            }

            if ((version & 0b01) != 0) {
                loadAlibabaDubbo();
                if (dubbo != null) {
                    return;
                }
            }

            // Zero means neither Version class loaded or detection threw. Only then is this
            // warning logged, and init still goes on to the failure check below.
            if(version == 0){
                LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] 未发现可用的dubbo依赖，AKS将忽略dubbo初始化.");
            }
        }

        // Reached when JSF was not configured or failed to start, and no Dubbo loader produced a
        // client.
        if (jsf == null && dubbo == null) {
            LOGGER.error("[AKS CONFIG SECURITY:1.2.3] AKS 初始化失败.");
            FailFastException fe = new FailFastException("[AKS CONFIG SECURITY:1.2.3] AKS 初始化失败.");
            new MonitorMessageBuilder()
                    .className(getClass().getSimpleName())
                    .methodName("init")
                    .exception(fe)
                    .send();
            throw fe;
        }
    }

    /**
     * Builds an Alibaba Dubbo reference to CryptoDistanceService from the configured application
     * name and registry address, and wraps it in a DeviceCryptoService. Any Throwable is logged
     * and swallowed, which leaves dubbo null so init() can try the next option.
     */
    private void loadAlibabaDubbo() {
        try {
            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS alibaba dubbo开始进行初始化.");
            final ApplicationConfig application = new ApplicationConfig();
            application.setName(config.getDubboName());

            final RegistryConfig registry = new RegistryConfig();
            registry.setAddress(config.getDubboAddress());


            final ReferenceConfig<CryptoDistanceService> reference = new ReferenceConfig<CryptoDistanceService>();
            reference.setApplication(application);
            reference.setRegistry(registry);
            reference.setInterface(CryptoDistanceService.class);
            // With check turned off, get() does not fail at startup when no provider is available
            // yet.
            reference.setCheck(false);


            final CryptoDistanceService service = reference.get();
            DeviceCryptoService deviceCryptoService = new DeviceCryptoService();
            deviceCryptoService.setCryptoDisService(service);
            deviceCryptoService.setAppId(config.getAksAppId());
            // The Throwable catch also covers errors raised when the loaded client library lacks
            // this setter, so startup continues without it.
            try {
                deviceCryptoService.setHeartbeatInterval(118);
            } catch (Throwable t) {
                LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] 较低的AKS API版本，不支持设置心跳间隔，建议升级AKS API为最新版本.");
            }
            deviceCryptoService.init();
            // Assigned only after init() returns, so a client that failed to start is never
            // stored.
            dubbo = deviceCryptoService;

            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS alibaba dubbo初始化完成.");
            new MonitorMessageBuilder()
                    .className(this.getClass().getSimpleName())
                    .methodName("init")
                    .send();

            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS 初始化成功.");
        } catch (Throwable e) {
            LOGGER.error("[AKS CONFIG SECURITY:1.2.3] AKS alibaba dubbo初始化失败.", e);
        }
    }

    /**
     * Follows the same steps as the Alibaba loader, but reaches every Apache Dubbo class by name
     * through Reflector. Class.forName therefore throws here when those classes are absent, and
     * the catch leaves dubbo null.
     */
    private void loadApacheDubbo(){
        try {
            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS apache dubbo开始进行初始化.");
            final Reflector application = Reflector.of("org.apache.dubbo.config.ApplicationConfig").c().t().p();
            application.m("setName").t(String.class).p(config.getDubboName());

            final Reflector registry = Reflector.of("org.apache.dubbo.config.RegistryConfig").c().t().p();
            registry.m("setAddress").t(String.class).p(config.getDubboAddress());


            final Reflector reference = Reflector.of("org.apache.dubbo.config.ReferenceConfig").c().t().p();
            reference.m("setApplication").t(Class.forName("org.apache.dubbo.config.ApplicationConfig")).p(application.getInstance());
            reference.m("setRegistry").t(Class.forName("org.apache.dubbo.config.RegistryConfig")).p(registry.getInstance());
            reference.m("setInterface").t(Class.class).p(CryptoDistanceService.class);
            reference.m("setCheck").t(Boolean.class).p(false);

            final CryptoDistanceService service = reference.m("get").t().p();
            DeviceCryptoService deviceCryptoService = new DeviceCryptoService();
            deviceCryptoService.setCryptoDisService(service);
            deviceCryptoService.setAppId(config.getAksAppId());
            try {
                deviceCryptoService.setHeartbeatInterval(118);
            } catch (Throwable t) {
                LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] 较低的AKS API版本，不支持设置心跳间隔，建议升级AKS API为最新版本.");
            }
            deviceCryptoService.init();
            dubbo = deviceCryptoService;

            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS apache dubbo初始化完成.");
            new MonitorMessageBuilder()
                    .className(this.getClass().getSimpleName())
                    .methodName("init")
                    .send();

            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS 初始化成功.");
        } catch (Throwable e) {
            LOGGER.error("[AKS CONFIG SECURITY:1.2.3] AKS apache dubbo初始化失败.", e);
        }
    }

    /**
     * Builds a JSF consumer from the configured interface id, alias, protocol and URL, and wraps
     * it the same way as the Dubbo loaders. A failure logs a warning and leaves jsf null, so
     * init() moves on to Dubbo.
     */
    private void loadJSF() {
        try {
            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS Jsf开始进行初始化.");
            final ConsumerConfig<JSFCryptoDistanceService> consumerConfig = new ConsumerConfig<JSFCryptoDistanceService>();
            consumerConfig.setInterfaceId(config.getJsfInterfaceId());
            consumerConfig.setAlias(config.getJsfAlias());
            consumerConfig.setProtocol(config.getJsfProtocol());
            consumerConfig.setUrl(config.getJsfConsumerUrl());
            // Registration and subscription are both off, so the consumer relies on the URL set
            // above.
            consumerConfig.setRegister(false);
            consumerConfig.setSubscribe(false);
            consumerConfig.setHeartbeat(0);
            final JSFCryptoDistanceService service = consumerConfig.refer();

            DeviceCryptoService deviceCryptoService = new DeviceCryptoService();
            deviceCryptoService.setCryptoDisService(service);
            deviceCryptoService.setAppId(config.getAksAppId());
            try {
                deviceCryptoService.setHeartbeatInterval(118);
            } catch (Throwable t) {
                LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] 较低的AKS API版本，不支持设置心跳间隔，建议升级AKS API为最新版本.");
            }
            deviceCryptoService.init();
            jsf = deviceCryptoService;

            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS Jsf初始化完成.");
            new MonitorMessageBuilder()
                    .className(this.getClass().getSimpleName())
                    .methodName("init")
                    .send();
            LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS 初始化成功.");
        } catch (Throwable ex) {
            LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] AKS Jsf初始化失败.", ex);
        }
    }

    /**
     * 获得环境对应的AKS设置。
     *
     * @return 设置
     */
    protected abstract AksConfig config();

    @Override
    public String decrypt(String ciphertext) throws DecryptException {
        try {
            DeviceCryptoService service = jsf != null ? jsf : dubbo;
            String aliasName = config.getAksAliasName();
            byte[] bytes = service.decryptString(aliasName, ciphertext);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            throw new DecryptException(e);
        }
    }

    /**
     * 从classpath下的important.properties读取配置。
     *
     * @return 读取到的配置，文件不存在、读取失败或配置为空时返回null
     */
    protected AksConfig tryLoadConfig() {
        InputStream stream = null;
        try {
            stream = AbstractAksCipher.class.getClassLoader().getResourceAsStream("important.properties");
            if (stream == null) {
                return null;
            }

            final Properties props = new Properties();
            props.load(stream);

            final AksConfig config = new AksConfig();
            // Each writable AksConfig property maps to the key aks.config.security.<property>. For
            // example, aks.config.security.dubboAddress calls setDubboAddress with the raw string.
            final BeanInfo beanInfo = Introspector.getBeanInfo(AksConfig.class);
            final PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
            for(PropertyDescriptor property : descriptors) {
                final String name = property.getName();
                final Method method = property.getWriteMethod();
                // Skips the read-only class property and any property that has no setter.
                if("class".equals(name) || name == null || method == null) {
                    continue;
                }

                final String key = "aks.config.security." + name;
                if (props.containsKey(key)) {
                    // Only keys present in the file are applied, so absent keys stay null and
                    // count as unset for loadWithJSF, loadWithDubbo and emptyConfig.
                    method.invoke(config, props.getProperty(key));
                }
            }

            // A file with none of the recognised keys yields null, so subclasses fall back to
            // their full defaults.
            if (config.emptyConfig()) {
                return null;
            } else {
                return config;
            }
        } catch (Exception e) {
            // Any load or reflection failure is treated the same as a missing file.
            return null;
        } finally {
            // Errors on close are ignored, because the result has already been decided.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                stream = null;
            }
        }
    }

    /**
     * Returns a bitmask. It sets 0b10 when org.apache.dubbo.common.Version loads, and adds 0b01
     * when the reported version string compares below "2.7.0" case-insensitively. When the Apache
     * class is missing, only the Alibaba Version class is checked, and it can set only 0b01. For
     * example, Apache reporting "2.7.8" gives 0b10, since '0' < '8'; only Alibaba reporting
     * "2.6.5" gives 0b01, since '7' > '6'.
     */
    private int checkDubboVersion() {
        int version = 0;

        try {
            try {
                Class<?> clazz = Class.forName("org.apache.dubbo.common.Version");
                version |= 0b10;
                String v = Reflector.from(clazz).m("getVersion").t().p();
                if ("2.7.0".compareToIgnoreCase(v) > 0) {
                    version |= 0b01;
                }
            } catch (ClassNotFoundException e) {
                try {
                    Class<?> clazz = Class.forName("com.alibaba.dubbo.common.Version");
                    String v = Reflector.from(clazz).m("getVersion").t().p();
                    if ("2.7.0".compareToIgnoreCase(v) > 0) {
                        version |= 0b01;
                    }
                } catch (ClassNotFoundException ex) {
                    //ignore
                }
            }
        } catch (Throwable t) {
            // Any failure other than a missing class is logged here, and the bits gathered so far
            // are returned.
            LOGGER.warn("[AKS CONFIG SECURITY:1.2.3] " + t.getMessage(), t);
        }

        return version;
    }
}
