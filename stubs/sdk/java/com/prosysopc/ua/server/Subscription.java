/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

/**
 * A client's subscription, wrapping Milo's.
 */
public class Subscription {
	private final org.eclipse.milo.opcua.sdk.server.subscriptions.Subscription subscription;

	Subscription(org.eclipse.milo.opcua.sdk.server.subscriptions.Subscription subscription) {
		this.subscription = subscription;
	}

	public double getPublishingInterval() {
		return subscription.getPublishingInterval();
	}
}
