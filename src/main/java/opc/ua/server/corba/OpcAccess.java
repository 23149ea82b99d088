/*
 * Enumerates two access modes as singleton objects, each holding its int code; from_int maps 0 or
 * 1 back to the singleton and throws BAD_PARAM for anything else.
 */
package opc.ua.server.corba;

import org.omg.CORBA.portable.IDLEntity;

public class OpcAccess 
implements IDLEntity 
{
    private        int __value;
    /**
     * __size and __array must stay above the constants, because each constant's constructor stores
     * itself into __array.
     */
    private static int __size = 2;
    private static OpcAccess[] __array = new OpcAccess [__size];
  
    public static final int _OPC_READ = 0;
    public static final OpcAccess OPC_READ = new OpcAccess(_OPC_READ);
    public static final int _OPC_READ_WRITE = 1;
    public static final OpcAccess OPC_READ_WRITE = new OpcAccess(_OPC_READ_WRITE);

    public int value ()
    {
	return __value;
    }

    public static OpcAccess from_int (int value)
    {
	if (value >= 0 && value < __size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM ();
    }

    protected OpcAccess (int value)
    {
	__value = value;
	__array[__value] = this;
    }
}
