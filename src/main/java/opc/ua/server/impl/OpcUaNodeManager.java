/*
 * Publishes a tree of nodes from a remote service as an OPC UA address space, with each node's
 * string identifier being its service path. Nodes are fetched from the service when first needed
 * by a node check, a browse or a new monitored item, then cached as data items keyed by path.
 * References are built on each request from the children the service reports. Monitored-item
 * creates, modifies and deletes are queued and handled in batches on one executor thread, which
 * groups them by sampling interval and subscribes, changes or unsubscribes paths at the service.
 * Incoming events update the cached values and push them to the monitored items.
 */
package opc.ua.server.impl;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.nodes.UaReference;
import com.prosysopc.ua.nodes.UaReferenceType;
import com.prosysopc.ua.nodes.UaValueNode;
import com.prosysopc.ua.server.BrowseContinuationPoint;
import com.prosysopc.ua.server.MonitoredDataItem;
import com.prosysopc.ua.server.MonitoredEventItem;
import com.prosysopc.ua.server.MonitoredItem;
import com.prosysopc.ua.server.NodeManager;
import com.prosysopc.ua.server.ServiceContext;
import com.prosysopc.ua.server.Subscription;
import com.prosysopc.ua.server.UaServer;
import com.prosysopc.ua.stack.builtintypes.DataValue;
import com.prosysopc.ua.stack.builtintypes.DateTime;
import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.LocalizedText;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.QualifiedName;
import com.prosysopc.ua.stack.common.ServiceResultException;
import com.prosysopc.ua.stack.core.BrowseDirection;
import com.prosysopc.ua.stack.core.BrowseResultMask;
import com.prosysopc.ua.stack.core.Identifiers;
import com.prosysopc.ua.stack.core.MonitoringMode;
import com.prosysopc.ua.stack.core.NodeClass;
import com.prosysopc.ua.stack.core.ReferenceDescription;
import com.prosysopc.ua.stack.core.ViewDescription;
import com.prosysopc.ua.types.opcua.FolderType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import opc.ua.server.corba.OpcEvent;
import opc.ua.server.corba.OpcNode;

import org.apache.log4j.Logger;

/**
 * Answers node class, names, type definitions and references from cached OpcUaDataItem entries
 * rather than from node objects kept in the server.
 */
public class OpcUaNodeManager extends NodeManager {
	private static Logger LOGGER=Logger.getLogger(OpcUaNodeManager.class);
	
	/**
	 * Reference that holds only ids; getSourceNode and getTargetNode return null, so callers must
	 * work from getSourceId and getTargetId.
	 */
	public class HiVisionUaReference extends UaReference {
        private final NodeId referenceTypeId;
        private final ExpandedNodeId sourceId;
        private final ExpandedNodeId targetId;

        public HiVisionUaReference(ExpandedNodeId sourceId,
                ExpandedNodeId targetId, NodeId referenceType) {
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.referenceTypeId = referenceType;
        }
        
        /**
         * Converts both node ids to expanded form through the enclosing manager's namespace table.
         */
        public HiVisionUaReference(NodeId sourceId,
                NodeId targetId, NodeId referenceType) {
        	this(getNamespaceTable().toExpandedNodeId(sourceId), //
        			getNamespaceTable().toExpandedNodeId(targetId), referenceType);
        }

        @Override
        public void delete() {
            throw new RuntimeException("StatusCodes.Bad_NotImplemented");
        }

        /**
         * Checks the source before the target, so a reference from a node to itself counts as
         * forward. Throws a RuntimeException for a node that is neither end, or when an expanded
         * id cannot be converted.
         */
        @Override
        public boolean getIsInverse(NodeId nodeId) {
			try {
				if (nodeId.equals(getNamespaceTable().toNodeId(sourceId))) {
	                return false;
	            }
	            if (nodeId.equals(getNamespaceTable().toNodeId(targetId))) {
	                return true;
	            }
			} catch (ServiceResultException e) {
				throw new RuntimeException(e);
			} 
            throw new RuntimeException("not a source nor target");
        }

        @Override
        public boolean getIsInverse(UaNode node) {
            return getIsInverse(node.getNodeId());
        }

