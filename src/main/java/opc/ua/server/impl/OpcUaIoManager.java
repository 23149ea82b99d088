/*
 * Connects the OPC UA server's read and write services to a service wrapper that reads and sets
 * values by path. For each batch, beginRead or beginWrite resolves missing data items and opens a
 * request whose id, taken from an atomic counter, keys a path list and, for writes, a parallel
 * value list in two concurrent maps. readValue and writeValue add one entry per node to those
 * lists. endRead or endWrite then sends the lists in one call and blocks on an AsyncResult until
 * the results arrive. It stores the results in the data items, removes the map entries, and copies
 * item values or statuses into the result arrays. Attributes other than Value are answered
 * locally, without a request.
 */
package opc.ua.server.impl;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.nodes.UaNode;
import com.prosysopc.ua.nodes.UaValueNode;
import com.prosysopc.ua.server.IoManager;
import com.prosysopc.ua.server.MonitoredDataItem;
import com.prosysopc.ua.server.ServiceContext;
import com.prosysopc.ua.stack.builtintypes.DataValue;
import com.prosysopc.ua.stack.builtintypes.DateTime;
import com.prosysopc.ua.stack.builtintypes.DiagnosticInfo;
import com.prosysopc.ua.stack.builtintypes.ExpandedNodeId;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.StatusCode;
import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;
import com.prosysopc.ua.stack.builtintypes.Variant;
import com.prosysopc.ua.stack.common.ServiceResultException;
import com.prosysopc.ua.stack.core.Attributes;
import com.prosysopc.ua.stack.core.EventNotifierType;
import com.prosysopc.ua.stack.core.NodeClass;
import com.prosysopc.ua.stack.core.ReadValueId;
import com.prosysopc.ua.stack.core.StatusCodes;
import com.prosysopc.ua.stack.core.TimestampsToReturn;
import com.prosysopc.ua.stack.core.WriteValue;
import com.prosysopc.ua.stack.transport.AsyncResult;
import com.prosysopc.ua.stack.utils.NumericRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import opc.ua.server.corba.OpcDataType;
import opc.ua.server.corba.OpcQuality;
import opc.ua.server.corba.OpcValue;

import org.apache.log4j.Logger;
import org.omg.CORBA.Any;

/**
 * Overrides IoManager to handle OPCUA specific tasks required when accessing the
 * underlying "physical device". This class does not need to know where the data
 * comes from.
 * <ul>
 * <li>Resolve the DataItems needed for serving the OPCUA nodes defined in the
 * Node Manager.
 * <li>Request the DataItems based on OPCUA read/write requests.
 * </ul>
 * 
 * All used DataItems are added to a list which is then used to get the values
 * through the service wrapper.
 * 
 * The following sequence of events is executed:
 * <ol>
 * <li>Some client requests a set of values. </li>
 * <li>Request is forwarded to this I/O manager. </li>
 * <li>beginRead initializes a list of DataItems to be read.</li>
 * <li>readValue adds a value to the list.</li>
 * <li>When all values have been added, endRead is executed:</li>
 * <ol> 
 * <li>The list of items is passed to the service wrapper.</li>
 * <li>An AsyncResult is used to wait for the read to complete.</li>
 * </ol>
 * <li>The received values are stored in the DataItems.</li>
 * </ol>
 * 
 * requestCount is used as a key in the maps, so it must have a unique value
 * for each request. The first request gets the value "1".
 * 
 */
public class OpcUaIoManager extends IoManager
{
    private static final Logger LOGGER =
        Logger.getLogger(OpcUaIoManager.class);
    /**
     * The counter starts at 0, so incrementAndGet gives 1 to the first request; -1 is returned
     * instead of an id when the wrapper is not connected, and it never appears as a map key.
     */
    private final AtomicInteger requestCount = new AtomicInteger(0);
    private final OpcUaNodeManager nodeManager;
    private final OpcUaService serviceWrapper;
    /**
     * An entry lives from beginReadRequest or beginWriteRequest until endRead or endWrite removes
     * it in a finally block.
     */
    private final Map<Integer, List<String>> requestPathMap =
        new ConcurrentHashMap<>();
    /**
     * Filled only for writes; index i of a value list belongs to index i of the path list with the
     * same request id.
     */
    private final Map<Integer, List<OpcValue>> requestValueMap =
        new ConcurrentHashMap<>();
    /**
     * A minTimestamp equal to this zero-millisecond DateTime counts as no minimum in readValue, so
     * the value is always requested again.
     */
    private static final DateTime UNINITIALIZED_DATE_TIME =
        new DateTime(0L);

