/*
 * Moves OpcAccess values to and from CORBA streams as a 32-bit integer, and builds the enum's
 * TypeCode on first use.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL enum "OpcAccess"
 */

abstract public class OpcAccessHelper
{
	private static String  _id = "IDL:opcserver/OpcAccess:1.0";

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			// CORBA numbers enum labels from 0 in list order, so OPC_READ is 0 and OPC_READ_WRITE
			// is 1.
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (OpcAccessHelper.id (), "OpcAccess", new String[] { "OPC_READ", "OPC_READ_WRITE" });
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static OpcAccess read (org.omg.CORBA.portable.InputStream istream)
	{
		return OpcAccess.from_int (istream.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcAccess value)
	{
		ostream.write_long (value.value ());
	}
}