        @Override
        public UaReferenceType getReferenceType() {
            try {
				// The node is looked up through the server's node manager table; the cast fails if
				// the id does not name a reference type node.
				return (UaReferenceType) getNodeManagerTable().getNode(getReferenceTypeId());
			} catch (StatusException e) {
				throw new RuntimeException(e);
			}
        }

        @Override
        public NodeId getReferenceTypeId() {
            return referenceTypeId;
        }

        @Override
        public ExpandedNodeId getSourceId() {
            return sourceId;
        }

        @Override
        public UaNode getSourceNode() {
            return null;
        }

        @Override
        public ExpandedNodeId getTargetId() {
            return targetId;
        }

        @Override
        public UaNode getTargetNode() {
            return null;
        }
    }
	
	/**
	 * One queued monitored-item request, carrying the sampling interval resolved when the callback
	 * queued it; both fields are set before it enters a queue.
	 */
	private static class ItemAction {
		public double interval;
		public MonitoredDataItem item;
	}
    
    private final OpcUaService serviceWrapper;
    /**
     * Cache of data items keyed by path, which is also the string identifier of each node id in
     * this namespace.
     */
    private final Map<String, OpcUaDataItem> dataItems=new ConcurrentHashMap<String, OpcUaDataItem>();
    /**
     * Keyed by the data item instance, so it only works while a path keeps one instance;
     * addDataItem never replaces an entry. Values are copy-on-write lists, so event threads can
     * iterate them while the executor adds or removes items.
     */
    private final Map<OpcUaDataItem, Collection<MonitoredDataItem>> monitoredItems=new ConcurrentHashMap<OpcUaDataItem, Collection<MonitoredDataItem>>();
    /**
     * Single thread, so the handle methods run one at a time in submission order and never race
     * each other over the queues or the maps.
     */
    private final ScheduledExecutorService exec=Executors.newSingleThreadScheduledExecutor();
    /**
     * Each callback queues its action and also submits a handler. One handler run drains every
     * queued action, so later runs can find the queue empty and return at once.
     */
    private final BlockingQueue<ItemAction> addActions = new LinkedBlockingDeque<>();
	private final BlockingQueue<ItemAction> modifyActions = new LinkedBlockingDeque<>();
	private final BlockingQueue<ItemAction> removeActions = new LinkedBlockingDeque<>();
	
	/**
	 * Node id of the service's root node in this namespace; its identifier is the root path.
	 */
	private ExpandedNodeId hiVisionRootNode;
	
	/**
	 * The I/O manager is installed first. The root is then cached with the Objects folder as its
	 * parent, and an Organizes reference from the Objects folder makes it browsable.
	 */
	public OpcUaNodeManager(UaServer server, String namespaceUri,
            OpcUaService serviceWrapper) {
		
        super(server, namespaceUri);
        this.serviceWrapper = serviceWrapper;
        
        setIoManager(new OpcUaIoManager(this,serviceWrapper));
        
        hiVisionRootNode = new ExpandedNodeId(null,getNamespaceIndex(), serviceWrapper.getRootNode().path);
        
        try {
			final FolderType objectsFolder = getNodeManagerTable()
			        .getNodeManagerRoot().getObjectsFolder();
			addDataItem(objectsFolder.getNodeId(), serviceWrapper.getRootNode());
			objectsFolder.addReference(getNamespaceTable().toNodeId(hiVisionRootNode),
			    		Identifiers.Organizes, false);
		} catch (ServiceResultException e) {
			throw new RuntimeException(e);
		}
    }
	
	/**
	 * Falls back to the identifier's text when the node is not cached, for example "a.b" for an
	 * unresolved path "a.b".
	 */
	private String getNodeName(ExpandedNodeId nodeId) {
		String name=nodeId.getValue().toString();
		
		final OpcUaDataItem dataItem=getDataItem(nodeId);
		
		if (dataItem!=null) name=dataItem.getName();
		
		return name;
	}
	
	/**
	 * Keyed by path. A path that is registered already keeps its item, which monitored items are
	 * keyed by, and its parent.
	 */
	protected final void addDataItem(NodeId parent, OpcNode node) {
        // Keyed by path. A path that is registered already keeps its item, which monitored items
        // are keyed by, and its parent.
        dataItems.putIfAbsent(node.path, new OpcUaDataItem(parent, node));
    }
	
	protected OpcUaDataItem getDataItem(ExpandedNodeId nodeId) {
		return dataItems.get(nodeIdToPath(nodeId));
	}
	
