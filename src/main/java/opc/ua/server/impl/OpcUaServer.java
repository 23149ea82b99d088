package opc.ua.server.impl;

import com.prosysopc.ua.server.UaServer;

import org.apache.log4j.Logger;

/**
 * The OPC UA server: connects to the backend, serves its node tree in one namespace, and keeps the
 * backend connection alive while it runs.
 */
public class OpcUaServer implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(OpcUaServer.class);
	private static final String SETTINGS_FILE = "OpcUaServer.properties";

	/** The thread that creates the server; the backend's terminate interrupts it. */
	private final Thread mainThread = Thread.currentThread();
	private OpcUaService serviceWrapper;
	private OpcUaNodeManager nodeManager;
	private UaServer server;

	/**
	 * Loads the settings, connects to the backend and starts the OPC UA server. On failure nothing
	 * stays running.
	 */
	public void initialize() throws Exception {
		OpcUaApplicationSettings settings = OpcUaApplicationSettings.getInstance();
		// If loading fails, nothing has been started yet, so there is nothing to clean up.
		if (!settings.load(SETTINGS_FILE)) {
			throw new IllegalStateException("Settings could not be loaded from " + SETTINGS_FILE);
		}
		// Created before the try, so the catch can always shut it down.
		serviceWrapper = new OpcUaService(settings, mainThread);
		try {
			serviceWrapper.connect();
			server = new UaServer(settings.getHost(), settings.getPort(), settings.getApplicationName(),
					settings.getAllowUnencrypted());
			nodeManager = new OpcUaNodeManager(server, settings.getNamespaceUri(), serviceWrapper);
			// Both the service and its listener need the node manager before start, because state
			// changes and data changes are passed to it.
			serviceWrapper.setNodeManager(nodeManager);
			serviceWrapper.getOpcServiceListener().setNodeManager(nodeManager);
			server.start();
		} catch (Exception e) {
			// This also destroys the ORB. server is null if connect or the UaServer constructor
			// failed.
			serviceWrapper.shutdown();
			if (server != null) {
				server.shutdown();
			}
			throw e;
		}
		LOGGER.info("OPC UA server started on opc.tcp://" + settings.getHost() + ":" + settings.getPort());
	}

	/**
	 * Runs the backend connection loop until shutdown.
	 */
	@Override
	public void run() {
		// Blocks until shutdown or an interrupt ends the heartbeat loop.
		serviceWrapper.run();
	}

	public void shutdown() {
		// Valid only after initialize succeeded; before that, nodeManager and server are null.
		nodeManager.disconnectFromService();
		server.shutdown();
		LOGGER.info("OPC UA server stopped");
	}
}
