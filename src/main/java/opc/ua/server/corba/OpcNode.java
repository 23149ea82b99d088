/*
 * Describes one node by its data type, name, path and access mode. OpcNodeHelper marshals the
 * fields in exactly this order, and the no-argument constructor leaves all four null.
 */
package opc.ua.server.corba;

public final class OpcNode
implements org.omg.CORBA.portable.IDLEntity
{        
	public opc.ua.server.corba.OpcDataType dataType = null;
	public String name = null;
	public String path = null;
	public OpcAccess access = null;

	public OpcNode() { }

	public OpcNode(opc.ua.server.corba.OpcDataType dataType, String name, String path, OpcAccess access)
	{
		this.dataType = dataType;
		this.name = name;
		this.path = path;
		this.access = access;
	}
}
