/*
 * Supplies the AksConfig that AbstractAksCipher.init() uses, by merging important.properties with
 * this class's own defaults. With no usable file, every field except aksHsmmZkAddress gets a
 * default. Otherwise, a partly configured transport is completed field by field, both transports
 * get defaults when neither is set, and a missing app id or alias is filled in.
 */
package com.jd.jr.aks.security.crypto.aks;

public class AksTestCipher extends AbstractAksCipher {
    /**
     * Runs init() here, so a failure to start any transport is thrown from the constructor.
     */
    public AksTestCipher() {
        init();
    }

    @Override
    protected AksConfig config() {
        AksConfig config = tryLoadConfig();

        // null covers a missing, unreadable or all-empty file.
        if(config == null) {
            config = new AksConfig();
            config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
            config.setJsfAlias("AKS-JSF-beta_jsf_conf");
            config.setJsfProtocol("jsf");
            config.setJsfConsumerUrl("jsf://node-t1.example:22000");
            config.setDubboName("aks_config_security");
            config.setDubboAddress("zookeeper://node-t2.example:8181");
            config.setAksAppId("YOUR_AKS_APP_ID");
            config.setAksAliasName("xsk_04_001");
        } else {
            // Fills JSF gaps only when at least one JSF key was given, so a file that configures
            // only Dubbo stays that way.
            if(config.loadWithJSF()) {
                if(config.getJsfInterfaceId() == null) {
                    config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                }
                if(config.getJsfAlias() == null) {
                    config.setJsfAlias("AKS-JSF-beta_jsf_conf");
                }
                if(config.getJsfProtocol() == null) {
                    config.setJsfProtocol("jsf");
                }
                if(config.getJsfConsumerUrl() == null) {
                    config.setJsfConsumerUrl("jsf://node-t1.example:22000");
                }
            }

            if(config.loadWithDubbo()) {
                if(config.getDubboName() == null) {
                    config.setDubboName("aks_config_security");
                }
                if(config.getDubboAddress() == null) {
                    config.setDubboAddress("zookeeper://node-t2.example:8181");
                }
            }

            // For example, a file with only aksAppId enables no transport, so both get defaults
            // here while the given app id is kept.
            if(config.loadWithJSF() == false && config.loadWithDubbo() == false) {
                config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                config.setJsfAlias("AKS-JSF-beta_jsf_conf");
                config.setJsfProtocol("jsf");
                config.setJsfConsumerUrl("jsf://node-t1.example:22000");
                config.setDubboName("aks_config_security");
                config.setDubboAddress("zookeeper://node-t2.example:8181");
            }

            // Applied whenever a file was loaded, regardless of which transport it configured.
            if(config.getAksAppId() == null) {
                config.setAksAppId("YOUR_AKS_APP_ID");
            }
            if(config.getAksAliasName() == null) {
                config.setAksAliasName("xsk_04_001");
            }
        }

        return config;
    }
}
