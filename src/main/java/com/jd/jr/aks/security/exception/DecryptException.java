/*
 * Checked exception for one value that fails to decrypt, built from either a message or a cause.
 */
package com.jd.jr.aks.security.exception;

/**
 * <b>Description:</b>
 *
 * <p>
 * 解密异常(受检)：单个值解密失败
 * </p>
 */
public class DecryptException extends Exception {

    public DecryptException(String message) {
        super(message);
    }

    public DecryptException(Throwable cause) {
        super(cause);
    }
}
