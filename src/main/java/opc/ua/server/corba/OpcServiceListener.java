package opc.ua.server.corba;

/**
 *	Generated from IDL interface "OpcServiceListener"
 */

public interface OpcServiceListener
	extends OpcServiceListenerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
