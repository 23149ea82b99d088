package opc.ua.server.impl;

import com.renvaza.common.utils.corbastuff.CorbaSSLManager;
import com.renvaza.common.utils.corbastuff.CorbaSocketFactory;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import opc.ua.server.corba.OPC_HEARTBEAT_INTERVAL;
import opc.ua.server.corba.OpcNode;
import opc.ua.server.corba.OpcService;
import opc.ua.server.corba.OpcServiceHelper;
import opc.ua.server.corba.OpcServiceListener;
import opc.ua.server.corba.OpcServiceListenerHelper;
import opc.ua.server.corba.OpcValue;

import org.apache.log4j.Logger;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Wraps the backend's OpcService, reached over CORBA through the naming service. A failing call marks
 * the connection lost; the loop in run() checks a live connection every heartbeat interval and tries
 * to connect again at the same pace while it is lost. Each change of state goes to the node manager.
 */
public class OpcUaService implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(OpcUaService.class);
	/**
	 * Returned for every failed call. It has zero length, so callers cannot change it.
	 */
	private static final OpcNode[] NO_NODES = new OpcNode[0];

	private final OpcUaApplicationSettings settings;
	private final OpcServiceListenerImpl listener;
	/**
	 * Atomic, so that setConnected reports each change of state only once, even across threads.
	 */
	private final AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * Monitor on which the loop waits, so that shutdown can wake it before the interval ends.
	 */
	private final Object heartbeat = new Object();
	/**
	 * Volatile, so the loop sees the write made by shutdown on another thread.
	 */
	private volatile boolean running = true;
	private ORB orb;
	private OpcServiceListener listenerReference;
	private OpcService service;
	private OpcNode rootNode;
	private OpcUaNodeManager nodeManager;
	private Thread thread;

	/**
	 * @param mainThread the thread that created the server, which the backend's terminate interrupts
	 */
	public OpcUaService(OpcUaApplicationSettings settings, Thread mainThread) {
		this.settings = settings;
		this.listener = new OpcServiceListenerImpl(mainThread);
	}

	public void setNodeManager(OpcUaNodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}

	/**
	 * Resolves the service under (Service.Id, Service.Kind) in the naming service at
	 * Orb.Host:Orb.Port and registers the listener, whose answer is the root node.
	 */
	public synchronized void connect() throws UserException {
		// The ORB, the POA and the listener reference are created once and kept across reconnects;
		// only the naming lookup and the registration repeat.
		if (orb == null) {
			// The factory must have its SSL manager before the ORB creates any socket; CORBA runs
			// over plain sockets here.
			CorbaSocketFactory.setSSLManager(new CorbaSSLManager(null, null));
			Properties properties = new Properties();
			properties.setProperty("org.omg.CORBA.ORBInitialHost", settings.getOrbHost());
			properties.setProperty("org.omg.CORBA.ORBInitialPort", String.valueOf(settings.getOrbPort()));
			// The initial host and port properties point resolve_initial_references("NameService")
			// at the configured naming service.
			orb = ORB.init(new String[0], properties);
			POA rootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			// Until the POA manager is active, calls from the backend to the listener are not
			// dispatched.
			rootPoa.the_POAManager().activate();
			listenerReference = OpcServiceListenerHelper.narrow(rootPoa.servant_to_reference(listener));
		}
		NameComponent[] name = { new NameComponent(settings.getServiceId(), settings.getServiceKind()) };
		service = OpcServiceHelper.narrow(
				NamingContextHelper.narrow(orb.resolve_initial_references("NameService")).resolve(name));
		// If resolve or registerCallback throws, connected stays false, and run tries again on the
		// next heartbeat.
		rootNode = service.registerCallback(listenerReference);
		LOGGER.info("Connected to the backend, root node " + rootNode.path);
		setConnected(true);
	}

	/**
	 * Checks the connection every heartbeat interval until shutdown.
	 */
	@Override
	public void run() {
		// Kept for getThread, so other code can reach the loop's thread.
		thread = Thread.currentThread();
		while (running) {
			synchronized (heartbeat) {
				try {
					// The wait lasts for the interval, in milliseconds, unless shutdown wakes it
					// earlier. An early wakeup only makes the next check come sooner.
					heartbeat.wait(OPC_HEARTBEAT_INTERVAL.value);
				} catch (InterruptedException e) {
					// An interrupt ends the loop, just as shutdown does.
					break;
				}
			}
			// Checked again after waking, so that a shutdown triggers no further probe or
			// reconnect.
			if (!running) {
				break;
			}
			if (isConnected()) {
				// getCurrentTime serves only as a liveness probe. A failure goes through call,
				// which marks the connection lost and fails the waiting requests.
				call(() -> service.getCurrentTime(), 0L);
			} else {
				try {
					connect();
				} catch (UserException | SystemException e) {
					// Logged at debug level, because this repeats on every heartbeat while the
					// backend is down.
					LOGGER.debug("Backend still not reachable: " + e);
				}
			}
		}
		LOGGER.info("Backend connection loop ended");
	}

	/**
	 * Ends the loop, unregisters the listener and shuts the ORB down.
	 */
	public void shutdown() {
		// Cleared before the notify, so the woken loop sees it and exits.
		running = false;
		synchronized (heartbeat) {
			heartbeat.notifyAll();
		}
		if (isConnected()) {
			try {
				// Only a live connection is unregistered. A failure is logged so that the ORB
				// still gets destroyed.
				service.unregisterCallback(listenerReference);
			} catch (SystemException e) {
				LOGGER.warn("Unregistering from the backend failed: " + e);
			}
		}
		// Set directly instead of through setConnected, so the node manager is not notified during
		// shutdown.
		connected.set(false);
		// The ORB is still null if connect failed before creating it.
		if (orb != null) {
			orb.destroy();
		}
	}

	public Thread getThread() {
		return thread;
	}

	public boolean isConnected() {
		return connected.get();
	}

	public OpcServiceListenerImpl getOpcServiceListener() {
		return listener;
	}

	public OpcNode getRootNode() {
		return rootNode;
	}

	public Any createAny() {
		// Needs an earlier connect to have created the ORB; before that, orb is null.
		return orb.create_any();
	}

	public OpcNode[] getChildren(String path) {
		return call(() -> service.getChildren(path), NO_NODES);
	}

	public OpcNode[] resolveNodes(String[] paths) {
		return call(() -> service.resolveNodes(paths), NO_NODES);
	}

	public OpcNode[] subscribe(String[] paths, long interval) {
		return call(() -> service.subscribe(paths, interval), NO_NODES);
	}

	public OpcNode[] changeSubscription(String[] paths, long interval) {
		return call(() -> service.changeSubscription(paths, interval), NO_NODES);
	}

	public OpcNode[] unsubscribe(String[] paths) {
		return call(() -> service.unsubscribe(paths), NO_NODES);
	}

	/**
	 * The values come back through the listener under the request id.
	 */
	public OpcNode[] requestValues(String[] paths, int requestId) {
		return call(() -> service.requestValues(paths, requestId), NO_NODES);
	}

	public OpcNode[] setValues(String[] paths, OpcValue[] values, int requestId) {
		return call(() -> service.setValues(paths, values, requestId), NO_NODES);
	}

	/**
	 * Calls the backend while connected. A failed call, or one while not connected, marks the
	 * connection lost and fails the requests still waiting for their answers.
	 */
	private <T> T call(Supplier<T> backendCall, T failed) {
		// While not connected, the backend is not called at all and the fallback value is
		// returned.
		if (isConnected()) {
			try {
				return backendCall.get();
			} catch (SystemException e) {
				LOGGER.warn("Backend call failed: " + e);
			}
		}
		// Reached after a failed call or when not connected, so every such call also fails all
		// waiting requests.
		setConnected(false);
		listener.failRequests("No connection to the backend");
		return failed;
	}

	private void setConnected(boolean newState) {
		// compareAndSet makes only a real change log and notify; repeated failures notify once.
		if (connected.compareAndSet(!newState, newState)) {
			LOGGER.info(newState ? "Backend connected" : "Backend connection lost");
			// Null during the first connect from OpcUaServer.initialize, which sets the node
			// manager afterwards; that first change is only logged.
			if (nodeManager != null) {
				nodeManager.notifyServiceState(newState);
			}
		}
	}
}
