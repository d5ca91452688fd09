/*
 * Unchecked exception that aborts start-up when decryption or AKS initialization fails, built from
 * a message or a cause.
 */
package com.jd.jr.aks.security.exception;

/**
 * <b>Description:</b>
 *
 * <p>
 * 快速失败异常(非受检)：解密或AKS初始化失败时中止启动
 * </p>
 */
public class FailFastException extends RuntimeException {

    public FailFastException(String message) {
        super(message);
    }

    public FailFastException(Throwable cause) {
        super(cause);
    }
}
