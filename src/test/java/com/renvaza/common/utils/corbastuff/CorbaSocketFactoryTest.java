/*
 * Exercises the CORBA socket factory's static settings (SSL manager, proxy manager and timeouts)
 * through the sockets it creates. Each test connects to a loopback listener that never accepts.
 * These settings are static and so shared by every test, which is why the constructor and restore
 * put the SSL manager, proxy and timeouts back around each test. The tests cover sending this
 * host's own addresses to loopback, routing through a SOCKS proxy, TLS versus plain sockets with
 * their timeouts, and how a failure is logged.
 */
package com.renvaza.common.utils.corbastuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

class CorbaSocketFactoryTest {
    private static final String TYPE = "IIOP_CLEAR_TEXT";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final CorbaSocketFactory factory = new CorbaSocketFactory();
    /**
     * Port 0 picks a free port. The listener never calls accept, yet connects still complete into
     * its backlog of 50, which is all isConnected needs. JUnit builds a new instance for each
     * test, so each test gets its own listener, and restore closes it.
     */
    private final ServerSocket peer = new ServerSocket(0, 50, LOOPBACK);
    private final InetSocketAddress peerAddress = new InetSocketAddress(LOOPBACK, peer.getLocalPort());

    CorbaSocketFactoryTest() throws IOException {
	// Every test starts with an SSL manager that holds no key or trust managers; the last part of
	// the TLS test shows this setting yields plain sockets.
	CorbaSocketFactory.setSSLManager(new CorbaSSLManager(null, null));
    }

    @AfterEach
    void restore() throws IOException {
	// Undoes what the tests change in the factory's static state, so one test's SSL manager, proxy
	// or timeouts never reach the next.
	CorbaSocketFactory.setSSLManager(new CorbaSSLManager(null, null));
	CorbaSocketFactory.setProxyManager(null);
	CorbaSocketFactory.setCorbaTimeouts(CorbaSocketFactory.DEFAULT_CONNECT_TIMEOUT,
		CorbaSocketFactory.DEFAULT_SERVER_TIMEOUT);
	peer.close();
    }