    public OpcUaIoManager(final OpcUaNodeManager aNodeManager,
        final OpcUaService aServiceWrapper)
    {
        super(aNodeManager);
        this.nodeManager = aNodeManager;
        this.serviceWrapper = aServiceWrapper;
    }

    /**
     * Builds the value of every attribute except Value from the data item and the node manager,
     * without contacting the service wrapper; an unknown node throws Bad_NodeIdInvalid.
     */
    @Override
    protected void readNonValue(final ServiceContext serviceContext,
        final Object operationContext, final NodeId nodeId,
        final UaNode node, final UnsignedInteger attributeId,
        final DataValue dataValue) throws StatusException
    {
        Object value = null;
        // This status is written only if no branch below produces a value, for example for
        // Description, ArrayDimensions, or an unknown attribute of a non-variable node.
        UnsignedInteger status = StatusCodes.Bad_AttributeIdInvalid;
        OpcUaDataItem dataItem =
            nodeManager.getDataItem(nodeId);
        if (dataItem == null)
        {
            throw new StatusException(StatusCodes.Bad_NodeIdInvalid);
        }
        LOGGER.debug("OPCUA: Read non-value for " + dataItem.getPath());
        ExpandedNodeId expandedNodeId =
            nodeManager.getNamespaceTable().toExpandedNodeId(nodeId);
        if (attributeId.equals(Attributes.NodeId))
        {
            value = nodeId;
        }
        else if (attributeId.equals(Attributes.BrowseName))
        {
            value = nodeManager.getBrowseName(expandedNodeId, node);
        }
        else if (attributeId.equals(Attributes.DisplayName))
        {
            value = nodeManager.getDisplayName(expandedNodeId, node, null);
        }
        else if (attributeId.equals(Attributes.Description))
        {
            status = StatusCodes.Bad_AttributeIdInvalid;
        }
        else if (attributeId.equals(Attributes.NodeClass))
        {
            value = dataItem.getNodeClass();
        }
        else if (attributeId.equals(Attributes.WriteMask))
        {
            value = dataItem.getWriteMask();
        }
        else
        {
            // Attributes that exist only for variables are checked here; for other node classes
            // only EventNotifier gets a value.
            if (dataItem.getNodeClass().equals(NodeClass.Variable))
            {
                if (attributeId.equals(Attributes.DataType))
                {
                    value = dataItem.getDataType();
                }
                else if (attributeId.equals(Attributes.ValueRank))
                {
                    // -1 is the OPC UA value rank for a scalar, so every variable is reported as
                    // scalar.
                    value = -1;
                }
                else if (attributeId.equals(Attributes.ArrayDimensions))
                {
                    status = StatusCodes.Bad_AttributeIdInvalid;
                }
                else if (attributeId.equals(Attributes.AccessLevel))
                {
                    value = dataItem.getAccessLevel();
                }
                else if (attributeId.equals(Attributes.UserAccessLevel))
                {
                    value = dataItem.getUserAccessLevel();
                }
                else if (attributeId.equals(Attributes.Historizing))
                {
                    // The boxed false is not null, so Historizing is returned as a value rather
                    // than as a bad status.
                    value = false;
                }
            }
            else
            {
                if (attributeId.equals(Attributes.EventNotifier))
                {
                    // EventNotifierType.of() with no arguments has no flags set.
                    value = EventNotifierType.of().getAsBuiltInType();
                }
            }
        }
        // A null value means the attribute is not supported here, and only the status code is set;
        // the server timestamp is set in both cases.
        if (value == null)
        {
            dataValue.setStatusCode(status);
        }
        else
        {
            dataValue.setValue(new Variant(value));
        }
        dataValue.setServerTimestamp(DateTime.currentTime());
    }

