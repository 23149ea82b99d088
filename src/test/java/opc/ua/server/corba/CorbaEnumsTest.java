/*
 * Checks the CORBA enum mappings and the listener skeleton's dispatch. from_int returns the one
 * shared constant for a valid ordinal and raises BAD_PARAM for any other, and an unknown operation
 * name raises BAD_OPERATION.
 */
package opc.ua.server.corba;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import opc.ua.server.impl.OpcServiceListenerImpl;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;

class CorbaEnumsTest {

	@Test
	void fromIntGivesTheSharedConstantAndRejectsOtherOrdinals() {
		assertSame(OpcAccess.OPC_READ_WRITE, OpcAccess.from_int(1));
		assertSame(OpcDataType.OPC_DATATYPE_BOOLEAN, OpcDataType.from_int(5));
		assertSame(OpcQuality.OPC_CONFIG_ERROR, OpcQuality.from_int(2));
		assertThrows(BAD_PARAM.class, () -> OpcAccess.from_int(2));
		assertThrows(BAD_PARAM.class, () -> OpcDataType.from_int(-1));
		assertThrows(BAD_PARAM.class, () -> OpcQuality.from_int(3));
	}

	@Test
	void listenerSkeletonRejectsAnUnknownOperation() {
		// The null stream arguments are never used, which shows the operation name is checked
		// before either stream is read.
		assertThrows(BAD_OPERATION.class,
				() -> new OpcServiceListenerImpl(Thread.currentThread())._invoke("shutdown", null, null));
	}
}
