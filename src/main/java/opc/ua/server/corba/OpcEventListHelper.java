package opc.ua.server.corba;

/**
 *	Generated from IDL typedef "OpcEventList" (sequence<OpcEvent>)
 */

abstract public class OpcEventListHelper
{
	public static OpcEvent[] read (org.omg.CORBA.portable.InputStream istream)
	{
		// The length comes first, then the elements in order.
		OpcEvent[] value = new OpcEvent[istream.read_long ()];
		// A negative length from the stream makes the array allocation throw
		// NegativeArraySizeException.
		for (int _o0 = 0; _o0 < value.length; _o0++)
		{
			value[_o0] = OpcEventHelper.read (istream);
		}
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcEvent[] value)
	{
		// The count goes first so that read can size the array before reading the elements.
		ostream.write_long (value.length);
		for (int _i0 = 0; _i0 < value.length; _i0++)
		{
			OpcEventHelper.write (ostream,value[_i0]);
		}
	}
}
