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
			OpcServiceListenerHelper.write ($out, clnt);
			$in = _invoke ($out);
			return OpcNodeHelper.read ($in);
		}
		catch (org.omg.CORBA.portable.ApplicationException $ex)
		{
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
			_releaseReply ($in);
		}
	}

	public void unregisterCallback (OpcServiceListener clnt)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("unregisterCallback", true);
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

	public OpcNode[] getChildren (String intval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("getChildren", true);
			$out.write_wstring (intval);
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
			return getChildren (intval);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] resolveNodes (String[] requests)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("resolveNodes", true);
			OpcPathListHelper.write ($out, requests);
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
			return resolveNodes (requests);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] subscribe (String[] requests, long intval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("subscribe", true);
			OpcPathListHelper.write ($out, requests);
			$out.write_longlong (intval);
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
			return subscribe (requests, intval);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] changeSubscription (String[] requests, long intval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("changeSubscription", true);
			OpcPathListHelper.write ($out, requests);
			$out.write_longlong (intval);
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
			return changeSubscription (requests, intval);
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

	public OpcNode[] requestValues (String[] requests, int intval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("requestValues", true);
			OpcPathListHelper.write ($out, requests);
			$out.write_long (intval);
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
			return requestValues (requests, intval);
		}
		finally
		{
			_releaseReply ($in);
		}
	}

	public OpcNode[] setValues (String[] requests, OpcValue[] values, int intval)
	{
		org.omg.CORBA.portable.InputStream $in = null;
		try
		{
			org.omg.CORBA.portable.OutputStream $out = _request ("setValues", true);
			OpcPathListHelper.write ($out, requests);
			OpcValueListHelper.write ($out, values);
			$out.write_long (intval);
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
			return setValues (requests, values, intval);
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
		return (String[])__ids.clone ();
	}
}
