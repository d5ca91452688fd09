package com.jd.jr.aks.security.utils;

import java.util.regex.Pattern;

/**
 * <b>Description:</b>
 *
 * <p>
 * 校验工具
 * </p>
 */
public abstract class Verifys {

    /**
     * Standard Base64: groups of four, with at most two '=' of padding at the end.
     */
    private static final Pattern BASE64 = Pattern.compile("(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");

    /**
     * 是否可能是加密值
     *
     * @param prefix 前缀，为空时不校验
     * @param value  值
     * @param suffix 后缀，为空时不校验
     * @return 非空，且以设置的前缀开头、以设置的后缀结尾时为true
     */
    public static boolean maybe(String prefix, String value, String suffix) {
        if (StringsX.isEmpty(value)) {
            return false;
        }
        // The markers must not overlap, so that StringsX.infix can cut both off.
        int markers = (StringsX.isEmpty(prefix) ? 0 : prefix.length()) + (StringsX.isEmpty(suffix) ? 0 : suffix.length());
        return value.length() >= markers
                && (StringsX.isEmpty(prefix) || value.startsWith(prefix))
                && (StringsX.isEmpty(suffix) || value.endsWith(suffix));
    }

    /**
     * 是否不是Base64编码串
     *
     * @param value 值
     * @return 空值或不是合法的Base64编码串时为true
     */
    public static boolean notBase64(String value) {
        return StringsX.isEmpty(value) || !BASE64.matcher(value).matches();
    }
}
