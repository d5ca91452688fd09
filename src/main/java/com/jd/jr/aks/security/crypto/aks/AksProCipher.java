/*
 * Supplies the AksConfig that AbstractAksCipher.init() uses, by merging important.properties with
 * this class's own defaults. It follows the same fill rules as the other subclasses and differs
 * only in the values. With no usable file, every field except aksHsmmZkAddress is set. Otherwise,
 * only the missing fields of a configured transport are completed, and both transports get
 * defaults when neither is configured. A missing app id or alias is filled in either way.
 */
package com.jd.jr.aks.security.crypto.aks;

public class AksProCipher extends AbstractAksCipher {
    /**
     * Runs init() here, so a failure to start any transport is thrown from the constructor.
     */
    public AksProCipher() {
        init();
    }

    @Override
    protected AksConfig config() {
        AksConfig config = tryLoadConfig();

        // null covers a missing, unreadable or all-empty file.
        if(config == null) {
            config = new AksConfig();
            config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
            config.setJsfAlias("AKS-JSF-config");
            config.setJsfProtocol("jsf");
            // The JSF default is a comma-separated list of six consumer URLs, and the Dubbo
            // default names one registry with backup entries in its query string.
            config.setJsfConsumerUrl("jsf://node-p1.example:22000,jsf://node-p2.example:22000,jsf://node-p3.example:22000,jsf://node-p4.example:22000,jsf://node-p5.example:22000,jsf://node-p6.example:22000");
            config.setDubboName("aks_config_security");
            config.setDubboAddress("zookeeper://node-q1.example:22181?backup=node-q2.example:22181,node-q3.example:22181,node-q4.example:22181,node-q5.example:22181");
            config.setAksAppId("YOUR_AKS_APP_ID");
            config.setAksAliasName("xsk_04_001");
        } else {
            // Fills JSF gaps only when at least one JSF key was given, so a file that configures
            // only Dubbo never turns on JSF.
            if(config.loadWithJSF()) {
                if(config.getJsfInterfaceId() == null) {
                    config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                }
                if(config.getJsfAlias() == null) {
                    config.setJsfAlias("AKS-JSF-config");
                }
                if(config.getJsfProtocol() == null) {
                    config.setJsfProtocol("jsf");
                }
                if(config.getJsfConsumerUrl() == null) {
                    config.setJsfConsumerUrl("jsf://node-p1.example:22000,jsf://node-p2.example:22000,jsf://node-p3.example:22000,jsf://node-p4.example:22000,jsf://node-p5.example:22000,jsf://node-p6.example:22000");
                }
            }

            // Dubbo defaults are added only when the file already named a Dubbo field.
            if(config.loadWithDubbo()) {
                if(config.getDubboName() == null) {
                    config.setDubboName("aks_config_security");
                }
                if(config.getDubboAddress() == null) {
                    config.setDubboAddress("zookeeper://node-q1.example:22181?backup=node-q2.example:22181,node-q3.example:22181,node-q4.example:22181,node-q5.example:22181");
                }
            }

            // For example, a file holding only aksAliasName enables no transport, so both
            // transports get the full defaults here.
            if(config.loadWithJSF() == false && config.loadWithDubbo() == false) {
                config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                config.setJsfAlias("AKS-JSF-config");
                config.setJsfProtocol("jsf");
                config.setJsfConsumerUrl("jsf://node-p1.example:22000,jsf://node-p2.example:22000,jsf://node-p3.example:22000,jsf://node-p4.example:22000,jsf://node-p5.example:22000,jsf://node-p6.example:22000");
                config.setDubboName("aks_config_security");
                config.setDubboAddress("zookeeper://node-q1.example:22181?backup=node-q2.example:22181,node-q3.example:22181,node-q4.example:22181,node-q5.example:22181");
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