    /**
     * Does not fill dataValue; it only queues the item's path on the current request, and endRead
     * copies the refreshed value into the result.
     */
    @Override
    protected void readValue(final ServiceContext serviceContext,
        final Object operationContext, final NodeId nodeId,
        final UaValueNode node, final NumericRange indexRange,
        final TimestampsToReturn timestampsToReturn,
        final DateTime minTimestamp, final DataValue dataValue)
        throws StatusException
    {
        OpcUaDataItem dataItem =
            nodeManager.getDataItem(nodeId);
        if (dataItem == null)
        {
            throw new StatusException(StatusCodes.Bad_NodeIdInvalid);
        }
        LOGGER.debug("OPCUA: Read value for " + dataItem.getPath());
        // The value is requested again when the cached one is older than
        // minTimestamp or when no minimum timestamp was given.
        if (this.serviceWrapper.isConnected())
        {
            // Example: a cached timestamp at t=5 and a minTimestamp at t=3 need no request; at t=2
            // they do. A zero minTimestamp always sends a request, even for a fresh value.
            if (dataItem.getTimestamp().compareTo(minTimestamp) >= 0
                && !minTimestamp.equals(UNINITIALIZED_DATE_TIME))
            {
                LOGGER.debug(
                    "OPCUA: value " + dataItem.getPath() + " is new enough, no request");
            }
            else
            {
                LOGGER.debug(
                    "OPCUA: value " + dataItem.getPath()
                        + " is too old, sending request");
                // The operation context is the Integer that beginRead returned; it is -1 if the
                // wrapper was not connected then, in which case no list exists and the path is
                // dropped.
                Integer requestId = (Integer) operationContext;
                LOGGER.debug("OPCUA: request ID for value "
                        + dataItem.getPath() + " is " + requestId);
                if (requestId != null)
                {
                    List<String> pathList = this.requestPathMap.get(requestId);
                    if (pathList != null)
                    {
                        pathList.add(dataItem.getPath());
                    }
                }
            }
        }
    }

    /**
     * Runs before the per-node readValue calls. It resolves the data items for Value reads in this
     * namespace, so that readValue can look them up, then opens the request whose id becomes the
     * operation context.
     */
    @Override
    protected Object beginRead(ServiceContext serviceContext,
        ReadValueId[] nodesToRead, TimestampsToReturn timestampsToReturn,
        DateTime minTimestamp, DataValue[] results,
        DiagnosticInfo[] diagnosticInfos) throws ServiceException
    {
        LOGGER.debug("OPCUA: Begin read for " + nodesToRead.length
            + " nodes");
        for (int i = 0; i < nodesToRead.length; i++)
        {
            if (Attributes.Value.equals(nodesToRead[i].getAttributeId()))
            {
                NodeId nodeId = nodesToRead[i].getNodeId();
                if (nodeId.getNamespaceIndex() == nodeManager.getNamespaceIndex())
                {
                    if (this.serviceWrapper.isConnected())
                    {
                        OpcUaDataItem dataItem =
                            nodeManager.getDataItem(nodeId);
                        if (dataItem == null)
                        {
                            // Only missing items are resolved; items already known are left as
                            // they are.
                            this.nodeManager.resolveDataItem(nodeId);
                        }
                    }

                }
            }
        }
        return beginReadRequest();
    }

