package com.renvaza.common.utils.corbastuff;

import java.net.InetSocketAddress;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Provides the key and trust managers with which {@link CorbaSocketFactory} creates TLS sockets. A manager without
 * them makes the factory create plain sockets.
 */
public class CorbaSSLManager {

    /**
     * Null means plain server sockets. The same list serves every socket type and address.
     */
    private final List<KeyManager> keyManagers;

    private final List<TrustManager> trustManagers;

    /**
     * @param keyManagers
     *            key managers for server sockets, or null for plain server sockets
     * @param trustManagers
     *            trust managers for client sockets, or null for plain client sockets
     */
    public CorbaSSLManager(List<KeyManager> keyManagers, List<TrustManager> trustManagers) {
	// The lists are kept as given, not copied, so later changes by the caller show through.
	this.keyManagers = keyManagers;
	this.trustManagers = trustManagers;
    }

    /**
     * @return the key managers for a server socket of the given type on the given address, or null for a plain one.
     */
    public List<KeyManager> getKeyManagers(String type, InetSocketAddress address) {
	// The type and address are not consulted; every server socket gets the same key managers.
	return keyManagers;
    }

    /**
     * @return the trust managers for a socket of the given type to the given address, or null for a plain one.
     */
    public List<TrustManager> getTrustManagers(String type, InetSocketAddress address) {
	// The type and address are not consulted; every client socket gets the same trust managers.
	return trustManagers;
    }
}
