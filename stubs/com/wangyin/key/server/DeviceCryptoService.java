package com.wangyin.key.server;

/**
 * STAND-IN for the AKS client's DeviceCryptoService (the maker's library, served by no registry):
 * the members that the library calls, each decrypt a round trip to the key service.
 */
public class DeviceCryptoService {

    private CryptoDistanceService cryptoDisService;
    private String appId;

    public void setCryptoDisService(CryptoDistanceService cryptoDisService) {
        this.cryptoDisService = cryptoDisService;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The stand-in keeps no connection open between calls, so it sends no heartbeat.
     */
    public void setHeartbeatInterval(int heartbeatInterval) {
    }

    /**
     * The first round trip: fails when the key service does not answer.
     */
    public void init() {
        cryptoDisService.decrypt(appId, null, null);
    }

    public byte[] decryptString(String aliasName, String ciphertext) {
        return cryptoDisService.decrypt(appId, aliasName, ciphertext);
    }
}