    /**
     * Sends all queued paths in one request, then copies each data item's current value into the
     * matching result slot for Value reads in this namespace.
     */
    @Override
    protected void endRead(ServiceContext serviceContext,
        Object operationContext, ReadValueId[] nodesToRead,
        TimestampsToReturn timestampsToReturn, DateTime minTimestamp,
        DataValue[] results, DiagnosticInfo[] diagnosticInfos)
        throws ServiceException
    {
        LOGGER.debug("OPCUA: End read for " + nodesToRead.length
            + " nodes");
        Integer requestId = (Integer) operationContext;
        List<String> pathList = this.requestPathMap.get(requestId);
        if (pathList != null)
        {
            try
            {
                // An empty list skips the service call, for example when every requested value was
                // new enough.
                if (pathList.size() > 0)
                {
                    endReadRequest(requestId, pathList);
                }
            }
            finally
            {
                // Removing the entry in finally keeps the map from growing when endReadRequest
                // throws.
                this.requestPathMap.remove(requestId);
            }
        }

        // This loop runs even when no request was sent, so results get the cached values of the
        // data items.
        for (int i = 0; i < nodesToRead.length; i++)
        {
            NodeId nodeId = nodesToRead[i].getNodeId();
            if (nodeId.getNamespaceIndex() == nodeManager.getNamespaceIndex())
            {
                if (nodesToRead[i].getAttributeId().equals(Attributes.Value))
                {
                    DataValue dataValue = results[i];
                    OpcUaDataItem dataItem =
                        nodeManager.getDataItem(nodeId);
                    // A node that could not be resolved keeps the status that readValue gave it.
                    if (dataItem != null)
                    {
                        dataItem.getDataValue(dataValue);
                    }
                }
            }
        }
    }

    /**
     * Registers the new id with the listener through beginRequest before any path is queued. When
     * not connected it creates no map entry and leaves the counter unchanged.
     */
    private int beginReadRequest()
    {
        if (this.serviceWrapper.isConnected())
        {
            int requestId = this.requestCount.incrementAndGet();
            requestPathMap.put(requestId, new ArrayList<String>());
            this.serviceWrapper.getOpcServiceListener().beginRequest(requestId);
            return requestId;
        }
        return -1;
    }

    /**
     * Same as beginReadRequest, but also creates the value list that writeValue fills in step with
     * the path list.
     */
    private int beginWriteRequest()
    {
        if (this.serviceWrapper.isConnected())
        {
            int requestId = this.requestCount.incrementAndGet();
            requestPathMap.put(requestId, new ArrayList<String>());
            requestValueMap.put(requestId, new ArrayList<OpcValue>());
            this.serviceWrapper.getOpcServiceListener().beginRequest(requestId);
            return requestId;
        }
        return -1;
    }

    /**
     * The AsyncResult is taken from the listener before requestValues is called, then waited on.
     * The returned values are stored in the data items by path.
     */
    private void endReadRequest(final Integer aRequestId,
        final List<String> aPathList)
    {
        // Example: refresh while disconnected gets -1 from beginReadRequest, so this is false, and
        // every path is marked Bad_NoCommunication without a call to the wrapper.
        boolean isConnected =
            aRequestId > -1 && this.serviceWrapper.isConnected();
        if (isConnected)
        {
            AsyncResult<Map<String, OpcValue>> request =
               serviceWrapper.getOpcServiceListener().getRequestResult(aRequestId);
            this.serviceWrapper.requestValues(aPathList.toArray(new String[0]),
                aRequestId);
            try
            {
                Map<String, OpcValue> requestResults =
                    request.waitForResult();
                for (Map.Entry<String, OpcValue> entry : requestResults.entrySet())
                {
                    String path = entry.getKey();
                    OpcValue value = entry.getValue();
                    // Only paths present in the result map are updated; requested paths missing
                    // from it keep their previous value and status.
                    OpcUaDataItem dataItem = this.nodeManager.getDataItem(path);
                    dataItem.setOpcValue(value);
                }
            }
            catch (ServiceResultException e)
            {
                LOGGER.error("Read request failed", e);
                // On failure, every requested path is marked as without communication, not only
                // those that failed.
                undefineItems(aPathList);
            }
        }
        else
        {
            undefineItems(aPathList);
        }
    }

