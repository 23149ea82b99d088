/*
 * Runs the backend service in-process and keeps everything it prints in memory, so tests can count
 * and match its call lines. The static helpers open a client session and send batched Read and
 * Write requests addressed by dotted node path. Tests first take calls().size() as a mark, then
 * act, then look only at later lines through callsSince.
 */
package opc.ua.server.impl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import opc.ua.backend.OpcServiceBackend;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;

/**
 * The backend stand-in with the shipped node file on the port of the settings, keeping the lines
 * it prints for each call, and a client of the server on the settings' endpoint.
 */
class Backend {
	static final String NODES = "stubs/backend/nodes.txt";
	static final String ENDPOINT = "opc.tcp://localhost:52520";

	private final ByteArrayOutputStream calls = new ByteArrayOutputStream();
	final OpcServiceBackend service;

	Backend() throws Exception {
		// With autoflush on, each printed line shows up in calls right away.
		service = OpcServiceBackend.start(NODES, 11153, new PrintStream(calls, true));
	}

	List<String> calls() {
		// Splits the log on newlines; trailing empty strings are dropped, so a final newline adds
		// no entry.
		return Arrays.asList(calls.toString().split("\n"));
	}

	/** The calls logged since the given count, that start with the given word. */
	List<String> callsSince(int mark, String word) {
		// Requiring a space after the word stops a longer word that begins with it from matching.
		// A line holding only a bare word, such as unregisterCallback, never matches, so
		// ServerLifecycleTest checks such lines with contains.
		return calls().subList(mark, calls().size()).stream().filter(l -> l.startsWith(word + " "))
				.collect(Collectors.toList());
	}

	static OpcUaClient connect() throws Exception {
		OpcUaClient client = OpcUaClient.create(ENDPOINT,
				endpoints -> endpoints.stream()
						.filter(e -> e.getSecurityPolicyUri().equals(SecurityPolicy.None.getUri())).findFirst(),
				config -> config.build());
		// Blocks until the session is established.
		client.connect().get();
		return client;
	}

	static NodeId node(OpcUaClient client, String path) {
		// The identifier is the dotted path as a string, in the namespace with this URI. The index
		// is looked up per client because the server assigns it.
		return new NodeId(client.getNamespaceTable().getIndex("http://www.opc.org/OPCUA/OpcUaServer"), path);
	}

	static List<DataValue> read(OpcUaClient client, double maxAge, AttributeId attribute, String... paths)
			throws Exception {
		List<ReadValueId> ids = Arrays.stream(paths)
				.map(p -> new ReadValueId(node(client, p), attribute.uid(), null, QualifiedName.NULL_VALUE))
				.collect(Collectors.toList());
		// maxAge is in milliseconds, as OPC UA Read defines: 0 demands a fresh value, and larger
		// values allow a cached one. Results come back in path order.
		return Arrays.asList(client.read(maxAge, TimestampsToReturn.Both, ids).get().getResults());
	}

	/** Writes path, attribute, value triples. */
	static List<StatusCode> write(OpcUaClient client, Object... triples) throws Exception {
		// Makes one WriteValue for each full triple: 12 arguments give 4, and any arguments left
		// over past a multiple of three are ignored.
		WriteValue[] values = new WriteValue[triples.length / 3];
		for (int i = 0; i < values.length; i++) {
			// Status and timestamps are left null so only the value is written. The Variant's type
			// follows the Java object, for example Integer 1200 against Double 75.5.
			values[i] = new WriteValue(node(client, (String) triples[3 * i]), ((AttributeId) triples[3 * i + 1]).uid(),
					null, new DataValue(new Variant(triples[3 * i + 2]), null, null));
		}
		return Arrays.asList(client.write(Arrays.asList(values)).get().getResults());
	}
}
