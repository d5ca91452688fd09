package com.jd.jr.aks.security.utils;

/**
 * <b>Description:</b>
 *
 * <p>
 * 字符串工具
 * </p>
 */
public abstract class StringsX {

    /**
     * 是否为空
     *
     * @param value 字符串
     * @return null或""时为true
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * 去掉前后缀，提取中间内容
     *
     * @param prefix 前缀，为空时不去掉
     * @param value  值
     * @param suffix 后缀，为空时不去掉
     * @return 中间内容
     */
    public static String infix(String prefix, String value, String suffix) {
        int begin = isEmpty(prefix) ? 0 : prefix.length();
        int end = isEmpty(suffix) ? value.length() : value.length() - suffix.length();
        return value.substring(begin, end);
    }
}
