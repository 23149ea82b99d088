/*
 * Reads and writes an OpcQuality as the 32-bit integer from value(), and maps it back through
 * from_int.
 */
package opc.ua.server.corba;

/**
 *	Generated from IDL enum "OpcQuality"
 */

abstract public class OpcQualityHelper
{
	public static OpcQuality read (org.omg.CORBA.portable.InputStream istream)
	{
		return OpcQuality.from_int (istream.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, OpcQuality value)
	{
		ostream.write_long (value.value ());
	}
}
