/*
 * Enumerates six data types as singletons indexed by their int codes 0 to 5. value() and from_int
 * convert in both directions, and from_int always returns the same instance, so identity
 * comparison works.
 */
package opc.ua.server.corba;

import org.omg.CORBA.portable.IDLEntity;

public class OpcDataType 
implements IDLEntity 
{
    private        int __value;
    /**
     * Must stay declared above the constants: their constructors write into __array, which would
     * still be null if it were initialized later.
     */
    private static int __size = 6;
    private static OpcDataType[] __array = new OpcDataType [__size];
  
    public static final int _OPC_DATATYPE_INVALID = 0;
    public static final OpcDataType OPC_DATATYPE_INVALID = new OpcDataType(_OPC_DATATYPE_INVALID);
    public static final int _OPC_DATATYPE_NODE = 1;
    public static final OpcDataType OPC_DATATYPE_NODE = new OpcDataType(_OPC_DATATYPE_NODE);
    public static final int _OPC_DATATYPE_STRING = 2;
    public static final OpcDataType OPC_DATATYPE_STRING = new OpcDataType(_OPC_DATATYPE_STRING);
    public static final int _OPC_DATATYPE_INTEGER = 3;
    public static final OpcDataType OPC_DATATYPE_INTEGER = new OpcDataType(_OPC_DATATYPE_INTEGER);
    public static final int _OPC_DATATYPE_FLOAT = 4;
    public static final OpcDataType OPC_DATATYPE_FLOAT = new OpcDataType(_OPC_DATATYPE_FLOAT);
    public static final int _OPC_DATATYPE_BOOLEAN = 5;
    public static final OpcDataType OPC_DATATYPE_BOOLEAN = new OpcDataType(_OPC_DATATYPE_BOOLEAN);

    public int value ()
    {
	return __value;
    }

    /**
     * Range check against __size: from_int(3) returns OPC_DATATYPE_INTEGER, while from_int(6) or
     * from_int(-1) throws BAD_PARAM instead of an array index error.
     */
    public static OpcDataType from_int (int value)
    {
	if (value >= 0 && value < __size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM ();
    }

    protected OpcDataType (int value)
    {
	__value = value;
	__array[__value] = this;
    }
}
