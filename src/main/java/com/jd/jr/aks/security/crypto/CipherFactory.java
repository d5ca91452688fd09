/*
 * Builds the process-wide Decryption on first request and caches it in a static field, choosing
 * the implementation from EnvMode at that moment. Calls are synchronized, so concurrent first
 * calls produce a single instance. Once an instance is built, later mode changes do not replace
 * it.
 */
package com.jd.jr.aks.security.crypto;

import com.jd.jr.aks.security.configuration.EnvMode;
import com.jd.jr.aks.security.crypto.aks.AksDevCipher;
import com.jd.jr.aks.security.crypto.aks.AksProCipher;
import com.jd.jr.aks.security.crypto.aks.AksTestCipher;
import com.jd.jr.aks.security.crypto.paks.PAksDevCipher;
import com.jd.jr.aks.security.crypto.paks.PAksProCipher;
import com.jd.jr.aks.security.monitor.MonitorMessageBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Description:</b>
 *
 * <p>
 * 加解密({@link Decryption})工厂类(根据不同的环境以及环境变量选用不同的实现)
 * </p>
 *
 * @see Decryption
 * @see EnvMode
 */
public abstract class CipherFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(CipherFactory.class.getName());

    private static Decryption instance;

    public static synchronized Decryption getInstance() {
        if (instance != null) {
            return instance;
        }

        // The mode must be settled before the first call. EnableSecurityPropertiesConfiguration
        // makes that call after applying the Spring properties.
        EnvMode envMode = EnvMode.get();

        LOGGER.info("[AKS CONFIG SECURITY:1.2.3] AKS将以" + envMode.name() + "模式启动.");

        MonitorMessageBuilder.initClient();

        switch (envMode) {
            case OFF:
                instance = new DonothingCipher();
                break;

            case LOCAL:
                instance = new AesCipher(); //单机开发
                break;
            case DEV:
                instance = new AksDevCipher();
                break;
            case TEST:
                instance = new AksTestCipher();
                break;
            case P_DEV:
                instance = new PAksDevCipher();
                break;
            case P_PRO:
                instance = new PAksProCipher();
                break;

            // DEFAULT and PRO both land here, so a mode that was never set yields AksProCipher.
            default:
                instance = new AksProCipher();

        }

        return instance;
    }


}
