/*
 * Runs one server, one backend and one client shared by every test. Tests that change backend
 * state therefore restore it, or assert only on values they wrote themselves, and they measure
 * backend traffic from a mark taken before they act. Browse and Read checks use small helpers.
 * Monitored-item tests turn each notification into identifier=value text in a per-test queue and
 * wait on that queue, or poll the backend's call log, because delivery is asynchronous.
 */
package opc.ua.server.impl;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaMonitoredItem;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaSubscription;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseDirection;
import org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseResultMask;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MonitoringMode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.NodeClass;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.BrowseDescription;
import org.eclipse.milo.opcua.stack.core.types.structured.BrowseResult;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemModifyRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoringParameters;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.ReferenceDescription;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Browse, Read, Write and monitored items of a client, through the server started as main starts
 * it and the backend stand-in.
 */
class OpcUaServerTest {
	private static Backend backend;
	private static OpcUaServer server;
	private static Thread serverThread;
	private static OpcUaClient client;
	/**
	 * An instance field, and JUnit makes a new instance for each test, so leftover notifications
	 * never reach the next test.
	 */
	private final BlockingQueue<String> notifications = new LinkedBlockingQueue<>();

	@BeforeAll
	static void start() throws Exception {
		// The backend comes first because, as ServerLifecycleTest's first test shows, the server
		// fails to start when no backend is reachable.
		backend = new Backend();
		server = new OpcUaServer();
		server.initialize();
		// run blocks while serving, so it gets its own thread, which stop ends with shutdown
		// followed by join.
		serverThread = new Thread(server, "OPC UA Server");
		serverThread.start();
		client = Backend.connect();
	}

	@AfterAll
	static void stop() throws Exception {
		// The client leaves before the server stops, and the backend is stopped last, after the
		// server thread has finished.
		client.disconnect().get();
		server.shutdown();
		serverThread.join();
		backend.service.shutdown();
	}

	private static BrowseResult browseResult(String path) throws Exception {
		// A null path browses from the Objects folder, which is where the backend's top node
		// appears.
		NodeId nodeId = path == null ? Identifiers.ObjectsFolder : Backend.node(client, path);
		// Follows forward hierarchical references including subtypes, uses node class mask 0 for
		// every class, and asks for all result fields, so node class and type definition are
		// filled in.
		return client.browse(new BrowseDescription(nodeId, BrowseDirection.Forward,
				Identifiers.HierarchicalReferences, true, uint(0), uint(BrowseResultMask.All.getValue()))).get();
	}

	/** Browse name to node class and type definition of the node's children. */
	private static Map<String, String> browse(String path) throws Exception {
		// A TreeMap sorts by browse name, so toString gives the alphabetical order the expected
		// strings use. A repeated name keeps only its last reference.
		Map<String, String> children = new TreeMap<>();
		for (ReferenceDescription r : browseResult(path).getReferences()) {
			children.put(r.getBrowseName().getName(), r.getNodeClass() + " " + r.getTypeDefinition().getIdentifier());
		}
		return children;
	}

	@Test
	void browsesTheBackendTreeUnderObjects() throws Exception {
		// Each child maps to its node class followed by the identifier of its type definition, for
		// example "Object 61".
		assertEquals("Object 61", browse(null).get("Plant"));
		assertEquals("{Boiler=Object 61, Pump=Object 61}", browse("Plant").toString());
		assertEquals("{Running=Variable 63, Setpoint=Variable 63, Starts=Variable 63, Temperature=Variable 63}",
				browse("Plant.Boiler").toString());
		// An unknown node comes back as a status on the result and not as an exception.
		assertEquals(StatusCodes.Bad_NodeIdUnknown, browseResult("Plant.Nope").getStatusCode().getValue());
	}

