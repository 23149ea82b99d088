/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua;

import com.prosysopc.ua.stack.builtintypes.DataValue;
import com.prosysopc.ua.stack.builtintypes.DateTime;
import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.LocalizedText;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.QualifiedName;
import com.prosysopc.ua.stack.builtintypes.StatusCode;
import com.prosysopc.ua.stack.builtintypes.UnsignedByte;
import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;
import com.prosysopc.ua.stack.builtintypes.Variant;
import com.prosysopc.ua.stack.core.NodeClass;

import java.util.UUID;

import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;

/**
 * The one place where the built-in types of this stand-in are converted to and from Milo's.
 */
public final class MiloTypes {
	private MiloTypes() {
	}

	public static NodeId fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId nodeId) {
		Object value = nodeId.getIdentifier();
		if (value instanceof UInteger) {
			value = new UnsignedInteger(((UInteger) value).longValue());
		}
		return new NodeId(nodeId.getNamespaceIndex().intValue(), value);
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.NodeId toMilo(NodeId nodeId) {
		return toMiloNodeId(nodeId.getNamespaceIndex(), nodeId.getValue());
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId toMilo(ExpandedNodeId nodeId) {
		return toMiloNodeId(nodeId.getNamespaceIndex(), nodeId.getValue()).expanded();
	}

	private static org.eclipse.milo.opcua.stack.core.types.builtin.NodeId toMiloNodeId(int namespaceIndex, Object value) {
		if (value instanceof UnsignedInteger) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex,
					UInteger.valueOf(((UnsignedInteger) value).getValue()));
		} else if (value instanceof UUID) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (UUID) value);
		} else if (value instanceof ByteString) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (ByteString) value);
		}
		return new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, (String) value);
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode toMilo(StatusCode statusCode) {
		return statusCode == null ? org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode.GOOD
				: new org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode(statusCode.getValue().getValue());
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.DataValue toMilo(DataValue dataValue) {
		return new org.eclipse.milo.opcua.stack.core.types.builtin.DataValue(toMilo(dataValue.getValue()),
				toMilo(dataValue.getStatusCode()), toMilo(dataValue.getSourceTimestamp()),
				toMilo(dataValue.getServerTimestamp()));
	}

	public static DataValue fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.DataValue dataValue) {
		// Only the value is carried over: the status code and both timestamps that a client sends
		// with a write are dropped, so writeValue sees a DataValue without them, unlike the SDK,
		// whose write path hands the client's whole DataValue on.
		return new DataValue(new Variant(dataValue.getValue().getValue()), null, null, null);
	}

	private static org.eclipse.milo.opcua.stack.core.types.builtin.DateTime toMilo(DateTime dateTime) {
		return dateTime == null ? null : new org.eclipse.milo.opcua.stack.core.types.builtin.DateTime(dateTime.getTicks());
	}

	private static org.eclipse.milo.opcua.stack.core.types.builtin.Variant toMilo(Variant variant) {
		Object value = variant == null ? null : variant.getValue();
		if (value instanceof UnsignedByte) {
			value = UByte.valueOf(((UnsignedByte) value).getValue());
		} else if (value instanceof UnsignedInteger) {
			value = UInteger.valueOf(((UnsignedInteger) value).getValue());
		} else if (value instanceof NodeId) {
			value = toMilo((NodeId) value);
		} else if (value instanceof QualifiedName) {
			QualifiedName name = (QualifiedName) value;
			value = new org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName(name.getNamespaceIndex(), name.getName());
		} else if (value instanceof LocalizedText) {
			LocalizedText text = (LocalizedText) value;
			value = new org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText(
					text.getLocale() == null ? null : text.getLocale().toLanguageTag(), text.getText());
		} else if (value instanceof NodeClass) {
			value = org.eclipse.milo.opcua.stack.core.types.enumerated.NodeClass.valueOf(((NodeClass) value).name());
		}
		return new org.eclipse.milo.opcua.stack.core.types.builtin.Variant(value);
	}
}
