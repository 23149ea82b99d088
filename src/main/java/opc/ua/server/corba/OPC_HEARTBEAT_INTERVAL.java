/*
 * Exposes one int constant, 30000, readable without any instance.
 */
package opc.ua.server.corba;

public interface OPC_HEARTBEAT_INTERVAL
{
	final public static int value = (int)(30000);
}
