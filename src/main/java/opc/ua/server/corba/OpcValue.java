/*
 * Holds one value sample: its quality, the value wrapped in a CORBA Any so it can carry any IDL
 * type, and a long timestamp that defaults to 0.
 */
package opc.ua.server.corba;

public final class OpcValue
implements org.omg.CORBA.portable.IDLEntity
{        
	public OpcQuality quality = null;
	public org.omg.CORBA.Any value = null;
	public long timestamp = 0;

	public OpcValue() { }

	public OpcValue(OpcQuality quality, org.omg.CORBA.Any value, long timestamp)
	{
		this.quality = quality;
		this.value = value;
		this.timestamp = timestamp;
	}
}
