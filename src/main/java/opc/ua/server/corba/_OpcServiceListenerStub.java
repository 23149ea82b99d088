/*
 * Client proxy for the OpcServiceListener interface: each method writes its arguments into a
 * request that expects a reply, invokes it, and releases the reply stream however the call ends.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcServiceListener"
 */

public class _OpcServiceListenerStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements OpcServiceListener
{
	public void processOpcEvents (opc.ua.server.corba.OpcEvent[] events, int requestId)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("processOpcEvents", true);
			// Events go first as a length-prefixed sequence, then the request id, the order in
			// which the receiving side reads them.
			OpcEventListHelper.write ($out, events);
			$out.write_long (requestId);
			$in = _invoke ($out);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			// Any application exception becomes a MARSHAL that carries the exception's repository
			// id.
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			// A RemarshalException asks for the request to be sent again, so the call repeats with
			// the same arguments.
			processOpcEvents (events, requestId);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public void setLoggingState (boolean newstate)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("setLoggingState", true);
			$out.write_boolean (newstate);
			$in = _invoke ($out);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			setLoggingState (newstate);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public void terminate ()
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("terminate", true);
			$in = _invoke ($out);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			terminate ();
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	private static String[] __ids = {
		"IDL:opcserver/OpcServiceListener:1.0"};

	public String[] _ids ()
	{
		// Returns a copy so that callers cannot alter the shared id array.
		return (String[])__ids.clone ();
	}
}
