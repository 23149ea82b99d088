/*
 * Wraps one node received over CORBA as an OPC UA node, translating its data type, node class,
 * access rights and live values into Prosys stack types. The constructor maps the CORBA type once.
 * Each later setOpcValue stores an incoming OpcValue as a UA status, a Variant and a source
 * timestamp. getDataValue then copies that state into a DataValue for a read. Until the first
 * setOpcValue, the status is Bad_WaitingForInitialData and the value is null. setStatus swaps the
 * value for Variant.NULL whenever the new status is bad.
 */
package opc.ua.server.impl;

import com.prosysopc.ua.stack.builtintypes.DataValue;
import com.prosysopc.ua.stack.builtintypes.DateTime;
import com.prosysopc.ua.stack.builtintypes.NodeId;
import com.prosysopc.ua.stack.builtintypes.StatusCode;
import com.prosysopc.ua.stack.builtintypes.UnsignedByte;
import com.prosysopc.ua.stack.builtintypes.UnsignedInteger;
import com.prosysopc.ua.stack.builtintypes.Variant;
import com.prosysopc.ua.stack.core.AccessLevelType;
import com.prosysopc.ua.stack.core.Identifiers;
import com.prosysopc.ua.stack.core.NodeClass;
import com.prosysopc.ua.stack.core.StatusCodes;

import opc.ua.server.corba.OpcAccess;
import opc.ua.server.corba.OpcDataType;
import opc.ua.server.corba.OpcNode;
import opc.ua.server.corba.OpcQuality;
import opc.ua.server.corba.OpcValue;

import org.apache.log4j.Logger;

public class OpcUaDataItem {
	/**
	 * Used for nodes the CORBA side marks OPC_READ_WRITE; any other node gets CurrentRead alone.
	 */
	private static final AccessLevelType READ_WRITE = AccessLevelType.of(AccessLevelType.CurrentRead,
			AccessLevelType.CurrentWrite);
	
	private static Logger logger = Logger.getLogger(OpcUaDataItem.class);

	@Override
	public String toString() {
		return String.format("%s [%s]",
				this.getName(), 
				this.getPath());
	}
	
	private NodeId parent;
	private NodeId dataType;
	private NodeClass nodeClass;
	
	private StatusCode status;
	private DateTime timestamp;
	private Variant value;

	private OpcNode opcNode;
	
	/**
	 * Stays at -1.0 until setCurrentSamplingInterval is called; this class only stores the number
	 * and does not act on it.
	 */
	private double currentSamplingInterval = -1.0;
	
	
	public OpcUaDataItem(NodeId parent, OpcNode node) {
		// A fresh item reports a bad status with no value, so a read before the first update does
		// not return a made-up value.
		this.status = new StatusCode(StatusCodes.Bad_WaitingForInitialData); 
		this.timestamp = DateTime.currentTime();
		this.parent = parent;
		this.opcNode = node;
		this.nodeClass = opcDataTypeToUaNodeClass(node.dataType);
		this.dataType = opcDataTypeToUaDataType(node.dataType);
	}
	
