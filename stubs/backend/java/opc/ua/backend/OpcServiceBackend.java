/*
 * Stand-in for the management backend, a server that commands devices and is not rebuilt here: it
 * serves OpcService over CORBA from a node tree read from a text file, prints one line for each call
 * it receives, and reads commands from standard input to act as the devices and the backend would.
 */
package opc.ua.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import opc.ua.server.corba.OpcAccess;
import opc.ua.server.corba.OpcDataType;
import opc.ua.server.corba.OpcEvent;
import opc.ua.server.corba.OpcNode;
import opc.ua.server.corba.OpcQuality;
import opc.ua.server.corba.OpcServiceListener;
import opc.ua.server.corba.OpcServicePOA;
import opc.ua.server.corba.OpcValue;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Usage: OpcServiceBackend NODE_FILE [PORT]. The naming service runs in the same process on PORT
 * (default 11153), the service is bound there under (OpcUa, XX). Each line of the node file is
 * "PATH TYPE ACCESS [VALUE]" with TYPE one of NODE, STRING, INTEGER, FLOAT, BOOLEAN and ACCESS one of
 * READ, READ_WRITE; the first line is the root, a node's parent is its path before the last '.'.
 * Commands: set PATH VALUE, quality PATH GOOD|COMM_FAILURE|CONFIG_ERROR, logging on|off, terminate.
 */
public class OpcServiceBackend extends OpcServicePOA {
	private static final int DEFAULT_PORT = 11153;

	private static class Node {
		OpcNode node;
		Any value;
		OpcQuality quality = OpcQuality.OPC_GOOD;
		final List<OpcNode> children = new ArrayList<>();
	}

	private final ORB orb;
	private final PrintStream log;
	private final Map<String, Node> nodes = new LinkedHashMap<>();
	private final Node root;
	private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
	/** Answers go back from this thread, after the call that asked for them returned. */
	private final ExecutorService callbacks = Executors.newSingleThreadExecutor();
	private volatile OpcServiceListener listener;