    /**
     * Mirrors endReadRequest: it sends the paths and their values as parallel arrays through
     * setValues, waits for the result, and stores the returned values in the data items.
     */
    private void endWriteRequest(final Integer aRequestId,
        final List<String> aPathList, final List<OpcValue> aValueList)
    {
        boolean isConnected =
            aRequestId > -1 && this.serviceWrapper.isConnected();
        if (isConnected)
        {
            AsyncResult<Map<String, OpcValue>> request =
                this.serviceWrapper.getOpcServiceListener().getRequestResult(aRequestId);
           // The two arrays keep the same order because writeValue adds a path and its value
           // together, or neither.
           this.serviceWrapper.setValues(aPathList.toArray(new String[0]), 
                aValueList.toArray(new OpcValue[0]),
                aRequestId);
            try
            {
                Map<String, OpcValue> requestResults =
                    request.waitForResult();
                for (Map.Entry<String, OpcValue> entry : requestResults.entrySet())
                {
                    String path = entry.getKey();
                    OpcValue value = entry.getValue();
                    OpcUaDataItem dataItem = this.nodeManager.getDataItem(path);
                    dataItem.setOpcValue(value);
                }
            }
            catch (ServiceResultException e)
            {
                LOGGER.error("Write request failed", e);
                undefineItems(aPathList);
            }
        }
        else
        {
            undefineItems(aPathList);
        }

    }

    /**
     * Marks the data items of the given paths as having no communication.
     * 
     * @param aPathList process data object paths
     */
    private void undefineItems(final List<String> aPathList)
    {
        for (String path : aPathList)
        {
            OpcUaDataItem dataItem = this.nodeManager.getDataItem(path);
            dataItem.setStatus(StatusCodes.Bad_NoCommunication);
        }
    }

    /**
     * Bulk request for refreshing values associated to the given list of
     * paths. 
     * 
     * @see OpcUaDataItem
     * 
     * @param aPathList process data object paths of interest
     * 
     */
    public void refresh(final List<String> aPathList)
    {
        // An empty list does nothing. Otherwise a read is opened and completed at once; outside
        // the service calls, this blocks until the values arrive.
        if (!aPathList.isEmpty())
        {
            int requestId = beginReadRequest();
            endReadRequest(requestId, aPathList);
        }
    }

    /**
     * Converts the written value to a CORBA Any by the item's OPC data type and queues it with its
     * path. Returning true only means the write was accepted; the actual write happens in
     * endWrite, which sets the status.
     */
    @Override
    protected boolean writeValue(ServiceContext serviceContext,
        final Object operationContext, final NodeId nodeId,
        final UaValueNode node, final NumericRange indexRange,
        final DataValue dataValue) throws StatusException
    {
        OpcUaDataItem dataItem =
            nodeManager.getDataItem(nodeId);
        if (dataItem == null)
        {
            throw new StatusException(StatusCodes.Bad_NodeIdInvalid);
        }
        Integer requestId = (Integer) operationContext;
        // Both lists come from beginWrite; they only exist when the service was connected at that
        // time, else the write fails with Bad_NoCommunication.
        List<String> pathList = this.requestPathMap.get(requestId);
        List<OpcValue> valueList = this.requestValueMap.get(requestId);
        if (pathList == null)
        {
            throw new StatusException(StatusCodes.Bad_NoCommunication);
        }
        // The Any is created by the service wrapper.
        Any value = this.serviceWrapper.createAny();
        if (dataItem.getOpcDataType().equals(OpcDataType.OPC_DATATYPE_BOOLEAN))
        {
            value.insert_boolean(dataValue.getValue().booleanValue());
        }
        else if (dataItem.getOpcDataType().equals(OpcDataType.OPC_DATATYPE_FLOAT))
        {
            value.insert_double(dataValue.getValue().doubleValue());
        }
        else if (dataItem.getOpcDataType().equals(OpcDataType.OPC_DATATYPE_INTEGER))
        {
            // INTEGER maps to a CORBA long, which is 32 bits, so intValue is used; larger values
            // are truncated by the Java conversion.
            value.insert_long(dataValue.getValue().intValue());
        }
        else if (dataItem.getOpcDataType().equals(OpcDataType.OPC_DATATYPE_STRING))
        {
            value.insert_wstring(dataValue.getValue().toString());
        }
        else 
        {
            LOGGER.warn("Invalid data type in writeValue");
            throw new StatusException(StatusCodes.Bad_AttributeIdInvalid);
        }
        // The path is added only after the data type was accepted, so an unsupported type throws
        // before either list grows and both keep the same length.
        pathList.add(dataItem.getPath());
        // Every queued value carries good quality and the current time in milliseconds as its
        // timestamp.
        OpcValue opcValue = new OpcValue();
        opcValue.quality = OpcQuality.OPC_GOOD;
        opcValue.value = value;
        opcValue.timestamp = DateTime.currentTime().getMilliSeconds();
        valueList.add(opcValue);
        return true;
    }