	protected OpcUaDataItem getDataItem(NodeId nodeId) {
		return dataItems.get(nodeIdToPath(nodeId));
	}
	
	/**
	 * Assumes string identifiers; a numeric or other identifier throws ClassCastException.
	 */
	private String nodeIdToPath(NodeId nodeId) {
		return (String) nodeId.getValue();
	}
	private String nodeIdToPath(ExpandedNodeId nodeId) {
		return (String) nodeId.getValue();
	}
	
	protected OpcUaDataItem getDataItem(String path) {
		return dataItems.get(path);
	}

	/**
	 * Expects the node to be cached already; the data type comes from the cached item, not from
	 * the variable argument.
	 */
	public NodeId getVariableDataType(NodeId nodeId, UaValueNode variable)
			throws StatusException {
		final OpcUaDataItem item=getDataItem(nodeId);
		return item.getDataType();
	}

	/**
	 * On a cache miss, tries one resolution from the service before answering.
	 */
	public boolean hasNode(NodeId nodeId) {
		if (getDataItem(nodeId)==null) {
			resolveDataItem(nodeId);
		}
		
		return getDataItem(nodeId)!=null;
	}
	
	/**
	 * Each event path is expected to be cached, since the data item is used without a null check.
	 */
	protected void notifyDataChanges(OpcEvent[] events) {
		for (OpcEvent event : events) {
			
			LOGGER.debug("notifyDataChanges for "+event.path);
			
			ExpandedNodeId nodeId = new ExpandedNodeId(null, getNamespaceIndex(), event.path);
			OpcUaDataItem dataItem=getDataItem(nodeId);

			dataItem.setOpcValue(event.value);
			
			notifyMonitoredDataItems(dataItem);
		}
	}
	/**
	 * Builds one DataValue and hands that same object to every monitored item of this data item;
	 * does nothing when none are registered.
	 */
	private void notifyMonitoredDataItems(OpcUaDataItem dataItem) {
		Collection<MonitoredDataItem> c=monitoredItems.get(dataItem);
		
		if (c!=null) {
			DataValue dataValue=new DataValue();
			dataItem.getDataValue(dataValue);	
		
			for (MonitoredDataItem item : c) {
				item.notifyDataChange(dataValue);
				LOGGER.debug("notifyDataChange: "+item.getNodeId()+", "+dataValue.getValue().toString());		
			}
		}
		
	}
	
	/**
	 * A negative sampling interval means use the subscription's publishing interval, for example
	 * -1 with publishing 1000 gives 1000. Zero is kept as zero.
	 */
	private double resolveSamplingInterval(Subscription subscription, MonitoredDataItem item) {
		
		if (item.getSamplingInterval()<0) {
			return subscription.getPublishingInterval();
		} else {
			return item.getSamplingInterval();
		}
	}
	