	public static void main(String[] args) throws Exception {
		OpcServiceBackend backend = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT,
				System.out);
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
		for (String line = commands.readLine(); line != null; line = commands.readLine()) {
			backend.command(line);
		}
		backend.orb.run();
	}

	/**
	 * Starts the naming service and the backend's service on the port, logging each call to log.
	 */
	public static OpcServiceBackend start(String nodeFile, int port, PrintStream log) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("com.sun.CORBA.ORBServerPort", String.valueOf(port));
		properties.setProperty("org.omg.CORBA.ORBInitialPort", String.valueOf(port));
		ORB orb = ORB.init(new String[0], properties);
		new com.sun.corba.se.impl.naming.cosnaming.TransientNameService((com.sun.corba.se.spi.orb.ORB) orb);
		OpcServiceBackend backend = new OpcServiceBackend(orb, Files.readAllLines(Paths.get(nodeFile)), log);
		POA rootPoa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		rootPoa.the_POAManager().activate();
		NamingContext naming = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
		naming.rebind(new NameComponent[] { new NameComponent("OpcUa", "XX") }, rootPoa.servant_to_reference(backend));
		log.println("backend ready on port " + port + ", root " + backend.root.node.path);
		return backend;
	}

	private OpcServiceBackend(ORB orb, List<String> lines, PrintStream log) throws IOException {
		this.orb = orb;
		this.log = log;
		Node first = null;
		for (String line : lines) {
			String[] fields = line.trim().split("\\s+", 4);
			if (fields[0].isEmpty() || fields[0].startsWith("#")) {
				continue;
			}
			Node node = new Node();
			String path = fields[0];
			int dot = path.lastIndexOf('.');
			node.node = new OpcNode(OpcDataType.from_int(typeOf(fields[1])), path.substring(dot + 1), path,
					"READ_WRITE".equals(fields[2]) ? OpcAccess.OPC_READ_WRITE : OpcAccess.OPC_READ);
			node.value = parse(node.node.dataType, fields.length > 3 ? fields[3] : "");
			if (first == null) {
				first = node;
			} else {
				nodes.get(path.substring(0, dot)).children.add(node.node);
			}
			nodes.put(path, node);
		}
		root = first;
	}

	private static int typeOf(String name) {
		return Arrays.asList("INVALID", "NODE", "STRING", "INTEGER", "FLOAT", "BOOLEAN").indexOf(name);
	}

	private Any parse(OpcDataType type, String text) {
		Any any = orb.create_any();
		switch (type.value()) {
			case OpcDataType._OPC_DATATYPE_STRING: any.insert_wstring(text); break;
			case OpcDataType._OPC_DATATYPE_INTEGER: any.insert_long(Integer.parseInt(text)); break;
			case OpcDataType._OPC_DATATYPE_FLOAT: any.insert_double(Double.parseDouble(text)); break;
			case OpcDataType._OPC_DATATYPE_BOOLEAN: any.insert_boolean(Boolean.parseBoolean(text)); break;
			default: break;
		}
		return any;
	}

	/** The kind of value that a node of each data type holds; a NODE holds none. */
	private static final TCKind[] KINDS = { null, null, TCKind.tk_wstring, TCKind.tk_long, TCKind.tk_double,
			TCKind.tk_boolean };

	private static String text(Any any) {
		switch (any.type().kind().value()) {
			case TCKind._tk_wstring: return any.extract_wstring();
			case TCKind._tk_long: return String.valueOf(any.extract_long());
			case TCKind._tk_double: return String.valueOf(any.extract_double());
			case TCKind._tk_boolean: return String.valueOf(any.extract_boolean());
			default: return "-";
		}
	}

	private OpcEvent event(Node node) {
		return new OpcEvent(node.node.path, new OpcValue(node.quality, node.value, System.currentTimeMillis()));
	}

	/** Known nodes of the paths in order; the paths of unknown ones go to unknown. */
	private List<Node> find(String[] paths, List<OpcNode> unknown) {
		List<Node> found = new ArrayList<>();
		for (String path : paths) {
			Node node = nodes.get(path);
			if (node != null) {
				found.add(node);
			} else {
				unknown.add(new OpcNode(OpcDataType.OPC_DATATYPE_INVALID, path, path, OpcAccess.OPC_READ));
			}
		}
		return found;
	}

	/** Sends the events to the listener from the callback thread. */
	private void send(List<OpcEvent> events, int requestId) {
		OpcServiceListener target = listener;
		if (target == null || events.isEmpty() && requestId == 0) {
			return;
		}
		OpcEvent[] array = events.toArray(new OpcEvent[0]);
		callbacks.execute(() -> {
			try {
				target.processOpcEvents(array, requestId);
			} catch (SystemException e) {
				log.println("processOpcEvents failed: " + e);
			}
		});
	}

	private void changed(Node node) {
		if (subscriptions.contains(node.node.path)) {
			send(List.of(event(node)), 0);
		}
	}

	@Override
	public synchronized OpcNode registerCallback(OpcServiceListener clnt) {
		log.println("registerCallback");
		listener = clnt;
		subscriptions.clear();
		return root.node;
	}

	@Override
	public synchronized void unregisterCallback(OpcServiceListener clnt) {
		log.println("unregisterCallback");
		listener = null;
		subscriptions.clear();
	}

	@Override
	public synchronized OpcNode[] getChildren(String path) {
		log.println("getChildren " + path);
		Node node = nodes.get(path);
		return node == null ? new OpcNode[0] : node.children.toArray(new OpcNode[0]);
	}

	@Override
	public synchronized OpcNode[] resolveNodes(String[] paths) {
		log.println("resolveNodes " + Arrays.toString(paths));
		List<OpcNode> resolved = new ArrayList<>();
		for (Node node : find(paths, new ArrayList<>())) {
			resolved.add(node.node);
		}
		return resolved.toArray(new OpcNode[0]);
	}

	@Override
	public synchronized OpcNode[] subscribe(String[] paths, long interval) {
		log.println("subscribe " + Arrays.toString(paths) + " " + interval);
		List<OpcNode> unknown = new ArrayList<>();
		List<OpcEvent> events = new ArrayList<>();
		for (Node node : find(paths, unknown)) {
			subscriptions.add(node.node.path);
			events.add(event(node));
		}
		send(events, 0);
		return unknown.toArray(new OpcNode[0]);
	}

	@Override
	public synchronized OpcNode[] changeSubscription(String[] paths, long interval) {
		log.println("changeSubscription " + Arrays.toString(paths) + " " + interval);
		List<OpcNode> unknown = new ArrayList<>();
		find(paths, unknown);
		return unknown.toArray(new OpcNode[0]);
	}

	@Override
	public synchronized OpcNode[] unsubscribe(String[] paths) {
		log.println("unsubscribe " + Arrays.toString(paths));
		List<OpcNode> unknown = new ArrayList<>();
		for (Node node : find(paths, unknown)) {
			subscriptions.remove(node.node.path);
		}
		return unknown.toArray(new OpcNode[0]);
	}

	@Override
	public synchronized OpcNode[] requestValues(String[] paths, int requestId) {
		log.println("requestValues " + Arrays.toString(paths) + " " + requestId);
		List<OpcNode> unknown = new ArrayList<>();
		List<OpcEvent> events = new ArrayList<>();
		for (Node node : find(paths, unknown)) {
			events.add(event(node));
		}
		send(events, requestId);
		return unknown.toArray(new OpcNode[0]);
	}

	/**
	 * Stores each value that fits a READ_WRITE node; any other comes back with OPC_CONFIG_ERROR.
	 */
	@Override
	public synchronized OpcNode[] setValues(String[] paths, OpcValue[] values, int requestId) {
		List<OpcNode> unknown = new ArrayList<>();
		List<OpcEvent> events = new ArrayList<>();
		List<Node> stored = new ArrayList<>();
		StringBuilder written = new StringBuilder();
		for (int i = 0; i < paths.length; i++) {
			Node node = nodes.get(paths[i]);
			written.append(' ').append(paths[i]).append('=').append(text(values[i].value));
			if (node == null) {
				find(new String[] { paths[i] }, unknown);
			} else if (node.node.access == OpcAccess.OPC_READ_WRITE
					&& values[i].value.type().kind() == KINDS[node.node.dataType.value()]) {
				node.value = values[i].value;
				node.quality = OpcQuality.OPC_GOOD;
				events.add(event(node));
				stored.add(node);
			} else {
				events.add(new OpcEvent(node.node.path, new OpcValue(OpcQuality.OPC_CONFIG_ERROR, values[i].value,
						System.currentTimeMillis())));
			}
		}
		log.println("setValues" + written + " " + requestId);
		send(events, requestId);
		stored.forEach(this::changed);
		return unknown.toArray(new OpcNode[0]);
	}

	@Override
	public long getCurrentTime() {
		log.println("getCurrentTime");
		return System.currentTimeMillis();
	}

	/**
	 * Carries out one command line.
	 */
	public synchronized void command(String line) {
		String[] words = line.trim().split("\\s+", 3);
		Node node = words.length > 1 ? nodes.get(words[1]) : null;
		try {
			if (words[0].equals("set") && node != null && words.length == 3) {
				node.value = parse(node.node.dataType, words[2]);
				node.quality = OpcQuality.OPC_GOOD;
				changed(node);
			} else if (words[0].equals("quality") && node != null && words.length == 3) {
				node.quality = OpcQuality.from_int(Arrays.asList("GOOD", "COMM_FAILURE", "CONFIG_ERROR").indexOf(words[2]));
				changed(node);
			} else if (words[0].equals("logging") && listener != null && words.length == 2) {
				listener.setLoggingState(words[1].equals("on"));
			} else if (words[0].equals("terminate") && listener != null) {
				listener.terminate();
			} else {
				log.println("unknown command or path, or no listener registered: " + line);
				return;
			}
			log.println("done: " + line);
		} catch (RuntimeException e) {
			log.println("command failed: " + e);
		}
	}

	/**
	 * Stops serving; the port is free again afterwards.
	 */
	public void shutdown() {
		callbacks.shutdownNow();
		orb.destroy();
	}
}