    /**
     * Resolves missing data items for nodes in this namespace and marks each of them
     * Bad_NoCommunication at once if the wrapper is disconnected. It then opens a write request
     * whose id is the operation context.
     */
    @Override
    protected Object beginWrite(ServiceContext serviceContext,
        WriteValue[] nodesToWrite, StatusCode[] results,
        DiagnosticInfo[] diagnosticInfos) throws ServiceException
    {
        for (int i = 0; i < nodesToWrite.length; i++)
        {
            WriteValue node = nodesToWrite[i];
            NodeId nodeId = node.getNodeId();
            // Only nodes in the namespace of this node manager are handled here
            if (nodeId.getNamespaceIndex() == nodeManager.getNamespaceIndex())
            {
                // Without a connection the write fails with Bad_NoCommunication
                if (this.serviceWrapper.isConnected())
                {
                    OpcUaDataItem dataItem =
                        this.nodeManager.getDataItem(nodeId);
                    if (dataItem == null)
                    {
                        this.nodeManager.resolveDataItem(nodeId);
                    }
                }
                else
                {
                    // Writes rejected here keep this status; endWrite fills only the results
                    // that are still unset.
                    results[i] =
                        new StatusCode(StatusCodes.Bad_NoCommunication);
                }
            }
        }
        return beginWriteRequest();
    }

    /**
     * The DataValue is left unchanged; monitored values are refreshed only through reads.
     */
    @Override
    protected void initializeMonitoredDataItem(ServiceContext sc,
        MonitoredDataItem mdi, DataValue dv) throws StatusException
    {
        // Nothing to initialize.
    }

    /**
     * Sends the queued writes in one request, then copies each data item's status into the unset
     * result slots of Value writes in this namespace.
     */
    @Override
    protected void endWrite(ServiceContext serviceContext,
        Object operationContext, WriteValue[] nodesToWrite,
        StatusCode[] results, DiagnosticInfo[] diagnosticInfos)
        throws ServiceException
    {
        Integer requestId = (Integer) operationContext;
        List<String> pathList = this.requestPathMap.get(requestId);
        List<OpcValue> valueList = this.requestValueMap.get(requestId);
        if (pathList != null)
        {
            try
            {
                if (pathList.size() > 0)
                {
                    // valueList is not null here, because beginWriteRequest creates both lists
                    // under the same id.
                    endWriteRequest(requestId, pathList, valueList);
                }
            }
            finally
            {
                this.requestPathMap.remove(requestId);
                this.requestValueMap.remove(requestId);
            }
        }
        for (int i = 0; i < nodesToWrite.length; i++)
        {
            NodeId nodeId = nodesToWrite[i].getNodeId();
            // Only nodes in the namespace of this node manager are handled here
            if (nodeId.getNamespaceIndex() == nodeManager.getNamespaceIndex())
            {
                if (nodesToWrite[i].getAttributeId().equals(Attributes.Value)
                    && results[i] == null)
                {
                    OpcUaDataItem dataItem =
                        nodeManager.getDataItem(nodeId);
                    // The status comes either from the value returned by the write or from
                    // undefineItems, which sets Bad_NoCommunication when the write failed or could
                    // not be sent.
                    results[i] = dataItem.getStatus();
                }
            }
        }
    }
}
