/*
 * Builds the AKS connection settings for the P_DEV environment by filling whatever a loaded config
 * leaves out with fixed P_DEV defaults. config() starts from tryLoadConfig(): a null result gets
 * every default, while a loaded config keeps its own values and only null fields of each enabled
 * transport are filled. The constructor runs the inherited init() as soon as an instance is made.
 */
package com.jd.jr.aks.security.crypto.paks;

import com.jd.jr.aks.security.crypto.aks.AbstractAksCipher;
import com.jd.jr.aks.security.crypto.aks.AksConfig;

/**
 * Settings for the P_DEV environment. Creating an instance connects immediately and throws
 * FailFastException if no transport connects.
 */
public class PAksDevCipher extends AbstractAksCipher {
    public PAksDevCipher() {
        init();
    }

    @Override
    protected AksConfig config() {
        // A non-null result can still leave any single field null, which is why the else branch
        // checks each field.
        AksConfig config = tryLoadConfig();

        // No usable important.properties, so every setting comes from the P_DEV defaults.
        if(config == null) {
            config = new AksConfig();
            config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
            config.setJsfAlias("AKS-JSF-p_dev");
            config.setJsfProtocol("jsf");
            config.setJsfConsumerUrl("jsf://node-pd1.example:22000");
            config.setDubboName("aks_config_security");
            config.setDubboAddress("zookeeper://node-pd2.example:8181");
            config.setAksAppId("YOUR_AKS_APP_ID");
            config.setAksAliasName("xsk_04_001");
        } else {
            // Only null fields are filled, so values from the file win; a file giving just
            // jsfAlias keeps that alias and gets the default interface id, protocol and URL.
            if(config.loadWithJSF()) {
                if(config.getJsfInterfaceId() == null) {
                    config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                }
                if(config.getJsfAlias() == null) {
                    config.setJsfAlias("AKS-JSF-p_dev");
                }
                if(config.getJsfProtocol() == null) {
                    config.setJsfProtocol("jsf");
                }
                if(config.getJsfConsumerUrl() == null) {
                    config.setJsfConsumerUrl("jsf://node-pd1.example:22000");
                }
            }

            if(config.loadWithDubbo()) {
                if(config.getDubboName() == null) {
                    config.setDubboName("aks_config_security");
                }
                if(config.getDubboAddress() == null) {
                    config.setDubboAddress("zookeeper://node-pd2.example:8181");
                }
            }

            // The file named neither transport, for example only aksAppId, so both JSF and Dubbo
            // get P_DEV defaults.
            if(config.loadWithJSF() == false && config.loadWithDubbo() == false) {
                // These six setters run unconditionally, because this branch is reached only when
                // the file enabled no transport.
                config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                config.setJsfAlias("AKS-JSF-p_dev");
                config.setJsfProtocol("jsf");
                config.setJsfConsumerUrl("jsf://node-pd1.example:22000");
                config.setDubboName("aks_config_security");
                config.setDubboAddress("zookeeper://node-pd2.example:8181");
            }

            // App id and alias are filled after the transport checks, whichever of them ran, so
            // any value the file gave is kept.
            if(config.getAksAppId() == null) {
                config.setAksAppId("YOUR_AKS_APP_ID");
            }
            if(config.getAksAliasName() == null) {
                config.setAksAliasName("xsk_04_001");
            }
        }

        // In every branch the returned config has a non-null app id and alias.
        return config;
    }
}
