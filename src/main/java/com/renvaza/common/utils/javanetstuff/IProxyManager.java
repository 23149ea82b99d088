package com.renvaza.common.utils.javanetstuff;

import java.net.Proxy;

/**
 * Callback for getting the proxy through which connections are made.
 */
public interface IProxyManager {

    /**
     * @return the proxy to connect through, or null for a direct connection.
     */
    Proxy getProxy();
}
