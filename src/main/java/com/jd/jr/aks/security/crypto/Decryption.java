package com.jd.jr.aks.security.crypto;

import com.jd.jr.aks.security.exception.DecryptException;

/**
 * <b>Description:</b>
 *
 * <p>
 * 解密工具接口
 * </p>
 */
public interface Decryption {

    /**
     * 解密方法
     *
     * @param ciphertext 密文
     * @return 明文
     * @throws DecryptException 加解密异常
     */
    String decrypt(String ciphertext) throws DecryptException;


}
