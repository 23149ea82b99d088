/*
 * Loads the server's configuration from a properties file found on the classpath into one shared
 * settings object, and exposes each value through a getter. Callers get the object from
 * getInstance, call load with a resource path, and read the getters only after that. Until a load
 * succeeds, every field keeps its Java default of null, 0 or false. Each key is the "OpcUaServer"
 * prefix plus a dotted suffix, and any key missing from the file falls back to a built-in default.
 */
package opc.ua.server.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class OpcUaApplicationSettings {

	/**
	 * Every property key is built as this prefix followed by a suffix such as ".Ua.Port", so a
	 * file entry must read "OpcUaServer.Ua.Port".
	 */
	private static final String DEFAULT_PROPERTY_PREFIX = "OpcUaServer";
	private static final String DEFAULT_APPLICATION_NAME = "OpcUaServer";
	private static final String DEFAULT_NAMESPACE = "http://www.opc.org/OPCUA/OpcUaServer";
	private static final String DEFAULT_ADDRESS_SPACE_URL = "http://www.opc.com/OPCUA/DefaultAddressSpace";
	private static final String DEFAULT_DISCOVERY_URL = "opc.tcp://localhost:4840";
	private static final String DEFAULT_UA_HOST = "localhost";
	/**
	 * The port defaults are strings because they are passed as getProperty defaults and then go
	 * through Integer.parseInt, just like configured values.
	 */
	private static final String DEFAULT_UA_PORT = "52520";
	private static final String DEFAULT_HTTPS_PORT = "52443";
	private static final String DEFAULT_ORB_HOST = "localhost";
	private static final String DEFAULT_ORB_PORT = "11153";
	private static final String DEFAULT_SERVICE_ID = "OpcUa";
	private static final String DEFAULT_SERVICE_KIND = "XX";
	private static final String DEFAULT_VENDOR_URL = "opc.org";
	private static final String DEFAULT_VENDOR_NAME = "OPC";
	private static final String DEFAULT_ALLOW_UNENCRYPTED = "false";
	private static final String DEFAULT_CERTIFICATE_PASSWORD = "opcua";

	private String applicationName;
	private String namespaceUri;

	private int port;
	private int httpsPort;
	private int orbPort;

	private String orbHost;
	private String discoveryUrl;
	private String addressSpaceUrl;
	private String host;
	private String serviceId;
	private String serviceKind;

	private String vendorUrl;
	private String vendorName;
	private String issuerName;
	private String privateKeyPassword;

	private boolean allowUnencrypted;

	private static Logger logger = Logger.getLogger(OpcUaServer.class);
	/**
	 * Created when the class is initialized; getInstance hands out this same object, so one load
	 * call is seen by every caller.
	 */
	private static OpcUaApplicationSettings DEFAULT_INSTANCE = new OpcUaApplicationSettings();
	
	public static OpcUaApplicationSettings getInstance() {
		if (DEFAULT_INSTANCE == null)
			DEFAULT_INSTANCE = new OpcUaApplicationSettings();
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * @param path classpath-relative path of the configuration file
	 * @return <true> when the file was successfully loaded, <false> when error was encountered
	 */
	public boolean load(String path) {
		InputStream input = null;
		Properties prop = new Properties();

		try {
			// Resolved through the class loader, so the path is relative to the classpath and not
			// to the working directory.
			input = this.getClass().getClassLoader().getResourceAsStream(path);
			// getResourceAsStream returns null for a missing resource instead of throwing; raising
			// FileNotFoundException sends that case to the catch that logs the path.
			if (input == null)
				throw new FileNotFoundException(path);
			prop.load(input);
			applicationName = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".ApplicationName", DEFAULT_APPLICATION_NAME);
			namespaceUri = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Namespace", DEFAULT_NAMESPACE);
			addressSpaceUrl = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".AddressSpaceUrl", DEFAULT_ADDRESS_SPACE_URL);
			discoveryUrl = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".DiscoveryUrl", DEFAULT_DISCOVERY_URL);
			host = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Ua.Host", DEFAULT_UA_HOST);
			// A non-numeric port throws NumberFormatException, which neither catch handles, so it
			// leaves load after the finally block runs, and fields read before it stay assigned.
			port = Integer.parseInt(prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Ua.Port", DEFAULT_UA_PORT));
			httpsPort = Integer.parseInt(prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Ua.HttpsPort", DEFAULT_HTTPS_PORT));
			orbPort = Integer.parseInt(prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Orb.Port", DEFAULT_ORB_PORT));
			orbHost = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Orb.Host", DEFAULT_ORB_HOST);
			serviceId  = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Service.Id", DEFAULT_SERVICE_ID);
			serviceKind = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".Service.Kind", DEFAULT_SERVICE_KIND);
			vendorUrl = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".vendor.url", DEFAULT_VENDOR_URL);
			vendorName = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".vendor.name", DEFAULT_VENDOR_NAME);
			// The issuer default depends on vendorName from the line above, so this read must stay
			// after it; with no vendor keys the issuer becomes "OPCSampleCA".
			issuerName = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".issuer.name", vendorName + "SampleCA");
			privateKeyPassword = prop.getProperty(DEFAULT_PROPERTY_PREFIX + ".private.password",
					DEFAULT_CERTIFICATE_PASSWORD);
			// parseBoolean gives true only for "true" in any letter case; a value such as "yes" or
			// "1" yields false.
			allowUnencrypted = Boolean.parseBoolean(prop
					.getProperty(DEFAULT_PROPERTY_PREFIX + ".AllowUnencrypted",
					DEFAULT_ALLOW_UNENCRYPTED));
		} catch (FileNotFoundException e) {
			logger.error("Configuration file '" + path + "' not found", e);
			return false;
		} catch (IOException e) {
			logger.error("Error while reading the configuration file", e);
			return false;
		} finally {
			// The stream is closed on success and on failure; a failed close is only logged and
			// does not change the return value.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					logger.error("Error while closing file", e);
					e.printStackTrace();
				}
			}
		}
		
		// Reached only after every key has been read and assigned.
		return true;
	}

	public String getVendorUrl() {
		return vendorUrl;
	}

	public String getVendorName() {
		return vendorName;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public String getPrivateKeyPassword() {
		return privateKeyPassword;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}

	public int getHttpsPort() {
		return this.httpsPort;
	}

	public int getOrbPort() {
		return orbPort;
	}

	public String getOrbHost() {
		return orbHost;
	}

	public String getAddressSpaceUrl() {
		return this.addressSpaceUrl;
	}

	public String getDiscoveryUrl() {
		return discoveryUrl;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceKind() {
		return serviceKind;
	}

	public boolean getAllowUnencrypted() {
		return allowUnencrypted;
	}
}
