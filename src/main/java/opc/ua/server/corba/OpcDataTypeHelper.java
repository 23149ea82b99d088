/*
 * Moves OpcDataType values to and from CORBA streams as a 32-bit integer, and builds the enum's
 * TypeCode on first use.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL enum "OpcDataType"
 */

abstract public class OpcDataTypeHelper
{
	private static String  _id = "IDL:opcserver/OpcDataType:1.0";

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * The class lock keeps concurrent first callers from building two TypeCodes.
	 */
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			// Labels are numbered from 0 in list order, so OPC_DATATYPE_INVALID is 0 and
			// OPC_DATATYPE_BOOLEAN is 5.
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (OpcDataTypeHelper.id (), "OpcDataType", new String[] { "OPC_DATATYPE_INVALID", "OPC_DATATYPE_NODE", "OPC_DATATYPE_STRING", "OPC_DATATYPE_INTEGER", "OPC_DATATYPE_FLOAT", "OPC_DATATYPE_BOOLEAN" });
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static OpcDataType read (org.omg.CORBA.portable.InputStream istream)
	{
		return OpcDataType.from_int (istream.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcDataType value)
	{
		ostream.write_long (value.value ());
	}
}