    @Test
    void connectionToAnAddressOfThisHostGoesToLoopback() throws Exception {
	InetAddress own = null;
	// Keeps the last non-loopback IPv4 address of any interface. When there is none, assumeTrue
	// skips the test instead of failing it.
	for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
	    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
		if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
		    own = address;
		}
	    }
	}
	assumeTrue(own != null, "this host has no address but loopback");
	// The factory has to learn this host's addresses before createSocket can treat own as local
	// and redirect it.
	CorbaSocketFactory.cacheLocalAddresses();
	// the peer listens on loopback only, so only the redirected connection reaches it
	try (Socket socket = factory.createSocket(TYPE, new InetSocketAddress(own, peer.getLocalPort()))) {
	    assertEquals(InetAddress.getByName("127.0.0.1"), socket.getInetAddress());
	}
    }

    @Test
    void socketsGoThroughTheProxyOfTheProxyManager() throws Exception {
	try (ServerSocket proxy = new ServerSocket(0, 50, LOOPBACK)) {
	    // Runs accept on another thread and completes true as soon as any connection arrives,
	    // which shows the factory dialled the proxy and not the peer.
	    CompletableFuture<Boolean> reached = CompletableFuture.supplyAsync(() -> {
		try (Socket accepted = proxy.accept()) {
		    return true;
		} catch (IOException e) {
		    return false;
		}
	    });
	    CorbaSocketFactory.setProxyManager(() -> new Proxy(Proxy.Type.SOCKS, proxy.getLocalSocketAddress()));
	    // the proxy closes at once, so the SOCKS handshake fails
	    assertThrows(IOException.class, () -> factory.createSocket(TYPE, peerAddress));
	    // Waits at most five seconds for the accept; a timeout throws and fails the test.
	    assertTrue(reached.get(5, TimeUnit.SECONDS));
	}
    }

    @Test
    void sslManagerChoosesTlsOrPlainSocketsAndTimeoutsApply() throws Exception {
	TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	// A null key store makes the trust factory use the JVM's default trust store.
	trust.init((KeyStore) null);
	KeyStore keys = KeyStore.getInstance("PKCS12");
	// Loading with null creates an empty key store, so the key managers built from it hold no
	// keys.
	keys.load(null, null);
	KeyManagerFactory key = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	key.init(keys, new char[0]);
	CorbaSocketFactory.setSSLManager(new CorbaSSLManager(Arrays.asList(key.getKeyManagers()),
		Arrays.asList(trust.getTrustManagers())));
	// The values 1234 and 2345 are distinct so that each assertion shows which setting reached the
	// client socket and which reached the server socket.
	CorbaSocketFactory.setCorbaTimeouts(1234, 2345);
	try (Socket socket = factory.createSocket(TYPE, peerAddress);
		ServerSocket server = factory.createServerSocket(TYPE, new InetSocketAddress(LOOPBACK, 0))) {
	    assertTrue(socket instanceof SSLSocket && socket.isConnected());
	    assertTrue(server instanceof SSLServerSocket);
	    assertEquals(1234, socket.getSoTimeout());
	    assertEquals(2345, server.getSoTimeout());
	}
	// loading the factory leaves the JVM's deprecated TLS versions disabled
	List<String> disabled = Arrays.asList(Security.getProperty("jdk.tls.disabledAlgorithms").split(",\\s*"));
	assertTrue(disabled.containsAll(Arrays.asList("TLSv1", "TLSv1.1")), disabled.toString());

	CorbaSocketFactory.setSSLManager(new CorbaSSLManager(null, null));
	factory.setORB((com.sun.corba.se.spi.orb.ORB) ORB.init(new String[0], null));
	// a timeout given on the command line is not replaced
	System.setProperty("ihv.corba.socket.timeout", "10");
	// While the property is set, the assertions below still expect the 1234 and 2345 set earlier,
	// so neither 99 nor -1 takes effect. The property is cleared at once so it cannot leak into
	// other tests.
	CorbaSocketFactory.setCorbaTimeouts(99, -1);
	System.clearProperty("ihv.corba.socket.timeout");
	try (Socket socket = factory.createSocket(TYPE, peerAddress);
		ServerSocket server = factory.createServerSocket(TYPE, new InetSocketAddress(LOOPBACK, 0))) {
	    assertFalse(socket instanceof SSLSocket || server instanceof SSLServerSocket);
	    assertEquals(1234, socket.getSoTimeout());
	    assertEquals(2345, server.getSoTimeout());
	}
    }

    @Test
    void failureInsideIsLoggedWithItsStackTraceAndThrown() throws Exception {
	// A thread-safe list, because a handler publishes on whatever thread logs.
	List<LogRecord> records = new CopyOnWriteArrayList<>();
	Handler handler = new Handler() {
	    @Override
	    public void publish(LogRecord record) {
		records.add(record);
	    }

	    @Override
	    public void flush() {
	    }

	    @Override
	    public void close() {
	    }
	};
	Logger logger = Logger.getLogger(CorbaSocketFactory.class.getName());
	logger.addHandler(handler);
	try {
	    // With no SSL manager, both creation calls must surface an IOException and not the
	    // exception raised inside.
	    CorbaSocketFactory.setSSLManager(null);
	    assertThrows(IOException.class, () -> factory.createServerSocket(TYPE, new InetSocketAddress(LOOPBACK, 0)));
	    assertThrows(IOException.class, () -> factory.createSocket(TYPE, peerAddress));
	} finally {
	    // Removed even when an assertion fails, so the handler does not keep collecting records
	    // from later tests.
	    logger.removeHandler(handler);
	}
	// The last record must carry the exception's name and a tab-indented frame line, meaning the
	// stack trace is inside the message text. If nothing was logged, get throws.
	String logged = records.get(records.size() - 1).getMessage();
	assertTrue(logged.contains("NullPointerException") && logged.contains("\tat "), logged);
    }
}
