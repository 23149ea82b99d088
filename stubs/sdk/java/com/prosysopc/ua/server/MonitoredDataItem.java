/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.MiloTypes;
import com.prosysopc.ua.stack.builtintypes.DataValue;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.core.MonitoringMode;

import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.items.BaseMonitoredItem;

/**
 * A monitored item on the value of a node, wrapping one Milo data item.
 */
public class MonitoredDataItem extends MonitoredItem {
	private final DataItem item;

	MonitoredDataItem(DataItem item) {
		this.item = item;
	}

	public NodeId getNodeId() {
		return MiloTypes.fromMilo(item.getReadValueId().getNodeId());
	}

	/**
	 * @return the interval in milliseconds, as Milo revised it
	 */
	public double getSamplingInterval() {
		return item.getSamplingInterval();
	}

	public MonitoringMode getMonitoringMode() {
		return MonitoringMode.valueOf(((BaseMonitoredItem<?>) item).getMonitoringMode().name());
	}

	/**
	 * Hands the value to the client, through the item's queue and filter.
	 */
	public void notifyDataChange(DataValue dataValue) {
		item.setValue(MiloTypes.toMilo(dataValue));
	}
}
