/*
 * Holds the process-wide decryption mode, key prefix and key suffix in static fields guarded by
 * the class lock. Each value is first-writer-wins: the mode can leave DEFAULT only once, and the
 * prefix or suffix can be set only while still empty, so later calls are silently ignored. Values
 * arrive in order: first from environment variables and system properties in the static block,
 * then from the @EnableAksSecurity attributes, then from the Spring properties named by the three
 * keys.
 */
package com.jd.jr.aks.security.configuration;

import com.jd.jr.aks.security.utils.StringsX;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * <b>Description:</b>
 *
 * <p>
 * 环境模式(控制是否加解密) : 通过环境变量、系统属性（AKS_CONFIG_SECURITY_MODE）或Spring环境属性进行读取
 * </p>
 *
 * <p>
 * 获取环境模式
 * 设置环境模式(只生效一次)
 * 读取前缀
 * 设置前缀(只生效一次)
 * 读取后缀
 * 设置后缀(只生效一次)
 */
public enum EnvMode {
    OFF,

    LOCAL,

    DEV,
    TEST,

    PRO,

    P_DEV,
    P_PRO,

    //AKS
    DEFAULT;

    public static final String MODE_KEY = "aks.config.security.mode";
    public static final String PREFIX_KEY = "aks.config.security.prefix";
    public static final String SUFFIX_KEY = "aks.config.security.suffix";

    public static final Set<String> buildinKeys = new HashSet<>(Arrays.asList(MODE_KEY, PREFIX_KEY, SUFFIX_KEY));

    private static EnvMode mode;
    private static String prefix;
    private static String suffix;

    static {

        // This assigns the static field; the local String mode declared below shadows it only from
        // its declaration onward.
        mode = EnvMode.DEFAULT;

        //mode
        String mode = System.getenv("AKS_CONFIG_SECURITY_MODE");
        if (mode != null && !"".equals(mode)) {
            set(mode);
        }

        //prefix
        String prefix = System.getenv("AKS_CONFIG_SECURITY_PREFIX");
        if (prefix != null && !"".equals(prefix)) {
            prefix(prefix);
        }

        //suffix
        String suffix = System.getenv("AKS_CONFIG_SECURITY_SUFFIX");
        if (suffix != null && !"".equals(suffix)) {
            suffix(suffix);
        }

        //mode
        mode = System.getProperty("AKS_CONFIG_SECURITY_MODE");
        if (mode != null && !"".equals(mode)) {
            set(mode);
        }

        //prefix
        prefix = System.getProperty("AKS_CONFIG_SECURITY_PREFIX");
        if (prefix != null && !"".equals(prefix)) {
            prefix(prefix);
        }

        //suffix
        suffix = System.getProperty("AKS_CONFIG_SECURITY_SUFFIX");
        if (suffix != null && !"".equals(suffix)) {
            suffix(suffix);
        }

    }

    public static synchronized EnvMode get() {
        return mode;
    }

    public static synchronized void set(EnvMode mode) {
        // DEFAULT counts as unset, so a DEFAULT value can still be replaced. Any other mode, OFF
        // included, stays for the life of the class.
        if (EnvMode.mode != null && EnvMode.mode != DEFAULT) {
            return;
        }

        EnvMode.mode = mode;
    }

    public static synchronized void set(EnvMode mode, String prefix, String suffix) {
        set(mode);
        prefix(prefix);
        suffix(suffix);

    }

    public static synchronized void set(String mode, String prefix, String suffix) {
        set(mode);
        prefix(prefix);
        suffix(suffix);

    }

    public static synchronized void set(String mode) {

        // Matching ignores case. Any other string, such as "default" or "prod", leaves the mode
        // unchanged.
        if ("off".equalsIgnoreCase(mode) || "false".equalsIgnoreCase(mode)) { //or false
            set(OFF);

        } else if ("local".equalsIgnoreCase(mode)) {
            set(LOCAL);

        } else if ("dev".equalsIgnoreCase(mode)) {
            set(DEV);

        } else if ("test".equalsIgnoreCase(mode)) {
            set(TEST);

        } else if ("pro".equalsIgnoreCase(mode)) {
            set(PRO);

        } else if ("p_dev".equalsIgnoreCase(mode)) {
            set(P_DEV);

        } else if ("p_pro".equalsIgnoreCase(mode)) {
            set(P_PRO);
        }
    }

    public static synchronized String prefix() {
        return prefix;
    }

    public static synchronized void prefix(String prefix) {

        // The first value that StringsX.isEmpty does not count as empty is kept; the suffix setter
        // follows the same rule.
        if (!StringsX.isEmpty(EnvMode.prefix)) {
            return;
        }

        EnvMode.prefix = prefix;
    }

    public static synchronized String suffix() {
        return suffix;
    }

    public static synchronized void suffix(String suffix) {

        if (!StringsX.isEmpty(EnvMode.suffix)) {
            return;
        }

        EnvMode.suffix = suffix;
    }
}
