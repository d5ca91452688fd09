/*
 * Passes text through unchanged in OFF mode, returning its input as is, and reports its
 * construction to the monitor.
 */
package com.jd.jr.aks.security.crypto;

import com.jd.jr.aks.security.monitor.MonitorMessageBuilder;

/**
 * <b>Description:</b>
 *
 * <p>
 * 不做解密,原样返回
 * </p>
 */
public class DonothingCipher implements Decryption {

    public DonothingCipher(){
        new MonitorMessageBuilder().className("DonothingCipher").methodName("constructor()").send();
    }

    @Override
    public String decrypt(String ciphertext){
        return ciphertext;
    }

}
