/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.MiloTypes;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.nodes.UaValueNode;
import com.prosysopc.ua.stack.builtintypes.DataValue;
import com.prosysopc.ua.stack.builtintypes.DateTime;
import com.prosysopc.ua.stack.builtintypes.DiagnosticInfo;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.StatusCode;
import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;
import com.prosysopc.ua.stack.core.Attributes;
import com.prosysopc.ua.stack.core.ReadValueId;
import com.prosysopc.ua.stack.core.StatusCodes;
import com.prosysopc.ua.stack.core.TimestampsToReturn;
import com.prosysopc.ua.stack.core.WriteValue;
import com.prosysopc.ua.stack.utils.NumericRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the attributes of a node manager's nodes. A Read or Write of the namespace is
 * one call of begin, one call for each node that the node manager has, and one call of end; a node
 * it has not answers Bad_NodeIdUnknown and is left out of those calls.
 */
public abstract class IoManager {
	private final NodeManager nodeManager;

	public IoManager(NodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}

	protected abstract Object beginRead(ServiceContext serviceContext, ReadValueId[] nodesToRead,
			TimestampsToReturn timestampsToReturn, DateTime minTimestamp, DataValue[] results,
			DiagnosticInfo[] diagnosticInfos) throws ServiceException;

	protected abstract void readValue(ServiceContext serviceContext, Object operationContext, NodeId nodeId,
			UaValueNode node, NumericRange indexRange, TimestampsToReturn timestampsToReturn,
			DateTime minTimestamp, DataValue dataValue) throws StatusException;

	protected abstract void readNonValue(ServiceContext serviceContext, Object operationContext, NodeId nodeId,
			UaNode node, UnsignedInteger attributeId, DataValue dataValue) throws StatusException;

	protected abstract void endRead(ServiceContext serviceContext, Object operationContext,
			ReadValueId[] nodesToRead, TimestampsToReturn timestampsToReturn, DateTime minTimestamp,
			DataValue[] results, DiagnosticInfo[] diagnosticInfos) throws ServiceException;

	protected abstract Object beginWrite(ServiceContext serviceContext, WriteValue[] nodesToWrite,
			StatusCode[] results, DiagnosticInfo[] diagnosticInfos) throws ServiceException;

	/**
	 * @return true when the value was taken over
	 */
	protected abstract boolean writeValue(ServiceContext serviceContext, Object operationContext, NodeId nodeId,
			UaValueNode node, NumericRange indexRange, DataValue dataValue) throws StatusException;

	protected abstract void endWrite(ServiceContext serviceContext, Object operationContext,
			WriteValue[] nodesToWrite, StatusCode[] results, DiagnosticInfo[] diagnosticInfos) throws ServiceException;

	protected abstract void initializeMonitoredDataItem(ServiceContext serviceContext,
			MonitoredDataItem item, DataValue dataValue) throws StatusException;

	/**
	 * @param maxAge milliseconds; a cached value at most this old may answer
	 */
	List<org.eclipse.milo.opcua.stack.core.types.builtin.DataValue> read(double maxAge,
			List<org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId> readValueIds) throws ServiceException {
		DataValue[] all = new DataValue[readValueIds.size()];
		List<ReadValueId> nodesToRead = new ArrayList<>();
		List<DataValue> results = new ArrayList<>();
		for (int i = 0; i < all.length; i++) {
			all[i] = new DataValue();
			NodeId nodeId = MiloTypes.fromMilo(readValueIds.get(i).getNodeId());
			if (nodeManager.hasNode(nodeId)) {
				nodesToRead.add(new ReadValueId(nodeId,
						new UnsignedInteger(readValueIds.get(i).getAttributeId().longValue())));
				results.add(all[i]);
			} else {
				all[i].setStatusCode(StatusCodes.Bad_NodeIdUnknown);
			}
		}
		ReadValueId[] nodes = nodesToRead.toArray(new ReadValueId[0]);
		DataValue[] values = results.toArray(new DataValue[0]);
		DiagnosticInfo[] diagnostics = new DiagnosticInfo[nodes.length];
		// A max age of 0 gives no minimum timestamp at all, so no cached value can answer.
		DateTime minTimestamp = maxAge > 0 ? DateTime.fromMillis(System.currentTimeMillis() - (long) maxAge)
				: new DateTime(0);
		Object context = beginRead(null, nodes, null, minTimestamp, values, diagnostics);
		for (int i = 0; i < nodes.length; i++) {
			try {
				if (Attributes.Value.equals(nodes[i].getAttributeId())) {
					// This stub passes null for the service context, the node, the index range and
					// the timestamps to return, where the SDK passes the call's context and the
					// node manager's node. An I/O manager here has to look the node up by its id.
					readValue(null, context, nodes[i].getNodeId(), null, null, null, minTimestamp, values[i]);
				} else {
					readNonValue(null, context, nodes[i].getNodeId(), null, nodes[i].getAttributeId(), values[i]);
				}
			} catch (StatusException e) {
				values[i].setStatusCode(e.getStatusCode());
			}
		}
		endRead(null, context, nodes, null, minTimestamp, values, diagnostics);
		List<org.eclipse.milo.opcua.stack.core.types.builtin.DataValue> answer = new ArrayList<>();
		for (DataValue value : all) {
			answer.add(MiloTypes.toMilo(value));
		}
		return answer;
	}

	/**
	 * Only the Value attribute is writable. A value of a type that the I/O manager cannot convert
	 * answers Bad_TypeMismatch.
	 */
	List<org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode> write(
			List<org.eclipse.milo.opcua.stack.core.types.structured.WriteValue> writeValues) throws ServiceException {
		StatusCode[] all = new StatusCode[writeValues.size()];
		List<Integer> known = new ArrayList<>();
		List<WriteValue> nodesToWrite = new ArrayList<>();
		for (int i = 0; i < all.length; i++) {
			NodeId nodeId = MiloTypes.fromMilo(writeValues.get(i).getNodeId());
			if (nodeManager.hasNode(nodeId)) {
				known.add(i);
				nodesToWrite.add(new WriteValue(nodeId,
						new UnsignedInteger(writeValues.get(i).getAttributeId().longValue())));
			} else {
				all[i] = new StatusCode(StatusCodes.Bad_NodeIdUnknown);
			}
		}
		WriteValue[] nodes = nodesToWrite.toArray(new WriteValue[0]);
		StatusCode[] results = new StatusCode[nodes.length];
		DiagnosticInfo[] diagnostics = new DiagnosticInfo[nodes.length];
		Object context = beginWrite(null, nodes, results, diagnostics);
		for (int i = 0; i < nodes.length; i++) {
			if (results[i] != null) {
				continue;
			}
			try {
				if (Attributes.Value.equals(nodes[i].getAttributeId())) {
					// As with a read, the context, the node and the index range are null in this
					// stub.
					writeValue(null, context, nodes[i].getNodeId(), null, null,
							MiloTypes.fromMilo(writeValues.get(known.get(i)).getValue()));
				} else {
					results[i] = new StatusCode(StatusCodes.Bad_NotWritable);
				}
			} catch (StatusException e) {
				results[i] = new StatusCode(e.getStatusCode());
			} catch (ClassCastException e) {
				results[i] = new StatusCode(StatusCodes.Bad_TypeMismatch);
			}
		}
		endWrite(null, context, nodes, results, diagnostics);
		List<org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode> answer = new ArrayList<>();
		for (int i = 0; i < nodes.length; i++) {
			all[known.get(i)] = results[i];
		}
		for (StatusCode status : all) {
			answer.add(MiloTypes.toMilo(status));
		}
		return answer;
	}
}
