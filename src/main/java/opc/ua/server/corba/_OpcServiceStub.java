/*
 * Client proxy for the backend's OpcService interface. Every method builds a request that expects
 * a reply, writes its arguments in parameter order, and invokes it. Where the operation returns
 * data, the method reads the result from the reply before the finally block releases that stream.
 * Application exceptions become MARSHAL errors, and a RemarshalException resends the same call.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcService"
 */

public class _OpcServiceStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements OpcService
{
	public OpcNode registerCallback (OpcServiceListener clnt)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("registerCallback", true);
			// The listener travels as an object reference that the backend can call back; the
			// reply holds a single OpcNode, which OpcUaService keeps as the root node.
			OpcServiceListenerHelper.write ($out, clnt);
			$in = _invoke ($out);
			return OpcNodeHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			// The exception's reply stream is kept in $in, so the finally block releases it before
			// the MARSHAL escapes.
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			// The request is sent again, for example after a location forward.
			return registerCallback (clnt);
		}
		finally
		{
			// Runs on every path; $in stays null when no reply was obtained.
			_releaseReply ($in);
		}
	}

	public void unregisterCallback (OpcServiceListener clnt)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("unregisterCallback", true);
			// Sends the same reference that registerCallback sent; the operation returns nothing,
			// so the reply is only released.
			OpcServiceListenerHelper.write ($out, clnt);
			$in = _invoke ($out);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			unregisterCallback (clnt);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] getChildren (String path)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("getChildren", true);
			// The path goes as a wide string, and the children come back as a length-prefixed node
			// sequence.
			$out.write_wstring (path);
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return getChildren (path);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] resolveNodes (String[] paths)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("resolveNodes", true);
			// The paths go as a length-prefixed sequence of wide strings through
			// OpcPathListHelper.
			OpcPathListHelper.write ($out, paths);
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return resolveNodes (paths);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] subscribe (String[] paths, long interval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("subscribe", true);
			OpcPathListHelper.write ($out, paths);
			// The interval follows the paths as a 64-bit long.
			$out.write_longlong (interval);
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			// The retry returns the resent call's result, so the caller sees only the final
			// attempt.
			return subscribe (paths, interval);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] changeSubscription (String[] paths, long interval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("changeSubscription", true);
			OpcPathListHelper.write ($out, paths);
			// Same wire layout as subscribe: the paths, then the 64-bit interval.
			$out.write_longlong (interval);
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return changeSubscription (paths, interval);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] unsubscribe (String[] paths)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("unsubscribe", true);
			OpcPathListHelper.write ($out, paths);
			// Only the paths are sent; the nodes come back as they do for subscribe.
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return unsubscribe (paths);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] requestValues (String[] paths, int requestId)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("requestValues", true);
			OpcPathListHelper.write ($out, paths);
			// The request id follows the paths as a 32-bit long, so the values that arrive later
			// at the listener can be matched to this call.
			$out.write_long (requestId);
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return requestValues (paths, requestId);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] setValues (String[] paths, OpcValue[] values, int requestId)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("setValues", true);
			// Paths and values go as two separate length-prefixed sequences, followed by the
			// request id.
			OpcPathListHelper.write ($out, paths);
			OpcValueListHelper.write ($out, values);
			$out.write_long (requestId);
			$in = _invoke ($out);
			return OpcNodeListHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return setValues (paths, values, requestId);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public long getCurrentTime ()
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("getCurrentTime", true);
			$in = _invoke ($out);
			// The time comes back as a 64-bit long; OpcUaService also uses this call as its
			// heartbeat.
			return $in.read_longlong ();
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
			$in = $ex.getInputStream ();
			throw new org.omg.CORBA.MARSHAL ($ex.getId ());
		}
		catch (org.omg.CORBA.portable.RemarshalException $rm)
		{
			return getCurrentTime ();
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	private static String[] __ids = {
		"IDL:opcserver/OpcService:1.0"};

	public String[] _ids ()
	{
		// A copy keeps callers from changing the shared id array.
		return (String[])__ids.clone ();
	}
}
