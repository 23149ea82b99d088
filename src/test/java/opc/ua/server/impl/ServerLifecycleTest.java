/*
 * Runs the packaged main on its own thread through the program's whole life. The backend, main
 * thread and client are static and carried from one ordered test to the next, so an early failure
 * leaves later tests without them. The first run expects main to give up on its own when no
 * backend exists. The second starts the backend and waits for the server to answer; the third
 * stops and restarts the backend under a live monitored item; the fourth has the backend end the
 * program.
 */
package opc.ua.server.impl;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaSubscription;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MonitoringMode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoringParameters;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program as main runs it: the start without a backend, the backend's commands, the lost and
 * the regained connection, and terminate. The tests run in order on one program.
 */
@TestMethodOrder(OrderAnnotation.class)
class ServerLifecycleTest {
	private static Backend backend;
	private static Thread main;
	private static OpcUaClient client;

	private static Thread runMain() {
		// main runs on a separate thread so the test can wait on it with a timeout and then see
		// whether it returned.
		Thread thread = new Thread(() -> opc.ua.server.app.OpcUaServer.main(new String[0]), "main");
		thread.start();
		return thread;
	}

	@Test
	@Order(1)
	void startFailsWithoutBackendAndMainReturns() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard error during the run; the finally puts the previous stream back even
		// if the join throws.
		System.setErr(new PrintStream(printed, true));
		try {
			Thread failed = runMain();
			// Waits thirty seconds at most; if main is still alive after that, the test fails.
			failed.join(30000);
			assertFalse(failed.isAlive());
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("Start server encountered an error."), printed.toString());
	}

	@Test
	@Order(2)
	void backendSwitchesDebugLogging() throws Exception {
		backend = new Backend();
		main = runMain();
		// Retries every half second while the server comes up. After 62 failed attempts, about
		// half a minute, the last error is rethrown.
		for (int i = 0; client == null; i++) {
			try {
				client = Backend.connect();
			} catch (Exception e) {
				if (i > 60) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		backend.service.command("logging on");
		// The logging command switches the log4j level of the opc.ua.server logger, DEBUG for on
		// and INFO for off.
		assertEquals(Level.DEBUG, Logger.getLogger("opc.ua.server").getLevel());
		backend.service.command("logging off");
		assertEquals(Level.INFO, Logger.getLogger("opc.ua.server").getLevel());
	}

	@Test
	@Order(3)
	void lostConnectionAnswersNoCommunicationUntilTheBackendIsBack() throws Exception {
		BlockingQueue<String> notifications = new LinkedBlockingQueue<>();
		UaSubscription subscription = client.getSubscriptionManager().createSubscription(100.0).get();
		subscription.createMonitoredItems(TimestampsToReturn.Both, Arrays.asList(new MonitoredItemCreateRequest(
				new ReadValueId(Backend.node(client, "Plant.Pump.Speed"), AttributeId.Value.uid(), null,
						QualifiedName.NULL_VALUE),
				MonitoringMode.Reporting, new MonitoringParameters(uint(1), 1000.0, null, uint(10), true))),
				(item, i) -> item.setValueConsumer((it, value) -> notifications.add(value.getStatusCode().isGood()
						? String.valueOf(value.getValue().getValue()) : "bad"))).get();
		// The first notification carries the current value, and both reads succeeding shows the
		// backend is connected.
		assertEquals("1450", notifications.poll(10, TimeUnit.SECONDS));
		assertTrue(Backend.read(client, 0, AttributeId.Value, "Plant.Boiler.Setpoint", "Plant.Pump.Label").stream()
				.allMatch(v -> v.getStatusCode().isGood()));

		// From this point the server has no backend to reach.
		backend.service.shutdown();
		// the request fails instead of waiting, and the connection counts as lost
		assertEquals(StatusCodes.Bad_NoCommunication,
				Backend.read(client, 0, AttributeId.Value, "Plant.Pump.Label").get(0).getStatusCode().getValue());
		// The monitored item turns bad as well once the loss is noticed.
		assertEquals("bad", notifications.poll(10, TimeUnit.SECONDS));
		assertEquals(StatusCodes.Bad_NoCommunication,
				Backend.write(client, "Plant.Boiler.Setpoint", AttributeId.Value, 60.0).get(0).getValue());

		// A fresh backend on the same port with the same node file.
		backend = new Backend();
		// the next heartbeat connects again and refreshes the monitored item
		assertEquals("1450", notifications.poll(40, TimeUnit.SECONDS));
		// Writes succeed again once the connection is back.
		assertTrue(Backend.write(client, "Plant.Boiler.Setpoint", AttributeId.Value, 60.0).get(0).isGood());
	}

	@Test
	@Order(4)
	void terminateFromTheBackendEndsTheProgram() throws Exception {
		client.disconnect().get();
		backend.service.command("terminate");
		main.join(30000);
		assertFalse(main.isAlive());
		// Checked with contains because the line is a bare word, which callsSince cannot match. It
		// shows the program unregistered from the backend before it ended.
		assertTrue(backend.calls().contains("unregisterCallback"));
		// terminate leaves the backend running, so the test stops it itself.
		backend.service.shutdown();
	}
}
