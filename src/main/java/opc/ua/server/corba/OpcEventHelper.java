/*
 * Reads and writes an OpcEvent as a wide-string path followed by its OpcValue, so read and write
 * must keep the same field order.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL struct "OpcEvent"
 */

abstract public class OpcEventHelper
{
	public static OpcEvent read (org.omg.CORBA.portable.InputStream istream)
	{
		OpcEvent value = new OpcEvent ();
		value.path = istream.read_wstring ();
		value.value = OpcValueHelper.read (istream);
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcEvent value)
	{
		ostream.write_wstring (value.path);
		OpcValueHelper.write (ostream,value.value);
	}
}
