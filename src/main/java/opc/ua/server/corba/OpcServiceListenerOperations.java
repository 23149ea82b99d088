package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcServiceListener"
 */

public interface OpcServiceListenerOperations
{
	/**
	 * The event array and the request id arrive in that order in one request.
	 */
	void processOpcEvents (opc.ua.server.corba.OpcEvent[] events, int requestId) throws org.omg.CORBA.SystemException;
	void setLoggingState (boolean newstate) throws org.omg.CORBA.SystemException;
	/**
	 * The generated skeleton replies only after this returns.
	 */
	void terminate () throws org.omg.CORBA.SystemException;
}
