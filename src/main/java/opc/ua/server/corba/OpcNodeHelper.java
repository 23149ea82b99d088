/*
 * Converts OpcNode to and from CORBA streams and Any values, and builds the struct TypeCode that
 * describes it. write emits dataType, name, path and access in that order, and read consumes them
 * in the same order, so the two must change together. insert and extract go through these same
 * methods. type() builds its TypeCode once, from the member helpers' TypeCodes, and then caches
 * it.
 */
package opc.ua.server.corba;

abstract public class OpcNodeHelper
{
	private static String  _id = "IDL:opcserver/OpcNode:1.0";

	/**
	 * Marshals the node into a scratch stream and reads it back into the Any, so the Any ends up
	 * holding the encoded value.
	 */
	public static void insert (org.omg.CORBA.Any a, OpcNode that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static OpcNode extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	private static boolean __active = false;
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			synchronized (org.omg.CORBA.TypeCode.class) 
			{
				if (__typeCode == null)
				{
					// __active is true only while this method is building the TypeCode; a
					// re-entrant call during that build gets a recursive placeholder instead of
					// looping.
					if (__active)
					{
						return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
					}
					__active = true;
					org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
					org.omg.CORBA.TypeCode _tcOf_members0 = null;
					_tcOf_members0 = opc.ua.server.corba.OpcDataTypeHelper.type ();
					_members0[0] = new org.omg.CORBA.StructMember (
							"dataType",
							_tcOf_members0,
							null);
					// A bound of 0 makes the wide string unbounded.
					_tcOf_members0 = org.omg.CORBA.ORB.init ().create_wstring_tc (0);
					_members0[1] = new org.omg.CORBA.StructMember (
							"name",
							_tcOf_members0,
							null);
					_tcOf_members0 = org.omg.CORBA.ORB.init ().create_wstring_tc (0);
					_members0[2] = new org.omg.CORBA.StructMember (
							"path",
							_tcOf_members0,
							null);
					_tcOf_members0 = OpcAccessHelper.type ();
					_members0[3] = new org.omg.CORBA.StructMember (
							"access",
							_tcOf_members0,
							null);
					__typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (OpcNodeHelper.id (),"OpcNode",_members0);
					__active = false;
				}
			}
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static OpcNode read (org.omg.CORBA.portable.InputStream istream)
	{
		OpcNode value = new OpcNode ();
		value.dataType = opc.ua.server.corba.OpcDataTypeHelper.read (istream);
		value.name = istream.read_wstring ();
		value.path = istream.read_wstring ();
		value.access = OpcAccessHelper.read (istream);
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcNode value)
	{
		opc.ua.server.corba.OpcDataTypeHelper.write (ostream,value.dataType);
		ostream.write_wstring (value.name);
		ostream.write_wstring (value.path);
		OpcAccessHelper.write (ostream,value.access);
	}
}
