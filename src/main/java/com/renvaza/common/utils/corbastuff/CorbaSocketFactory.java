package com.renvaza.common.utils.corbastuff;

import com.renvaza.common.utils.InetAddressUtility;
import com.renvaza.common.utils.collectionstuff.ArraySet;
import com.renvaza.common.utils.exceptionstuff.ExceptionUtilities;
import com.renvaza.common.utils.javanetstuff.IProxyManager;
import com.sun.corba.se.impl.transport.DefaultSocketFactoryImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Corba socket factory implementation. Connections to addresses of the jvm's host are redirected to localhost,
 * sockets are created through a proxy if one is configured, and TLS sockets are created when the SSL manager provides
 * key or trust managers.
 */
public class CorbaSocketFactory extends DefaultSocketFactoryImpl {

    private static final Logger LOGGER = Logger.getLogger(CorbaSocketFactory.class.getName());

    public static final int DEFAULT_CONNECT_TIMEOUT = 60000;

    public static final int DEFAULT_SERVER_TIMEOUT = 60000;

    /**
     * Filled only by cacheLocalAddresses and never emptied here, so an address that was local when
     * cached is still sent to localhost later.
     */
    private static final List<InetAddress> CACHED_LOCAL_ADDRESSES = new ArraySet<>();

    /**
     * A negative value skips setSoTimeout in the create methods; a value given by command-line
     * property also makes setCorbaTimeouts leave that timeout alone.
     */
    private static int theSocketTimeout = DEFAULT_CONNECT_TIMEOUT;
    private static int theServerSocketTimeout = DEFAULT_SERVER_TIMEOUT;

    /**
     * When null, createSocket connects directly without a proxy.
     */
    private static IProxyManager proxyManager;
    private static CorbaSSLManager sslManager;


    static {
        // initialize corba
        System.setProperty("com.sun.CORBA.transport.ORBSocketFactoryClass", CorbaSocketFactory.class.getName());
        // Registers the factory through system properties when the class loads, so the class must
        // be loaded before the ORB reads them.
        System.setProperty("com.sun.CORBA.transport.ORBConnectionSocketType", "Socket");

        // re-enable TLSv1 and TLSv1.1 only when asked for on the command line
        if (Boolean.parseBoolean(System.getProperty("ihv.tls.reenableUnsecureTLSAlgorithms", "false"))) {
            try {
                // Only entries equal to these names after trimming are removed. For example,
                // "SSLv3, TLSv1, TLSv1.1" leaves "SSLv3" and is written back as "SSLv3,".
                String[] reenabledAlgorithms = new String[] { "TLSv1", "TLSv1.1" };

                List<String> daList = new ArrayList<>(
                        Arrays.asList(Security.getProperty("jdk.tls.disabledAlgorithms").split(",")));
                Iterator<String> iter = daList.iterator();

                while (iter.hasNext()) {
                    String daAlgo = iter.next().trim();
                    for (String enAlgo : reenabledAlgorithms) {
                        if (daAlgo.equals(enAlgo)) {
                            iter.remove();
                            break;
                        }
                    }

                }

                // Kept entries keep their original leading spaces and each one gets a trailing
                // comma, so the rebuilt list always ends with ",".
                String daString = "";
                for (String disAlgo : daList) {
                    daString += disAlgo + ",";
                }

                Security.setProperty("jdk.tls.disabledAlgorithms", daString);
            } catch (Exception ex) {
                // Any failure, such as the security property being absent and split failing on
                // null, happens before setProperty, so the disabled list stays as it was.
                ex.printStackTrace();
            }
        }

        try {
            String prop = System.getProperty("ihv.corba.socket.timeout");
            if (prop != null) {
                // A non-numeric value keeps the default. A negative value turns off setting the
                // socket timeout.
                theSocketTimeout = Integer.parseInt(prop);
            }
        } catch (NumberFormatException nfe) {
            // keep the default timeout
        }
        try {
            String prop = System.getProperty("ihv.corba.serversocket.timeout");
            if (prop != null) {
                theServerSocketTimeout = Integer.parseInt(prop);
            }
        } catch (NumberFormatException nfe) {
            // keep the default timeout
        }
    }

    /**
     * Read each time a TLS server socket is created, so a change affects only server sockets
     * created afterwards.
     */
    public static boolean SERVER_NEEDS_CLIENT_AUTH = false;


    public static void setCorbaTimeouts(int millisConnect, int millisServer) {
        // only set if corba timeouts were not configured on command-line
        if (System.getProperty("ihv.corba.socket.timeout") == null) {
            // A negative argument leaves the current timeout unchanged instead of turning the
            // timeout off.
            if (millisConnect >= 0) {
                CorbaSocketFactory.theSocketTimeout = millisConnect;
            }
        }
        if (System.getProperty("ihv.corba.serversocket.timeout") == null) {
            if (millisServer >= 0) {
                CorbaSocketFactory.theServerSocketTimeout = millisServer;
            }
        }
    }

    /**
     * Sets the callback for getting proxy info.
     * 
     * @param _proxyManager
     *            the callback for getting proxy info
     */
    public static void setProxyManager(IProxyManager _proxyManager) {
        proxyManager = _proxyManager;
    }


