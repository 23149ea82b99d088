package opc.ua.server.corba;

/**
 *	Generated from IDL struct "OpcValue"
 */

abstract public class OpcValueHelper
{
	public static OpcValue read (org.omg.CORBA.portable.InputStream istream)
	{
		OpcValue value = new OpcValue ();
		// Fields are read in declaration order: quality, value, timestamp (64-bit).
		value.quality = OpcQualityHelper.read (istream);
		// The any carries its own TypeCode, so the value can be of any IDL type.
		value.value = istream.read_any ();
		value.timestamp = istream.read_longlong ();
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcValue value)
	{
		// Must mirror the order in read: quality, the any, then the 64-bit timestamp.
		OpcQualityHelper.write (ostream,value.quality);
		ostream.write_any (value.value);
		ostream.write_longlong (value.timestamp);
	}
}
