/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.MiloTypes;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.stack.core.ReferenceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.AddressSpaceFilter;
import org.eclipse.milo.opcua.sdk.server.api.AddressSpaceFragment;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.SimpleAddressSpaceFilter;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.ViewDescription;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;

/**
 * Milo's view of one node manager: the services on the nodes of its namespace go to the node
 * manager and its I/O manager.
 */
class NodeManagerFragment implements AddressSpaceFragment {
	private static final Logger LOGGER = Logger.getLogger(NodeManagerFragment.class);

	private final NodeManager nodeManager;
	private final OpcUaServer server;
	private final AddressSpaceFilter filter;
	/** Each Milo item is wrapped once, so the node manager sees the same item from create to delete. */
	private final Map<DataItem, MonitoredDataItem> monitoredItems = new ConcurrentHashMap<>();

	NodeManagerFragment(NodeManager nodeManager, OpcUaServer server) {
		this.nodeManager = nodeManager;
		this.server = server;
		this.filter = SimpleAddressSpaceFilter.create(
				nodeId -> nodeId.getNamespaceIndex().intValue() == nodeManager.getNamespaceIndex());
	}

	@Override
	public AddressSpaceFilter getFilter() {
		return filter;
	}

	@Override
	public void browse(BrowseContext context, ViewDescription view, NodeId nodeId) {
		try {
			com.prosysopc.ua.stack.builtintypes.NodeId id = MiloTypes.fromMilo(nodeId);
			if (!nodeManager.hasNode(id)) {
				throw new UaException(StatusCodes.Bad_NodeIdUnknown);
			}
			List<ReferenceDescription> descriptions = new ArrayList<>();
			nodeManager.browseNode(null, descriptions, id, 0, null, null, null, null, null, null, null, 0);
			List<Reference> references = new ArrayList<>();
			for (ReferenceDescription description : descriptions) {
				references.add(new Reference(nodeId, MiloTypes.toMilo(description.getReferenceTypeId()),
						MiloTypes.toMilo(description.getNodeId()), description.getIsForward()));
			}
			context.success(references);
		} catch (Exception e) {
			context.failure(failure(e));
		}
	}

	/**
	 * The references of this namespace's nodes come from browsing them; no other node gets any here.
	 */
	@Override
	public void getReferences(BrowseContext context, ViewDescription view, NodeId nodeId) {
		context.success(Collections.emptyList());
	}

	@Override
	public void read(ReadContext context, Double maxAge, TimestampsToReturn timestamps, List<ReadValueId> readValueIds) {
		try {
			context.success(nodeManager.getIoManager().read(maxAge, readValueIds));
		} catch (Exception e) {
			context.failure(failure(e));
		}
	}

	@Override
	public void write(WriteContext context, List<WriteValue> writeValues) {
		try {
			context.success(nodeManager.getIoManager().write(writeValues));
		} catch (Exception e) {
			context.failure(failure(e));
		}
	}

	@Override
	public void onDataItemsCreated(List<DataItem> dataItems) {
		for (DataItem dataItem : dataItems) {
			MonitoredDataItem item = new MonitoredDataItem(dataItem);
			monitoredItems.put(dataItem, item);
			nodeManager.afterCreateMonitoredDataItem(null, subscription(dataItem), item);
		}
	}

	@Override
	public void onDataItemsModified(List<DataItem> dataItems) {
		for (DataItem dataItem : dataItems) {
			nodeManager.afterModifyMonitoredDataItem(null, subscription(dataItem), monitoredItems.get(dataItem));
		}
	}

	@Override
	public void onDataItemsDeleted(List<DataItem> dataItems) {
		for (DataItem dataItem : dataItems) {
			try {
				nodeManager.deleteMonitoredItem(null, subscription(dataItem), monitoredItems.remove(dataItem));
			} catch (StatusException e) {
				LOGGER.warn("Deleting monitored item " + dataItem.getId() + " failed", e);
			}
		}
	}

	/**
	 * The node manager reads the monitoring mode from the item when it needs it.
	 */
	@Override
	public void onMonitoringModeChanged(List<MonitoredItem> items) {
	}

	private Subscription subscription(DataItem dataItem) {
		return new Subscription(server.getSubscriptions().get(dataItem.getSubscriptionId()));
	}

	private static UaException failure(Exception e) {
		if (e instanceof UaException) {
			return (UaException) e;
		}
		LOGGER.warn("OPC UA service failed", e);
		return new UaException(StatusCodes.Bad_InternalError, e);
	}
}
