/*
 * Server-side skeleton for the listener interface: a subclass implements the three operations, and
 * the ORB calls _invoke with the operation name and an argument stream. _invoke looks the name up
 * in the methods table, unmarshals the arguments, calls the matching operation and returns an
 * empty reply. _this returns this servant as a typed listener reference through narrow.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcServiceListener"
 */

public abstract class OpcServiceListenerPOA
	extends org.omg.PortableServer.Servant
	implements OpcServiceListenerOperations, org.omg.CORBA.portable.InvokeHandler
{
	public OpcServiceListener _this ()
	{
		return OpcServiceListenerHelper.narrow (super._this_object());
	}

	public OpcServiceListener _this (org.omg.CORBA.ORB orb)
	{
		return OpcServiceListenerHelper.narrow (super._this_object(orb));
	}

	/**
	 * The integers are the case labels in _invoke, so adding an operation means adding both an
	 * entry here and a case there.
	 */
	private static java.util.Hashtable methods = new java.util.Hashtable ();
	static
	{
		methods.put ("processOpcEvents", new java.lang.Integer (0));
		methods.put ("setLoggingState", new java.lang.Integer (1));
		methods.put ("terminate", new java.lang.Integer (2));
	}

	public org.omg.CORBA.portable.OutputStream _invoke (String method, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh)
	{
		org.omg.CORBA.portable.OutputStream out = null;
		java.lang.Integer __method = (java.lang.Integer)methods.get (method);
		// An operation name that is not in the table is rejected before any arguments are read.
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

		switch (__method.intValue ())
		{
			case 0: // processOpcEvents
			{
				// Arguments are read in declaration order, events first and then requestId; an IDL
				// long maps to a Java int.
				opc.ua.server.corba.OpcEvent[] events = opc.ua.server.corba.OpcEventListHelper.read (in);
				int requestId = in.read_long ();
				this.processOpcEvents (events, requestId);
				out = rh.createReply();
				break;
			}

			case 1: // setLoggingState
			{
				boolean newstate = in.read_boolean ();
				this.setLoggingState (newstate);
				out = rh.createReply();
				break;
			}

			case 2: // terminate
			{
				this.terminate ();
				out = rh.createReply();
				break;
			}

			default:
				throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}

		return out;
	}

	private static String[] ids = {
		"IDL:opcserver/OpcServiceListener:1.0"};

	public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
	{
		// Returns a copy so callers cannot alter the shared ids array.
		return (String[])ids.clone ();
	}

}
