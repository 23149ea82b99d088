package opc.ua.server.impl;

import com.prosysopc.ua.stack.common.ServiceResultException;
import com.prosysopc.ua.stack.transport.AsyncResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import opc.ua.server.corba.OpcEvent;
import opc.ua.server.corba.OpcServiceListenerPOA;
import opc.ua.server.corba.OpcValue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Servant through which the backend answers requests, pushes data changes and sends its commands.
 */
public class OpcServiceListenerImpl extends OpcServiceListenerPOA {
	private static final Logger LOGGER = Logger.getLogger(OpcServiceListenerImpl.class);

	/**
	 * Request id to the result that the backend's answer completes. Ids start at 1; id 0 marks data
	 * changes of subscriptions.
	 */
	private final Map<Integer, AsyncResult<Map<String, OpcValue>>> requests = new ConcurrentHashMap<>();
	/**
	 * The thread that terminate interrupts.
	 */
	private final Thread mainThread;
	private OpcUaNodeManager nodeManager;

	/**
	 * @param mainThread the thread that created the server; terminate interrupts it
	 */
	public OpcServiceListenerImpl(Thread mainThread) {
		this.mainThread = mainThread;
	}

	public void setNodeManager(OpcUaNodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}

	public void beginRequest(int requestId) {
		// An id that is already waiting is replaced, and its earlier result can no longer be
		// reached through this map.
		requests.put(requestId, new AsyncResult<Map<String, OpcValue>>());
	}

	public AsyncResult<Map<String, OpcValue>> getRequestResult(int requestId) {
		return requests.get(requestId);
	}

	/**
	 * Fails every request still waiting for its answer.
	 */
	protected void failRequests(String reason) {
		// Each result is removed before it is failed, so a late answer cannot also complete it.
		// The null check covers an answer that removed it first.
		for (Integer requestId : requests.keySet()) {
			AsyncResult<Map<String, OpcValue>> result = requests.remove(requestId);
			if (result != null) {
				result.setError(new ServiceResultException(reason));
			}
		}
	}

	@Override
	public void processOpcEvents(OpcEvent[] events, int requestId) {
		LOGGER.debug("processOpcEvents: " + events.length + " events for request " + requestId);
		// nodeManager must be set before the backend sends data changes; until then, an id of 0
		// throws NullPointerException.
		if (requestId == 0) {
			nodeManager.notifyDataChanges(events);
			return;
		}
		// Removing the result means a second answer for the same id is logged as unknown.
		AsyncResult<Map<String, OpcValue>> result = requests.remove(requestId);
		if (result == null) {
			LOGGER.warn("Answer for an unknown request: " + requestId);
			return;
		}
		Map<String, OpcValue> values = new HashMap<String, OpcValue>();
		for (OpcEvent event : events) {
			// A path listed twice keeps its last value.
			values.put(event.path, event.value);
		}
		result.setResult(values);
	}

	/**
	 * Switches the debug logging of the server on and off.
	 */
	@Override
	public void setLoggingState(boolean newstate) {
		// Sets the level for the whole opc.ua.server logger tree, not only for this class.
		Logger.getLogger("opc.ua.server").setLevel(newstate ? Level.DEBUG : Level.INFO);
		LOGGER.info("Debug logging " + (newstate ? "on" : "off"));
	}

	/**
	 * Asks the program to end: main wakes up and shuts the server down after this call returned.
	 */
	@Override
	public void terminate() {
		LOGGER.info("Terminate requested by the backend");
		// Nothing is torn down inside this call; the interrupted thread does the shutdown.
		mainThread.interrupt();
	}
}
