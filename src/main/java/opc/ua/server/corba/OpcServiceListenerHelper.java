/*
 * Marshals OpcServiceListener references, which registerCallback and unregisterCallback take as
 * arguments, and turns generic CORBA objects into typed listener references. read narrows the
 * received object and write sends it as an object reference. insert and extract reuse both through
 * an Any.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcServiceListener"
 */

abstract public class OpcServiceListenerHelper
{
	private static String  _id = "IDL:opcserver/OpcServiceListener:1.0";

	public static void insert (org.omg.CORBA.Any a, OpcServiceListener that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static OpcServiceListener extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized lazy creation: the interface TypeCode is built on the first call and returned
	 * from the cache afterwards.
	 */
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (OpcServiceListenerHelper.id (), "OpcServiceListener");
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static OpcServiceListener read (org.omg.CORBA.portable.InputStream istream)
	{
		return narrow (istream.read_Object (_OpcServiceListenerStub.class));
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcServiceListener value)
	{
		ostream.write_Object ((org.omg.CORBA.Object)value);
	}

	/**
	 * Order of checks: null passes through as null, and an object already of this type is cast
	 * directly. A foreign object must report this repository id via _is_a, or BAD_PARAM is thrown.
	 * Only then is its delegate attached to a fresh stub.
	 */
	public static OpcServiceListener narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof OpcServiceListener)
			return (OpcServiceListener)obj;
		else if (!obj._is_a (id ()))
			throw new org.omg.CORBA.BAD_PARAM ();
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
			_OpcServiceListenerStub stub = new _OpcServiceListenerStub ();
			stub._set_delegate(delegate);
			return stub;
		}
	}

	/**
	 * Trusts the caller about the type and wraps the delegate without asking the object.
	 */
	public static OpcServiceListener unchecked_narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof OpcServiceListener)
			return (OpcServiceListener)obj;
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
			_OpcServiceListenerStub stub = new _OpcServiceListenerStub ();
			stub._set_delegate(delegate);
			return stub;
		}
	}
}
