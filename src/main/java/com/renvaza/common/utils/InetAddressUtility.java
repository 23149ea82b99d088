package com.renvaza.common.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Provides utility methods for internet addresses.
 */
public final class InetAddressUtility {

    /**
     * Private, so the class is used only through its static methods.
     */
    private InetAddressUtility() {
	// prevents instantiation
    }

    /**
     * Tells whether the given address belongs to this host.
     * 
     * @param address
     *            the address to check
     * @return true for a wildcard or loopback address and for an address of one of this host's network interfaces.
     */
    public static boolean isLocalAddress(InetAddress address) {
	// Wildcard and loopback addresses count as local without asking the network interfaces.
	if (address.isAnyLocalAddress() || address.isLoopbackAddress()) {
	    return true;
	}
	// A failing interface lookup counts as not local instead of reaching the caller.
	try {
	    return NetworkInterface.getByInetAddress(address) != null;
	} catch (SocketException e) {
	    return false;
	}
    }
}
