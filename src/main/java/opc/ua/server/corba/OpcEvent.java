/*
 * Pairs a node path with its OpcValue; processOpcEvents receives arrays of these, and both fields
 * default to null.
 */
package opc.ua.server.corba;

public final class OpcEvent
implements org.omg.CORBA.portable.IDLEntity
{        
	public String path = null;
	public OpcValue value = null;

	public OpcEvent() { }

	public OpcEvent(String path, OpcValue value)
	{
		this.path = path;
		this.value = value;
	}
}
