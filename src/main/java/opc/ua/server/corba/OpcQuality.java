/*
 * Enumerates three quality codes as singletons indexed by their int value; from_int accepts 0 to 2
 * and throws BAD_PARAM otherwise.
 */
package opc.ua.server.corba;

import org.omg.CORBA.portable.IDLEntity;

public class OpcQuality 
implements IDLEntity 
{
    private        int __value;
    /**
     * Declared before the constants so that __array exists when each constructor registers itself;
     * a fourth constant would also need __size raised to 4.
     */
    private static int __size = 3;
    private static OpcQuality[] __array = new OpcQuality [__size];
  
    public static final int _OPC_GOOD = 0;
    public static final OpcQuality OPC_GOOD = new OpcQuality(_OPC_GOOD);
    public static final int _OPC_COMM_FAILURE = 1;
    public static final OpcQuality OPC_COMM_FAILURE = new OpcQuality(_OPC_COMM_FAILURE);
    public static final int _OPC_CONFIG_ERROR = 2;
    public static final OpcQuality OPC_CONFIG_ERROR = new OpcQuality(_OPC_CONFIG_ERROR);

    public int value ()
    {
	return __value;
    }

    public static OpcQuality from_int (int value)
    {
	if (value >= 0 && value < __size)
	    return __array[value];
	else
	    throw new org.omg.CORBA.BAD_PARAM ();
    }

    protected OpcQuality (int value)
    {
	__value = value;
	__array[__value] = this;
    }
}
