package com.wangyin.key.server;

/**
 * STAND-IN for the AKS client's remote key service interface (the maker's library, served by no
 * registry). It holds the one call that {@link DeviceCryptoService} makes; {@link KeyServer}
 * answers it.
 */
public interface CryptoDistanceService {

    /**
     * Decrypts Base64 ciphertext with the key held under the alias. A call without an alias only
     * checks that the service answers, and gives no bytes.
     */
    byte[] decrypt(String appId, String aliasName, String ciphertext);
}
