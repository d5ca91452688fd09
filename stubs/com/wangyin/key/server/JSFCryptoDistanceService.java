package com.wangyin.key.server;

/**
 * STAND-IN for the AKS client's key service interface as served over JSF (the maker's library,
 * served by no registry): the same call as {@link CryptoDistanceService}.
 */
public interface JSFCryptoDistanceService extends CryptoDistanceService {
}
