/*
 * Marshals OpcService object references and turns plain CORBA objects into typed OpcService
 * references. write sends the reference, and read receives one as a stub and passes it through
 * narrow. insert and extract do the same through an Any. The interface TypeCode is created on
 * first use and then reused.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcService"
 */

abstract public class OpcServiceHelper
{
	private static String  _id = "IDL:opcserver/OpcService:1.0";

	public static void insert (org.omg.CORBA.Any a, OpcService that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static OpcService extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (OpcServiceHelper.id (), "OpcService");
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static OpcService read (org.omg.CORBA.portable.InputStream istream)
	{
		return narrow (istream.read_Object (_OpcServiceStub.class));
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcService value)
	{
		ostream.write_Object ((org.omg.CORBA.Object)value);
	}

	/**
	 * Returns null for null and casts objects that already implement OpcService. Otherwise _is_a
	 * must confirm the repository id, or BAD_PARAM is thrown; the object's delegate is then placed
	 * on a new stub, so the stub uses the same underlying reference.
	 */
	public static OpcService narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof OpcService)
			return (OpcService)obj;
		else if (!obj._is_a (id ()))
			throw new org.omg.CORBA.BAD_PARAM ();
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
			_OpcServiceStub stub = new _OpcServiceStub ();
			stub._set_delegate(delegate);
			return stub;
		}
	}

	/**
	 * Same as narrow but without the _is_a check, so no type verification happens here.
	 */
	public static OpcService unchecked_narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof OpcService)
			return (OpcService)obj;
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
			_OpcServiceStub stub = new _OpcServiceStub ();
			stub._set_delegate(delegate);
			return stub;
		}
	}
}