    public static void setSSLManager(CorbaSSLManager _sslManager) {
        CorbaSocketFactory.sslManager = _sslManager;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ServerSocket createServerSocket(String type, InetSocketAddress in) throws IOException {
        ServerSocket servSock = null;
        try {
            // A null list means no TLS, so the superclass creates and binds a plain server socket.
            // Otherwise the context gets only key managers, and JSSE falls back to its default
            // trust managers.
            List<KeyManager> km = sslManager.getKeyManagers(type, in);
            if (km == null) {
                servSock = super.createServerSocket(type, in);
            } else {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(km.toArray(new KeyManager[km.size()]), null, null);

                SSLServerSocketFactory sf = context.getServerSocketFactory();
                SSLServerSocket sslServSock = SSLServerSocket.class.cast(sf.createServerSocket());
                // Client authentication is set before bind, so it applies from the first accepted
                // connection.
                sslServSock.setNeedClientAuth(SERVER_NEEDS_CLIENT_AUTH);
                sslServSock.bind(in);
                servSock = sslServSock;
            }

            // set the timeout
            if (theServerSocketTimeout >= 0) {
                servSock.setSoTimeout(theServerSocketTimeout);
            }

            LOGGER.fine("created server socket " + servSock);

        } catch (IOException ex) {
            // IOExceptions pass through unchanged. Other failures, such as no TLS algorithm or a
            // failed context init, are logged and wrapped, so callers only see IOException.
            throw ex;
        } catch (Exception ex) {
            LOGGER.warning(ExceptionUtilities.getStackTraceBranchString(ex));
            throw new IOException(ex);
        }

        return servSock;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(String type, InetSocketAddress in) throws IOException {

        if (Boolean.parseBoolean(System.getProperty("ihv.corba.socket.client.disableLocAddrCache", "false")) == false
                && (CACHED_LOCAL_ADDRESSES.contains(in.getAddress())
                        || InetAddressUtility.isLocalAddress(in.getAddress()))) {
            InetAddress localhost = InetAddress.getByName("127.0.0.1");
            if (!in.getAddress().equals(localhost)) {
                CorbaSocketFactory.LOGGER.fine("socket address " + in.getAddress().getHostAddress()
                        + " is or was local, using localhost");
                in = new InetSocketAddress(localhost, in.getPort());
            }
        }

        Socket socket = null;
        Proxy proxy = null;
        if (proxyManager != null) {
            proxy = proxyManager.getProxy();
        }

        try {
            // create non-ssl socket
            List<TrustManager> tm = sslManager.getTrustManagers(type, in);
            if (tm == null) {
                if (proxy != null) {
                    socket = new Socket(proxy);
                } else {
                    socket = new Socket();
                }
            } else {
                // create secure socket
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tm.toArray(new TrustManager[tm.size()]), null);

                SSLSocketFactory sf = context.getSocketFactory();
                SSLSocket sslSock;
                if (proxy != null) {
                    // if proxy is used, create socket and do all the steps
                    // explicitly to be able to support proxy

                    socket = new Socket(proxy);
                    socket.setTcpNoDelay(true);

                    // connect to unsecure socket
                    socket.connect(in);

                    // create the secure socket by doing a TLS negotiation on
                    // existing unsecure socket
                    InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                    sslSock = SSLSocket.class
                            .cast(sf.createSocket(socket, proxyAddress.getAddress().getHostAddress(),
                                    proxyAddress.getPort(), true));
                } else {
                    // The socket is still unconnected here and is connected below, after
                    // TCP_NODELAY is set.
                    sslSock = SSLSocket.class.cast(sf.createSocket());
                }
                socket = sslSock;
            }

            socket.setTcpNoDelay(true);

            // Only the plain socket and the TLS socket without a proxy reach this connect. connect
            // gets no timeout argument, so theSocketTimeout only limits reads after the connection
            // is made.
            if (!socket.isConnected()) {
                socket.connect(in);
            }

            String log = "created " + socket + (proxy != null ? " to proxy " + proxy : "");
            LOGGER.fine(log + " for ThreadGroup " + Thread.currentThread().getThreadGroup().getName());

            // set the timeout
            if (CorbaSocketFactory.theSocketTimeout >= 0) {
                socket.setSoTimeout(CorbaSocketFactory.theSocketTimeout);
            }

        } catch (IOException ex) {
            // As in createServerSocket, non-IO failures are logged and wrapped in IOException.
            throw ex;
        } catch (Exception ex) {
            LOGGER.warning(ExceptionUtilities.getStackTraceBranchString(ex));
            throw new IOException(ex);
        }

        return socket;
    }

    /**
     * Caches all local ip addresses.
     */
    public static void cacheLocalAddresses() {
        try {
            for (Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces(); it
                    .hasMoreElements();) {
                for (Enumeration<InetAddress> it2 = it.nextElement().getInetAddresses(); it2
                        .hasMoreElements();) {
                    // An exception stops the scan partway; addresses added before it stay in the
                    // cache.
                    CACHED_LOCAL_ADDRESSES.add(it2.nextElement());
                }
            }
        } catch (Exception ex) {
            // ignore it
        }
        CorbaSocketFactory.LOGGER
                .info("Cache now contains the following local IP addresses: " + CACHED_LOCAL_ADDRESSES);
    }

}
