package opc.ua.server.corba;

/**
 *	Generated from IDL typedef "OpcValueList" (sequence<OpcValue>)
 */

abstract public class OpcValueListHelper
{
	public static OpcValue[] read (org.omg.CORBA.portable.InputStream istream)
	{
		// The length comes first, then the elements in order.
		OpcValue[] value = new OpcValue[istream.read_long ()];
		// A negative length from the stream makes the array allocation throw
		// NegativeArraySizeException.
		for (int _o0 = 0; _o0 < value.length; _o0++)
		{
			value[_o0] = OpcValueHelper.read (istream);
		}
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcValue[] value)
	{
		// The count goes first so that read can size the array before reading the elements.
		ostream.write_long (value.length);
		for (int _i0 = 0; _i0 < value.length; _i0++)
		{
			OpcValueHelper.write (ostream,value[_i0]);
		}
	}
}
