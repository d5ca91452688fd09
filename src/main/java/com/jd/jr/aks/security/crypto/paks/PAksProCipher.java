package com.jd.jr.aks.security.crypto.paks;

import com.jd.jr.aks.security.crypto.aks.AbstractAksCipher;
import com.jd.jr.aks.security.crypto.aks.AksConfig;

/**
 * Settings for the P_PRO environment. Creating an instance connects immediately and throws
 * FailFastException if no transport connects.
 */
public class PAksProCipher extends AbstractAksCipher {
    public PAksProCipher() {
        init();
    }

    @Override
    protected AksConfig config() {
        AksConfig config = tryLoadConfig();

        // No usable important.properties, so P_PRO defaults apply. The JSF URL lists two
        // comma-separated nodes. The ZooKeeper address names one node plus one more in its backup
        // parameter.
        if(config == null) {
            config = new AksConfig();
            config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
            config.setJsfAlias("AKS-JSF-p_config");
            config.setJsfProtocol("jsf");
            config.setJsfConsumerUrl("jsf://node-pp1.example:22000,jsf://node-pp2.example:22000");
            config.setDubboName("aks_config_security");
            config.setDubboAddress("zookeeper://node-pq1.example:22181?backup=node-pq2.example:22181");
            config.setAksAppId("YOUR_AKS_APP_ID");
            config.setAksAliasName("xsk_04_001");
        } else {
            // Missing JSF fields are filled one by one. Values from the file are kept.
            if(config.loadWithJSF()) {
                if(config.getJsfInterfaceId() == null) {
                    config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                }
                if(config.getJsfAlias() == null) {
                    config.setJsfAlias("AKS-JSF-p_config");
                }
                if(config.getJsfProtocol() == null) {
                    config.setJsfProtocol("jsf");
                }
                if(config.getJsfConsumerUrl() == null) {
                    config.setJsfConsumerUrl("jsf://node-pp1.example:22000,jsf://node-pp2.example:22000");
                }
            }

            // A file giving only one Dubbo field gets the P_PRO default for the other.
            if(config.loadWithDubbo()) {
                if(config.getDubboName() == null) {
                    config.setDubboName("aks_config_security");
                }
                if(config.getDubboAddress() == null) {
                    config.setDubboAddress("zookeeper://node-pq1.example:22181?backup=node-pq2.example:22181");
                }
            }

            // Neither transport was configured, so both get P_PRO defaults, while any app id
            // or alias from the file is kept.
            if(config.loadWithJSF() == false && config.loadWithDubbo() == false) {
                config.setJsfInterfaceId("com.wangyin.key.server.JSFCryptoDistanceService");
                config.setJsfAlias("AKS-JSF-p_config");
                config.setJsfProtocol("jsf");
                config.setJsfConsumerUrl("jsf://node-pp1.example:22000,jsf://node-pp2.example:22000");
                config.setDubboName("aks_config_security");
                config.setDubboAddress("zookeeper://node-pq1.example:22181?backup=node-pq2.example:22181");
            }

            // Applied in every case where the file left these unset.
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
