package opc.ua.server.corba;

/**
 *	Generated from IDL typedef "OpcPathList" (sequence<wstring>)
 */

abstract public class OpcPathListHelper
{
	public static String[] read (org.omg.CORBA.portable.InputStream istream)
	{
		// The length comes first, then the elements in order.
		String[] value = new String[istream.read_long ()];
		for (int _o0 = 0; _o0 < value.length; _o0++)
		{
			// Each path travels as a wide string, matching the sequence<wstring> element type.
			value[_o0] = istream.read_wstring ();
		}
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, String[] value)
	{
		// The count goes first so that read can size the array before reading the paths.
		ostream.write_long (value.length);
		for (int _i0 = 0; _i0 < value.length; _i0++)
		{
			ostream.write_wstring (value[_i0]);
		}
	}
}
