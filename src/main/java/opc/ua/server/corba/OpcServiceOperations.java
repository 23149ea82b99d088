/*
 * Lists the OpcService operations: listener registration, browsing children by path, resolving
 * paths to nodes, creating, changing and removing subscriptions with a long interval, reading and
 * writing values under an int request id, and reading the server's current time as a long.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcService"
 */

public interface OpcServiceOperations
{
	OpcNode registerCallback (OpcServiceListener clnt) throws org.omg.CORBA.SystemException;
	void unregisterCallback (OpcServiceListener clnt) throws org.omg.CORBA.SystemException;
	OpcNode[] getChildren (String path) throws org.omg.CORBA.SystemException;
	OpcNode[] resolveNodes (String[] paths) throws org.omg.CORBA.SystemException;
	OpcNode[] subscribe (String[] paths, long interval) throws org.omg.CORBA.SystemException;
	OpcNode[] changeSubscription (String[] paths, long interval) throws org.omg.CORBA.SystemException;
	OpcNode[] unsubscribe (String[] paths) throws org.omg.CORBA.SystemException;
	OpcNode[] requestValues (String[] paths, int requestId) throws org.omg.CORBA.SystemException;
	OpcNode[] setValues (String[] paths, OpcValue[] values, int requestId) throws org.omg.CORBA.SystemException;
	long getCurrentTime () throws org.omg.CORBA.SystemException;
}