	@Test
	void readsValuesOfEachTypeWithOneBackendRequest() throws Exception {
		// Lines printed before this mark are skipped by callsSince.
		int mark = backend.calls().size();
		List<DataValue> values = Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Temperature",
				"Plant.Pump.Enabled", "Plant.Boiler.Starts", "Plant.Pump.Vendor", "Plant.Boiler", "Plant.Nope");
		// The values are compared as boxed objects, so Starts must arrive as Integer 12 and not as
		// Long, and Temperature must arrive as Double 81.5.
		assertEquals(Arrays.asList(81.5, false, 12, "ACME"),
				Arrays.asList(values.subList(0, 4).stream().map(v -> v.getValue().getValue()).toArray()));
		assertTrue(values.get(0).getStatusCode().isGood() && values.get(0).getSourceTime() != null);
		// Plant.Boiler is an object, so its Value attribute answers with a bad status and no
		// value.
		assertTrue(values.get(4).getStatusCode().isBad());
		assertEquals(StatusCodes.Bad_NodeIdUnknown, values.get(5).getStatusCode().getValue());
		// All six nodes in one Read produce a single backend request.
		assertEquals(1, backend.callsSince(mark, "requestValues").size());
		// never browsed before: found through the backend
		assertTrue(backend.callsSince(mark, "resolveNodes").contains("resolveNodes [Plant.Pump, Plant.Pump.Vendor]"));
	}

	@Test
	void readsAttributesOfVariablesAndObjects() throws Exception {
		// AccessLevel arrives as an unsigned type, so both sides are compared as text. Temperature
		// gives "1", the CurrentRead bit alone, and Setpoint gives "3", CurrentRead with
		// CurrentWrite; this agrees with the rejected write of Temperature further down.
		assertEquals(Arrays.asList(uint(1).toString(), uint(3).toString()), Arrays.asList(
				Backend.read(client, 0, AttributeId.AccessLevel, "Plant.Boiler.Temperature", "Plant.Boiler.Setpoint")
						.stream().map(v -> v.getValue().getValue().toString()).toArray()));
		assertEquals(Identifiers.Double, Backend.read(client, 0, AttributeId.DataType, "Plant.Boiler.Temperature")
				.get(0).getValue().getValue());
		// In OPC UA, a ValueRank of -1 marks a scalar.
		assertEquals(-1, Backend.read(client, 0, AttributeId.ValueRank, "Plant.Boiler.Temperature").get(0)
				.getValue().getValue());
		assertEquals(StatusCodes.Bad_AttributeIdInvalid, Backend.read(client, 0, AttributeId.EventNotifier,
				"Plant.Boiler.Temperature").get(0).getStatusCode().getValue());
		// An object does answer EventNotifier, with 0, while the variable above is refused.
		assertEquals("0", Backend.read(client, 0, AttributeId.EventNotifier, "Plant.Boiler").get(0).getValue()
				.getValue().toString());
	}

	@Test
	void qualityOfTheBackendBecomesTheStatus() throws Exception {
		// The quality command changes what the backend reports for this node, and each quality
		// maps to its own status code.
		backend.service.command("quality Plant.Boiler.Starts COMM_FAILURE");
		assertEquals(StatusCodes.Bad_NoCommunication,
				Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Starts").get(0).getStatusCode().getValue());
		backend.service.command("quality Plant.Boiler.Starts CONFIG_ERROR");
		assertEquals(StatusCodes.Bad_AttributeIdInvalid,
				Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Starts").get(0).getStatusCode().getValue());
		// Setting GOOD again matters because other tests read Starts and expect 12.
		backend.service.command("quality Plant.Boiler.Starts GOOD");
		assertEquals(12, Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Starts").get(0).getValue().getValue());
	}

	@Test
	void recentValueAnswersWithoutBackendRequest() throws Exception {
		// maxAge 0 forces a backend fetch, which leaves a fresh value in the server.
		Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Temperature");
		int mark = backend.calls().size();
		// A maxAge of 3600000 ms, one hour, accepts that value, so no requestValues line follows
		// the mark.
		DataValue cached = Backend.read(client, 3600000, AttributeId.Value, "Plant.Boiler.Temperature").get(0);
		assertEquals(81.5, cached.getValue().getValue());
		assertEquals(0, backend.callsSince(mark, "requestValues").size());
	}

	@Test
	void writesValuesAndReadsThemBack() throws Exception {
		int mark = backend.calls().size();
		// Four types go in one request: Double, Boolean, Integer and String.
		List<StatusCode> results = Backend.write(client, "Plant.Boiler.Setpoint", AttributeId.Value, 75.5,
				"Plant.Boiler.Running", AttributeId.Value, false, "Plant.Pump.Speed", AttributeId.Value, 1200,
				"Plant.Pump.Label", AttributeId.Value, "Main pump");
		assertTrue(results.stream().allMatch(StatusCode::isGood), results.toString());
		// All four values reach the backend in a single setValues call.
		assertEquals(1, backend.callsSince(mark, "setValues").size());
		assertEquals(Arrays.asList(75.5, false, 1200, "Main pump"), Arrays.asList(Backend.read(client, 0,
				AttributeId.Value, "Plant.Boiler.Setpoint", "Plant.Boiler.Running", "Plant.Pump.Speed",
				"Plant.Pump.Label").stream().map(v -> v.getValue().getValue()).toArray()));
	}

	@Test
	void rejectedWritesAnswerBadAndTheOthersSucceed() throws Exception {
		int mark = backend.calls().size();
		List<StatusCode> results = Backend.write(client, "Plant.Boiler.Temperature", AttributeId.Value, 1.0,
				"Plant.Boiler.Setpoint", AttributeId.Value, 70.0, "Plant.Boiler", AttributeId.Value, 1.0,
				"Plant.Boiler.Setpoint", AttributeId.DisplayName, "x");
		// Only Setpoint succeeds; the three failures do not stop its write from going through.
		assertEquals(Arrays.asList(true, false, true, true),
				Arrays.asList(results.stream().map(StatusCode::isBad).toArray()), results.toString());
		// the object and the other attribute are not sent; the read-only variable comes back rejected
		assertEquals("setValues Plant.Boiler.Temperature=1.0 Plant.Boiler.Setpoint=70.0",
				backend.callsSince(mark, "setValues").get(0).replaceAll(" \\d+$", ""));
		// The read-back shows that the accepted write took effect alongside the rejected ones.
		assertEquals(70.0, Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Setpoint").get(0).getValue().getValue());
	}

	private UaSubscription subscribe(double interval, String... paths) throws Exception {
		// A 100 ms publishing interval, so notifications arrive soon after each sample.
		UaSubscription subscription = client.getSubscriptionManager().createSubscription(100.0).get();
		monitor(subscription, interval, paths);
		return subscription;
	}

	private List<UaMonitoredItem> monitor(UaSubscription subscription, double interval, String... paths)
			throws Exception {
		List<MonitoredItemCreateRequest> requests = new ArrayList<>();
		for (String path : paths) {
			requests.add(new MonitoredItemCreateRequest(
					new ReadValueId(Backend.node(client, path), AttributeId.Value.uid(), null, QualifiedName.NULL_VALUE),
					MonitoringMode.Reporting,
					new MonitoringParameters(uint(requests.size()), interval, null, uint(10), true)));
		}
		return subscription.createMonitoredItems(TimestampsToReturn.Both, requests,
				(item, i) -> item.setValueConsumer((it, value) -> notifications.add(
						it.getReadValueId().getNodeId().getIdentifier() + "=" + value.getValue().getValue()
								+ (value.getStatusCode().isGood() ? "" : " bad")))).get();
	}

	private String next() throws InterruptedException {
		// Returns null after ten seconds with no notification, which then fails the caller's
		// assertion.
		return notifications.poll(10, TimeUnit.SECONDS);
	}

	/** Waits until the backend has logged the call. */
	private void awaitCall(int mark, String call) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about ten seconds), for an exact line after the
		// mark, then asserts so a missing call fails with its text.
		for (int i = 0; i < 100 && !backend.calls().subList(mark, backend.calls().size()).contains(call); i++) {
			Thread.sleep(100);
		}
		assertTrue(backend.calls().subList(mark, backend.calls().size()).contains(call), call);
	}

	@Test
	void backendChangesReachTheMonitoredItem() throws Exception {
		UaSubscription subscription = subscribe(1000, "Plant.Pump.Speed");
		// The first notification is the current value, sent when the item is created.
		assertTrue(next().startsWith("Plant.Pump.Speed="));
		// browsing the parent again registers its children again: the item must stay the one notified
		browse("Plant.Pump");
		backend.service.command("set Plant.Pump.Speed 7");
		assertEquals("Plant.Pump.Speed=7", next());
		backend.service.command("quality Plant.Pump.Speed COMM_FAILURE");
		assertEquals("Plant.Pump.Speed=null bad", next());
		backend.service.command("quality Plant.Pump.Speed GOOD");
		// Quality goes back to GOOD before the subscription is deleted, so later reads of Speed
		// are not bad.
		client.getSubscriptionManager().deleteSubscription(subscription.getSubscriptionId()).get();
	}

	@Test
	void itemsCreatedTogetherSubscribeOncePerInterval() throws Exception {
		// Reads the four nodes before the mark is taken, so only the monitoring traffic lands
		// after it.
		Backend.read(client, 0, AttributeId.Value, "Plant.Pump.Label", "Plant.Boiler.Setpoint",
				"Plant.Boiler.Running", "Plant.Boiler.Temperature");
		int mark = backend.calls().size();
		UaSubscription subscription = client.getSubscriptionManager().createSubscription(100.0).get();
		// the backend holds the first subscribe, so the three items after it are handled as one batch
		synchronized (backend.service) {
			monitor(subscription, 1000, "Plant.Pump.Label");
			// The pause lets the first item's subscribe reach the backend and block there before
			// the other items are created.
			Thread.sleep(300);
			monitor(subscription, 1000, "Plant.Boiler.Setpoint", "Plant.Boiler.Running");
			monitor(subscription, 500, "Plant.Boiler.Temperature");
		}
		// Items with different intervals subscribe separately, so Temperature at 500 gets a call
		// of its own.
		awaitCall(mark, "subscribe [Plant.Boiler.Temperature] 500");
		List<String> subscribes = backend.callsSince(mark, "subscribe");
		// Setpoint and Running share the 1000 interval and must come in one subscribe call ending
		// with that interval.
		assertTrue(subscribes.stream().anyMatch(
				c -> c.contains("Plant.Boiler.Setpoint") && c.contains("Plant.Boiler.Running") && c.endsWith(" 1000")),
				subscribes.toString());
		client.getSubscriptionManager().deleteSubscription(subscription.getSubscriptionId()).get();
	}

	@Test
	void nodeIsSubscribedOnceAndUnsubscribedWithItsLastItem() throws Exception {
		int mark = backend.calls().size();
		UaSubscription subscription = subscribe(1000, "Plant.Pump.Enabled");
		assertEquals("Plant.Pump.Enabled=false", next());
		// A second item on the same node gets its own initial notification but causes no second
		// backend subscribe.
		List<UaMonitoredItem> second = monitor(subscription, 1000, "Plant.Pump.Enabled");
		assertEquals("Plant.Pump.Enabled=false", next());
		assertEquals(1, backend.callsSince(mark, "subscribe").size());

		UaMonitoredItem item = second.get(0);
		// The change to 250 and the change back to 1000 must each reach the backend. The long cast
		// prints 250.0 as "250", matching the expected line.
		for (double interval : new double[] { 250, 1000 }) {
			subscription.modifyMonitoredItems(TimestampsToReturn.Both, Arrays.asList(new MonitoredItemModifyRequest(
					item.getMonitoredItemId(), new MonitoringParameters(item.getClientHandle(), interval, null, uint(10), true))))
					.get();
			awaitCall(mark, "changeSubscription [Plant.Pump.Enabled] " + (long) interval);
		}
		assertEquals(2, backend.callsSince(mark, "changeSubscription").size());

		// Browsing registers the children again; the first item is still alive and must keep the
		// node subscribed.
		browse("Plant.Pump");
		subscription.deleteMonitoredItems(second).get();
		// Waits half a second for an unsubscribe, which must not appear while the first item is
		// alive.
		Thread.sleep(500);
		assertEquals(0, backend.callsSince(mark, "unsubscribe").size());
		// Deleting the subscription removes the node's last item, and that triggers the
		// unsubscribe.
		client.getSubscriptionManager().deleteSubscription(subscription.getSubscriptionId()).get();
		awaitCall(mark, "unsubscribe [Plant.Pump.Enabled]");
	}
}
