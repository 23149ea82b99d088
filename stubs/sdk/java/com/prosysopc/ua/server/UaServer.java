/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateGenerator;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.DefaultServerCertificateValidator;

/**
 * An OPC UA server on opc.tcp://host:port for anonymous users, with a Basic256Sha256
 * SignAndEncrypt endpoint whose self-signed certificate is made at each start, and a SecurityPolicy
 * None endpoint only when unencrypted access is allowed. Otherwise the None endpoint is on the path
 * /discovery, where Milo serves discovery (GetEndpoints, FindServers) and no session. Client
 * certificates are trusted once they are moved from PKI/rejected to PKI/trusted/certs in the
 * working directory.
 */
public class UaServer {
	private final OpcUaServer server;

	public UaServer(String host, int port, String applicationName, boolean allowUnencrypted) throws Exception {
		String applicationUri = "urn:" + host + ":" + applicationName;
		KeyPair keyPair = SelfSignedCertificateGenerator.generateRsaKeyPair(2048);
		X509Certificate certificate = new SelfSignedCertificateBuilder(keyPair)
				.setCommonName(applicationName).setApplicationUri(applicationUri).addDnsName(host).build();
		EndpointConfiguration.Builder endpoint = EndpointConfiguration.newBuilder()
				.setBindAddress(host).setHostname(host).setBindPort(port).setCertificate(certificate);
		Set<EndpointConfiguration> endpoints = new HashSet<>();
		endpoints.add(endpoint.copy().setSecurityPolicy(SecurityPolicy.Basic256Sha256)
				.setSecurityMode(MessageSecurityMode.SignAndEncrypt).build());
		if (allowUnencrypted) {
			endpoints.add(endpoint.build());
		} else {
			endpoints.add(endpoint.copy().setPath("/discovery").build());
		}
		DefaultTrustListManager trustList = new DefaultTrustListManager(new File("PKI"));
		server = new OpcUaServer(OpcUaServerConfig.builder()
				.setApplicationUri(applicationUri)
				.setApplicationName(LocalizedText.english(applicationName))
				.setProductUri(applicationUri)
				.setEndpoints(endpoints)
				.setCertificateManager(new DefaultCertificateManager(keyPair, certificate))
				.setTrustListManager(trustList)
				.setCertificateValidator(new DefaultServerCertificateValidator(trustList))
				.build());
	}

	OpcUaServer getMiloServer() {
		return server;
	}

	public void start() throws InterruptedException, ExecutionException {
		server.startup().get();
	}

	public void shutdown() {
		server.shutdown().join();
	}
}
