/*
 * Stand-in for the management backend: the server-side skeleton of the backend's OpcService
 * interface, in the generated style of opc.ua.server.corba. Only the backend stand-in uses it.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcService"
 */

public abstract class OpcServicePOA
	extends org.omg.PortableServer.Servant
	implements OpcServiceOperations, org.omg.CORBA.portable.InvokeHandler
{
	public OpcService _this ()
	{
		return OpcServiceHelper.narrow (super._this_object());
	}

	private static java.util.Hashtable methods = new java.util.Hashtable ();
	static
	{
		methods.put ("registerCallback", java.lang.Integer.valueOf (0));
		methods.put ("unregisterCallback", java.lang.Integer.valueOf (1));
		methods.put ("getChildren", java.lang.Integer.valueOf (2));
		methods.put ("resolveNodes", java.lang.Integer.valueOf (3));
		methods.put ("subscribe", java.lang.Integer.valueOf (4));
		methods.put ("changeSubscription", java.lang.Integer.valueOf (5));
		methods.put ("unsubscribe", java.lang.Integer.valueOf (6));
		methods.put ("requestValues", java.lang.Integer.valueOf (7));
		methods.put ("setValues", java.lang.Integer.valueOf (8));
		methods.put ("getCurrentTime", java.lang.Integer.valueOf (9));
	}

	public org.omg.CORBA.portable.OutputStream _invoke (String method, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler rh)
	{
		org.omg.CORBA.portable.OutputStream out = null;
		java.lang.Integer __method = (java.lang.Integer)methods.get (method);
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

		switch (__method.intValue ())
		{
			case 0: // registerCallback
			{
				OpcServiceListener clnt = OpcServiceListenerHelper.read (in);
				OpcNode $result = this.registerCallback (clnt);
				out = rh.createReply();
				OpcNodeHelper.write (out, $result);
				break;
			}

			case 1: // unregisterCallback
			{
				OpcServiceListener clnt = OpcServiceListenerHelper.read (in);
				this.unregisterCallback (clnt);
				out = rh.createReply();
				break;
			}

			case 2: // getChildren
			{
				String path = in.read_wstring ();
				OpcNode[] $result = this.getChildren (path);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 3: // resolveNodes
			{
				String[] paths = OpcPathListHelper.read (in);
				OpcNode[] $result = this.resolveNodes (paths);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 4: // subscribe
			{
				String[] paths = OpcPathListHelper.read (in);
				long interval = in.read_longlong ();
				OpcNode[] $result = this.subscribe (paths, interval);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 5: // changeSubscription
			{
				String[] paths = OpcPathListHelper.read (in);
				long interval = in.read_longlong ();
				OpcNode[] $result = this.changeSubscription (paths, interval);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 6: // unsubscribe
			{
				String[] paths = OpcPathListHelper.read (in);
				OpcNode[] $result = this.unsubscribe (paths);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 7: // requestValues
			{
				String[] paths = OpcPathListHelper.read (in);
				int requestId = in.read_long ();
				OpcNode[] $result = this.requestValues (paths, requestId);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 8: // setValues
			{
				String[] paths = OpcPathListHelper.read (in);
				OpcValue[] values = OpcValueListHelper.read (in);
				int requestId = in.read_long ();
				OpcNode[] $result = this.setValues (paths, values, requestId);
				out = rh.createReply();
				OpcNodeListHelper.write (out, $result);
				break;
			}

			case 9: // getCurrentTime
			{
				long $result = this.getCurrentTime ();
				out = rh.createReply();
				out.write_longlong ($result);
				break;
			}

			default:
				throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}

		return out;
	}

	private static String[] ids = {
		"IDL:opcserver/OpcService:1.0"};

	public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
	{
		return (String[])ids.clone ();
	}
}
