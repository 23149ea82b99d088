package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcService"
 */

public interface OpcService
	extends OpcServiceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