	/**
	 * FLOAT maps to Double and INTEGER to Integer. OPC_DATATYPE_NODE and any type not listed give
	 * null, and only OPC_DATATYPE_INVALID logs a warning.
	 */
	private NodeId opcDataTypeToUaDataType(OpcDataType opcDataType) {
		NodeId dataType = null;
		if (opcDataType.equals(OpcDataType.OPC_DATATYPE_BOOLEAN))
			dataType = Identifiers.Boolean;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_FLOAT))
			dataType = Identifiers.Double;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_INTEGER))
			dataType = Identifiers.Integer;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_STRING))
			dataType = Identifiers.String;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_INVALID)) {
			logger.warn("Instantiating data item with an invalid data type: OPC_DATATYPE_INVALID");
		}
		return dataType;
	}

	/**
	 * The four scalar types become Variables and OPC_DATATYPE_NODE becomes an Object. Anything
	 * else returns null and logs the raw enum value, which reads this.opcNode, so the constructor
	 * must set opcNode before calling this.
	 */
	private NodeClass opcDataTypeToUaNodeClass(OpcDataType opcDataType) {
		NodeClass nodeClass = null;
		if (opcDataType.equals(OpcDataType.OPC_DATATYPE_BOOLEAN))
			nodeClass = NodeClass.Variable;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_FLOAT))
			nodeClass = NodeClass.Variable;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_INTEGER))
			nodeClass = NodeClass.Variable;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_STRING))
			nodeClass = NodeClass.Variable;
		else if (opcDataType.equals(OpcDataType.OPC_DATATYPE_NODE))
			nodeClass = NodeClass.Object;
		else {
			logger.warn("Instantiating data item with an invalid data type: " + this.opcNode.dataType.value());
		}
		return nodeClass;
	}

	public double getCurrentSamplingInterval() {
		return this.currentSamplingInterval;
	}
	
	public void setCurrentSamplingInterval(double newSamplingIntervalInfo) {
		this.currentSamplingInterval = newSamplingIntervalInfo;
	}
	
	public NodeId getParent() {
		return parent;
	}

	public NodeId getDataType() {
		return dataType;
	}

	public OpcDataType getOpcDataType() {
		return this.opcNode.dataType;
	}

	public String getName() {
		return opcNode.name;
	}

	public StatusCode getStatus() {
		return status;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}
	
	public Variant getValue() {
		return value;
	}

	public String getPath() {
		return this.opcNode.path;
	}
	
	public NodeClass getNodeClass() {
		return this.nodeClass;
	}

	public UnsignedInteger getWriteMask() {
		// For now, we're not allowing any changes in the nodes themselves
		return UnsignedInteger.ZERO;
	}

	/**
	 * Non-Variable items, which are the NODE entries mapped to Object, are typed as folders.
	 */
	public NodeId getTypeDefinition() {
		if (nodeClass.equals(NodeClass.Variable))
			return Identifiers.BaseDataVariableType;
		else
			return Identifiers.FolderType;
	}

	/**
	 * For example, an OPC_READ_WRITE node gets the CurrentRead|CurrentWrite mask, and an OPC_READ
	 * node gets CurrentRead only.
	 */
	public UnsignedByte getAccessLevel() {
		if (opcNode.access.equals(OpcAccess.OPC_READ_WRITE))
			return READ_WRITE.getAsBuiltInType();
		else
			return AccessLevelType.CurrentRead.getAsBuiltInType();
	}

	public UnsignedByte getUserAccessLevel() {
		// Simply return the same access level for everyone
		return this.getAccessLevel();
	}

	/**
	 * Works in two stages: the quality sets the status, and only a good status leads to extracting
	 * the value by type. The timestamp is updated in every case.
	 */
	public void setOpcValue(OpcValue value) {
		OpcDataType dataType = this.opcNode.dataType;
		
		// A quality other than these three is logged and mapped to Bad_AttributeIdInvalid, just
		// like a configuration error.
		if (value.quality.equals(OpcQuality.OPC_GOOD))
			this.status = StatusCode.GOOD;
		else if (value.quality.equals(OpcQuality.OPC_COMM_FAILURE)) {
			logger.warn(String.format("Communication failure: path=%s", this.opcNode.path));
			this.setStatus(StatusCodes.Bad_NoCommunication);
		} else if (value.quality.equals(OpcQuality.OPC_CONFIG_ERROR)) {
			logger.warn(String.format("Configuration error: path=%s", this.opcNode.path));
			this.setStatus(StatusCodes.Bad_AttributeIdInvalid);
		} else {
			logger.error(String.format("Unknown opc data type: path=%s", this.opcNode.path));
			this.setStatus(StatusCodes.Bad_AttributeIdInvalid);
		}
		
		// On any bad quality this block is skipped, so the value stays as setStatus left it, which
		// is Variant.NULL.
		if (status == StatusCode.GOOD) {
			if (dataType.equals(OpcDataType.OPC_DATATYPE_BOOLEAN))
				this.value = new Variant(value.value.extract_boolean());
			else if (dataType.equals(OpcDataType.OPC_DATATYPE_FLOAT))
				this.value = new Variant(value.value.extract_double());
			else if (dataType.equals(OpcDataType.OPC_DATATYPE_INTEGER))
				this.value = new Variant(value.value.extract_long());
			else if (dataType.equals(OpcDataType.OPC_DATATYPE_NODE)) {
				logger.warn(String.format("Attempt to read value of an object: path=%s", this.opcNode.path));
				this.setStatus(StatusCodes.Bad_AttributeIdInvalid);
			}
			else if (dataType.equals(OpcDataType.OPC_DATATYPE_STRING))
				this.value = new Variant(value.value.extract_wstring());
			else {
				logger.warn(String.format("Invalid data type: path=%s", this.opcNode.path));
				this.setStatus(StatusCodes.Bad_AttributeIdInvalid);
			}
		}

		// Converted from epoch milliseconds, so a bad reading still records when the source
		// reported it.
		this.timestamp = DateTime.fromMillis(value.timestamp);
	}

	/**
	 * Fills a DataValue supplied by the caller instead of returning a new one. The server
	 * timestamp is the moment of the read, while the source timestamp is the time of the last
	 * update.
	 */
	public void getDataValue(DataValue dataValue) {
		dataValue.setValue(this.getValue());
		dataValue.setStatusCode(this.getStatus());
		dataValue.setServerTimestamp(DateTime.currentTime());
		dataValue.setSourceTimestamp(this.timestamp);
	}

	/**
	 * Wraps the raw code, and any bad code also replaces the value with Variant.NULL so that a bad
	 * reading carries no earlier value.
	 */
	protected void setStatus(UnsignedInteger status) {
		this.status = new StatusCode(status); 
		if (this.status.isBad())
			value = Variant.NULL;
	}

}
