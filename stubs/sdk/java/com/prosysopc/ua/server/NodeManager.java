/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.nodes.UaReference;
import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.LocalizedText;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.QualifiedName;
import com.prosysopc.ua.stack.common.NamespaceTable;
import com.prosysopc.ua.stack.core.BrowseDirection;
import com.prosysopc.ua.stack.core.BrowseResultMask;
import com.prosysopc.ua.stack.core.NodeClass;
import com.prosysopc.ua.stack.core.ReferenceDescription;
import com.prosysopc.ua.stack.core.ViewDescription;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;

/**
 * Serves the nodes of one namespace, whose nodes the subclass knows; their values go through the
 * I/O manager. Milo hands this namespace's services on through a {@link NodeManagerFragment}.
 */
public abstract class NodeManager {
	private final int namespaceIndex;
	/**
	 * An empty table of its own, not Milo's; in the SDK the node manager shares the server's
	 * namespace table.
	 */
	private final NamespaceTable namespaceTable = new NamespaceTable();
	private final NodeManagerTable nodeManagerTable;
	private IoManager ioManager;

	public NodeManager(UaServer server, String namespaceUri) {
		OpcUaServer milo = server.getMiloServer();
		this.namespaceIndex = milo.getNamespaceTable().addUri(namespaceUri).intValue();
		this.nodeManagerTable = new NodeManagerTable(milo);
		milo.getAddressSpaceManager().register(new NodeManagerFragment(this, milo));
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public NamespaceTable getNamespaceTable() {
		return namespaceTable;
	}

	public NodeManagerTable getNodeManagerTable() {
		return nodeManagerTable;
	}

	public IoManager getIoManager() {
		return ioManager;
	}

	public void setIoManager(IoManager ioManager) {
		this.ioManager = ioManager;
	}

	/**
	 * @return whether this node manager serves the node; a node it does not serve answers
	 *         Bad_NodeIdUnknown
	 */
	public abstract boolean hasNode(NodeId nodeId);

	protected abstract UaReference[] getReferences(NodeId nodeId, UaNode node);

	protected abstract QualifiedName getBrowseName(ExpandedNodeId nodeId, UaNode node);

	protected abstract LocalizedText getDisplayName(ExpandedNodeId nodeId, UaNode targetNode, Locale locale);

	protected abstract NodeClass getNodeClass(NodeId nodeId, UaNode node);

	protected abstract void afterCreateMonitoredDataItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredDataItem item);

	protected abstract void afterModifyMonitoredDataItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredDataItem item);

	protected abstract void deleteMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredItem item) throws StatusException;

	/**
	 * This stand-in takes no node manager listeners, so there is nobody to tell.
	 */
	protected void fireAfterModifyMonitoredDataItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredDataItem item) {
	}

	/**
	 * Lists every reference of {@link #getReferences}, its direction as seen from the browsed node.
	 * Milo applies the browse filters and reads each target's names, node class and type
	 * definition, so the filter arguments are not used and the whole list is returned at once.
	 */
	protected BrowseContinuationPoint browseNode(ServiceContext serviceContext,
			List<ReferenceDescription> referenceDescriptions, NodeId nodeId,
			int maxReferences, BrowseDirection browseDirection,
			NodeId referenceTypeId, Boolean includeSubTypes,
			QualifiedName browseName, EnumSet<NodeClass> nodeClassSet,
			EnumSet<BrowseResultMask> resultSet, ViewDescription viewDescription,
			int startIndex) throws ServiceException, StatusException {
		for (UaReference reference : getReferences(nodeId, null)) {
			boolean inverse = reference.getIsInverse(nodeId);
			referenceDescriptions.add(new ReferenceDescription(reference.getReferenceTypeId(), !inverse,
					inverse ? reference.getSourceId() : reference.getTargetId()));
		}
		return null;
	}
}