	/**
	 * Only queues the request and schedules a batch; the callback returns without waiting for the
	 * service.
	 */
	@Override
	protected void afterCreateMonitoredDataItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredDataItem item) {

        ItemAction ia = new ItemAction();
        ia.interval = resolveSamplingInterval(subscription, item);
        ia.item = item;

        addActions.add(ia);

        exec.execute(this::handleAdds);

    }

    /**
     * Drains all queued adds, resolves uncached paths in one batch, registers each item, and
     * subscribes only the data items that had no monitored item, in one service call per interval.
     */
    private void handleAdds() {
        List<ItemAction> currentOps = new ArrayList<>();

        addActions.drainTo(currentOps);

        if (currentOps.isEmpty()) {
            return;
        }

        List<String> unresolvedPaths = new ArrayList<>();
        for (ItemAction action : currentOps) {
            String path = nodeIdToPath(action.item.getNodeId());
            // The root path is never sent to resolution; the constructor caches it.
            if (getDataItem(path) == null && !path.equals(hiVisionRootNode.getValue())) {
                unresolvedPaths.add(path);
            }
        }
        if (!unresolvedPaths.isEmpty()) {
            resolveDataItems(unresolvedPaths.toArray(new String[0]));
        }

        Map<Double, List<ItemAction>> groupByInterval = new HashMap<>();
        for (ItemAction action : currentOps) {
            MonitoredDataItem item = action.item;
            double interval = action.interval;

            OpcUaDataItem dataItem = getDataItem(item.getNodeId());
            if (dataItem == null) {
                LOGGER.warn("DataItem not resolved earlier: " + item.getNodeId());
                // Resolves a single path for an item that the batch did not cover.
                dataItem = resolveDataItem(item.getNodeId());
            }

            Collection<MonitoredDataItem> c = monitoredItems.get(dataItem);
            if (c == null) {
                c = new CopyOnWriteArrayList<>();
                monitoredItems.put(dataItem, c);
            }

            // Only the first monitored item of a data item triggers a backend subscription, with
            // its own interval recorded. Two items on path A in one batch with intervals 500 then
            // 1000: the first groups A under 500, the second sees a non-empty list and gets the
            // cached value at once, so A is subscribed at 500 only.
            if (c.isEmpty()) {
                if (groupByInterval.get(interval) == null) {
                    groupByInterval.put(interval, new ArrayList<>());
                }
                groupByInterval.get(interval).add(action);
                dataItem.setCurrentSamplingInterval(interval);
            } else {
                // Gives a later item the current cached value straight away, stamped with the
                // current server time.
                item.notifyDataChange(
                        new DataValue(dataItem.getValue(), dataItem.getStatus(), dataItem.getTimestamp(),
                                DateTime.currentTime()));
            }
            c.add(item);
            LOGGER.debug("afterCreateMonitoredDataItem: nodeId=" + item.getNodeId()
                    + " c.size()=" + c.size());
        }

        for (Map.Entry<Double, List<ItemAction>> entry : groupByInterval.entrySet()) {
            Set<String> paths = new HashSet<>();
            for (ItemAction action : entry.getValue()) {
                paths.add(nodeIdToPath(action.item.getNodeId()));
            }

            subscribeToPaths(paths.toArray(new String[0]), entry.getKey());
        }
    }

    /**
     * Drains all queued modifies; unlike adds and removes it does no resolution, so items whose
     * path is not cached are skipped.
     */
    private void handleModifys() {
        List<ItemAction> currentOps = new ArrayList<>();
        modifyActions.drainTo(currentOps);

        if (currentOps.isEmpty()) {
            return;
        }

        Map<Double, List<ItemAction>> groupByInterval = new HashMap<>();

        for (ItemAction action : currentOps) {
            MonitoredDataItem item = action.item;
            double interval = action.interval;

            OpcUaDataItem dataItem = getDataItem(item.getNodeId());
            if (dataItem == null) {
                LOGGER.warn("DataItem not found, skipping modifying interval: " + item.getNodeId());
                continue;
            }

            // A backend change is requested only when the new interval differs from the one
            // recorded on the data item, and the new one is then recorded. The reporting notify
            // below still runs for every modified item.
            if (dataItem.getCurrentSamplingInterval() != interval) {
                if (groupByInterval.get(interval) == null) {
                    groupByInterval.put(interval, new ArrayList<>());
                }
                groupByInterval.get(interval).add(action);
                dataItem.setCurrentSamplingInterval(interval);
            }

            // The push goes to every monitored item of this data item, not just the modified one.
            if (MonitoringMode.Reporting.equals(item.getMonitoringMode())) {
                notifyMonitoredDataItems(dataItem);
            }
        }

        // One changeSubscription call per distinct new interval.
        for (Map.Entry<Double, List<ItemAction>> entry : groupByInterval.entrySet()) {
            Set<String> paths = new HashSet<>();
            for (ItemAction action : entry.getValue()) {
                paths.add(nodeIdToPath(action.item.getNodeId()));
            }
            changeSubscribedPathIntervals(paths.toArray(new String[0]), entry.getKey());
        }

    }

    /**
     * Drains all queued deletes and removes each item from its data item's list. A path is
     * unsubscribed only when its list becomes empty, and then the map entry is dropped too, so the
     * next add subscribes again.
     */
    private void handleRemoves() {
        List<ItemAction> currentOps = new ArrayList<>();

        removeActions.drainTo(currentOps);

        if (currentOps.isEmpty()) {
            return;
        }

        List<String> unresolvedPaths = new ArrayList<>();
        for (ItemAction action : currentOps) {
            String path = nodeIdToPath(action.item.getNodeId());
            if (getDataItem(path) == null && !path.equals(hiVisionRootNode.getValue())) {
                unresolvedPaths.add(path);
            }
        }
        if (!unresolvedPaths.isEmpty()) {
            resolveDataItems(unresolvedPaths.toArray(new String[0]));
        }

        Set<String> pathsToRemove = new HashSet<>();

        for (ItemAction action : currentOps) {
            MonitoredDataItem item = action.item;

            OpcUaDataItem dataItem = getDataItem(item.getNodeId());
            if (dataItem == null) {
                LOGGER.warn("DataItem not resolved earlier: " + item.getNodeId());
                dataItem = resolveDataItem(item.getNodeId());
            }

            Collection<MonitoredDataItem> c = monitoredItems.get(dataItem);
            // An item with no list does not affect the backend subscriptions.
            if (c != null) {
                LOGGER.debug("deleteMonitoredItem: collection size=" + c.size());

                c.remove(item);
                if (c.isEmpty()) {
                    monitoredItems.remove(dataItem);
                    LOGGER.debug("deleteMonitoredItem: monitoredItems size="
                            + monitoredItems.size());

                    pathsToRemove.add(dataItem.getPath());
                }
            }
        }

        if (!pathsToRemove.isEmpty()) {
            removePathSubscriptions(pathsToRemove.toArray(new String[0]));
        }

    }

    /**
     * The interval is truncated to a whole number, for example 250.7 becomes 250. When the service
     * reports any invalid nodes, only those are logged, and no success is logged for the rest.
     */
    private void subscribeToPaths(String[] paths, double interval) {
        OpcNode[] invalidNodes = serviceWrapper.subscribe(paths, (long) interval);

        if (invalidNodes.length > 0) {
            for (OpcNode node : invalidNodes) {
                LOGGER.warn(String.format("Failed to subscribe to path %s (invalid node).",
                        node.path));
            }
        } else {

            for (String path : paths) {
                LOGGER.debug(
                        String.format("Subscribed to path %s with interval %f, ", path, interval));
            }
        }
    }

    /**
     * Interval truncated to a whole number as in subscribeToPaths; the service's result is not
     * checked.
     */
    private void changeSubscribedPathIntervals(String[] paths, double interval) {
        serviceWrapper.changeSubscription(paths, (long) interval);

        for (String path : paths) {
            LOGGER.debug(
                    String.format("Changed Subscribed path %s interval to %f, ", path, interval));
        }
    }

    /**
     * Asks the service to drop all the given paths in one call.
     */
    private void removePathSubscriptions(String[] paths) {
        serviceWrapper.unsubscribe(paths);

        for (String path : paths) {
            LOGGER.debug("Removed subscription to path " + path);
        }
    }
	
	/**
	 * Event items need no service subscription and are ignored. Data items are queued for the
	 * executor like adds; the interval is stored but handleRemoves does not read it.
	 */
	@Override
	protected void deleteMonitoredItem(ServiceContext serviceContext,
			Subscription subscription, MonitoredItem item)
			throws StatusException {
		if (item instanceof MonitoredEventItem) {
			return;
		}

        ItemAction ia = new ItemAction();
        ia.interval = resolveSamplingInterval(subscription, (MonitoredDataItem) item);
        ia.item = (MonitoredDataItem) item;

        removeActions.add(ia);

        exec.execute(this::handleRemoves);
	}
	
	/**
	 * The inherited fire call runs on the calling thread before the change is queued for the
	 * executor.
	 */
	@Override
	protected void afterModifyMonitoredDataItem(
			ServiceContext serviceContext, Subscription subscription,
			MonitoredDataItem item) {
		fireAfterModifyMonitoredDataItem(serviceContext, subscription, item);
		
		LOGGER.debug("ModifyMonitoredDataItem called");

        ItemAction ia = new ItemAction();
        ia.interval = resolveSamplingInterval(subscription, item);
        ia.item = item;
        modifyActions.add(ia);

        exec.execute(this::handleModifys);

	}
	
	/**
	 * Name comes from the cached item, or from the identifier text when the node is not cached.
	 */
	@Override
	protected QualifiedName getBrowseName(ExpandedNodeId nodeId, UaNode node) {
		String name=getNodeName(nodeId);
		return new QualifiedName(getNamespaceIndex(), name);
	}
	/**
	 * The display name carries no locale, whatever locale is requested.
	 */
	@Override
	protected LocalizedText getDisplayName(ExpandedNodeId nodeId,
			UaNode targetNode, Locale locale) {
		String name=getNodeName(nodeId);
		return new LocalizedText(name,LocalizedText.NO_LOCALE);
	}
	/**
	 * Uncached nodes are reported as variables.
	 */
	@Override
	protected NodeClass getNodeClass(NodeId nodeId, UaNode node) {
		final OpcUaDataItem dataItem=getDataItem(nodeId);
		
		if (dataItem!=null) return dataItem.getNodeClass();

	    //fallback
		return NodeClass.Variable;
	}
	
	/**
	 * Makes sure the node is cached before the inherited browse runs, since that browse reaches
	 * getReferences and the name getters, which read the cache.
	 */
	@Override
	protected BrowseContinuationPoint browseNode(
			ServiceContext serviceContext,
			List<ReferenceDescription> referenceDescriptions, NodeId nodeId,
			int maxReferences, BrowseDirection browseDirection,
			NodeId referenceTypeId, Boolean includeSubTypes,
			QualifiedName browseName, EnumSet<NodeClass> nodeClassSet,
			EnumSet<BrowseResultMask> resultSet, ViewDescription viewDescription,
			int startIndex) throws ServiceException, StatusException {
		
		LOGGER.debug("OPCUA: Browse node ID="+nodeId);
		
		OpcUaDataItem dataItem=getDataItem(nodeId);

		if (dataItem==null) {
			dataItem = resolveDataItem(nodeId);
		}

		return super.browseNode(serviceContext, referenceDescriptions, nodeId, maxReferences, browseDirection, referenceTypeId, includeSubTypes, browseName, nodeClassSet, resultSet, viewDescription, startIndex);
	}
	
	/**
	 * Asks the service for the children on every call. Layout: index 0 is HasComponent from the
	 * parent to this node, index 1 is HasTypeDefinition, and the rest are HasComponent to each
	 * child; 3 children give 5 references. Expects the node to be cached, as browseNode ensures.
	 */
	@Override
	protected UaReference[] getReferences(NodeId nodeId, UaNode node) {
		final OpcUaDataItem dataItem=getDataItem(nodeId);
		LOGGER.debug("OPCUA: get references ID="+nodeId+", Node="+dataItem.getPath());
		
		OpcNode[] childNodes=serviceWrapper.getChildren(dataItem.getPath());

        UaReference[] references=new UaReference[childNodes.length+2];
        
        ExpandedNodeId dataItemId = new ExpandedNodeId(null, getNamespaceIndex(), dataItem.getPath());
	        
        references[0]=new HiVisionUaReference(getNamespaceTable().toExpandedNodeId (dataItem.getParent()),
	        		dataItemId, Identifiers.HasComponent);
        
        references[1]=new HiVisionUaReference(dataItemId, getTypeDefinition(getNamespaceTable().toExpandedNodeId(nodeId),node),
	        		Identifiers.HasTypeDefinition);
        
        for (int i=0;i<childNodes.length;i++) {

    		// Caching each child with this node as parent lets a later browse or monitor of the
    		// child find it without another resolution.
    		addDataItem(nodeId, childNodes[i]);
        	references[i+2]=new HiVisionUaReference(dataItemId, new ExpandedNodeId(null,getNamespaceIndex(), childNodes[i].path)
        			, Identifiers.HasComponent);
        }
        
        return references;
	}
	
	/**
	 * Both overloads take the identifier as the path; non-string identifiers throw
	 * ClassCastException.
	 */
	protected OpcUaDataItem resolveDataItem(ExpandedNodeId nodeId) {
		
		String path=(String)nodeId.getValue();
		
		return resolveDataItem(path);
	}
	
	protected OpcUaDataItem resolveDataItem(NodeId nodeId) {
		
		String path=(String)nodeId.getValue();
		
		return resolveDataItem(path);
	}
	
	/**
	 * Resolves a path together with its parent, the text before the last dot: "a.b.c" sends "a.b"
	 * and "a.b.c" in one call. Only when two nodes come back is the second one cached under the
	 * first one's path. The root, paths with no dot, and paths whose only dot is first are only
	 * looked up in the cache. Returns null when nothing ends up cached.
	 */
	protected OpcUaDataItem resolveDataItem(String path){
		
		if (!path.equals(hiVisionRootNode.getValue())) {
	        int lastIndex = path.lastIndexOf(".");
	        if (lastIndex > 0) {
	            String parentPath = path.substring(0, lastIndex);
	            String[] paths = { parentPath, path };
	            OpcNode[] opcNodes = serviceWrapper.resolveNodes(paths);
	            if (opcNodes.length > 1) {
	                addDataItem(new NodeId(getNamespaceIndex(), opcNodes[0].path), opcNodes[1]);
	                }
	        } 
		}
		
	    return getDataItem(path);
	}

	/**
	 * Batch form of resolveDataItem. Input ["a.b.c", "a.b.d", "x"] gives parents {"a.b"} and
	 * children {"a.b.c", "a.b.d"}; "x" has no parent part and is dropped.
	 */
	protected void resolveDataItems(String[] paths) {
        Set<String> children = new HashSet<>();
        children.addAll(Arrays.asList(paths));
        Set<String> parents = new HashSet<>();
        for (String path : paths) {
            if (!path.equals(hiVisionRootNode.getValue())) {
                int lastIndex = path.lastIndexOf(".");
                if (lastIndex > 0) {
                    parents.add(path.substring(0, lastIndex));
                } else {
                    children.remove(path);
                }
            }
        }
        // Parents are resolved first in their own call; this method does not use that result.
        serviceWrapper.resolveNodes(parents.toArray(new String[0]));
        OpcNode[] childNodes = serviceWrapper.resolveNodes(children.toArray(new String[0]));

        // Each returned child is cached with a parent id built from its own path, not from the
        // parent call's result.
        for (OpcNode node : childNodes) {
            NodeId parentId =
                    new NodeId(getNamespaceIndex(), node.path.substring(0, node.path.lastIndexOf(".")));
            addDataItem(parentId, node);
            LOGGER.debug("Resolved path:_" + node.path);
        }
    }
	
	/**
	 * Expects the node to be cached; the type definition comes from the cached item.
	 */
	protected ExpandedNodeId getTypeDefinition(ExpandedNodeId nodeId, UaNode node) {
        final OpcUaDataItem dataItem=getDataItem(nodeId);		
        return getNamespaceTable().toExpandedNodeId(dataItem.getTypeDefinition());
    }
	
	protected void disconnectFromService() {
        // The executor is stopped, and its running action awaited, before the service, so no queued
        // action calls the service after shutdown.
        exec.shutdownNow();
        try {
            // Waits without a practical time limit; an interruption is logged and shutdown
            // continues.
            exec.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LOGGER.warn("Waiting for the executor was interrupted.");
        }
        serviceWrapper.shutdown();
        try {
            // Waits for the service's own thread to end after shutdown is requested; an
            // interruption is logged and not rethrown.
            serviceWrapper.getThread().join();
        } catch (InterruptedException e) {
            LOGGER.warn("Service thread was interrupted.");
        }
    }
		
	/**
	 * Updates all monitored items after Corba connection changes state.
	 */
	public void notifyServiceState(boolean connected) {
		// Gathers the path of every data item that currently has monitored items and has the I/O
		// manager refresh them together, before pushing values.
		OpcUaIoManager ioManager = (OpcUaIoManager) getIoManager();
		List<String> paths=new ArrayList<String>();
        for (Map.Entry<OpcUaDataItem,Collection<MonitoredDataItem>> entry: monitoredItems.entrySet()){
        	OpcUaDataItem dataItem=entry.getKey();
        	paths.add(dataItem.getPath());
        }
        ioManager.refresh(paths);
        
        // Pushes each data item's cached value to all of its monitored items, sharing one
        // DataValue per data item as notifyMonitoredDataItems does.
        for (Map.Entry<OpcUaDataItem,Collection<MonitoredDataItem>> entry: monitoredItems.entrySet()) {
			Collection<MonitoredDataItem> c=entry.getValue();
			
			if (c!=null) {
				OpcUaDataItem dataItem=entry.getKey();
				DataValue dataValue=new DataValue();
				dataItem.getDataValue(dataValue);	
			
				for (MonitoredDataItem item : c) {
					item.notifyDataChange(dataValue);
				}
			}
		}
    }
}
