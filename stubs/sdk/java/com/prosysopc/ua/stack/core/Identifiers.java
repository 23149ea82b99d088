/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.core;

import com.prosysopc.ua.MiloTypes;
import com.prosysopc.ua.stack.builtintypes.NodeId;

/**
 * Node ids of the standard namespace.
 */
public final class Identifiers {
	public static final NodeId Organizes = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.Organizes);
	public static final NodeId HasComponent = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.HasComponent);
	public static final NodeId HasTypeDefinition = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.HasTypeDefinition);
	public static final NodeId FolderType = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.FolderType);
	public static final NodeId BaseDataVariableType = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.BaseDataVariableType);
	public static final NodeId Boolean = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.Boolean);
	public static final NodeId Double = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.Double);
	public static final NodeId Integer = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.Integer);
	public static final NodeId String = MiloTypes.fromMilo(org.eclipse.milo.opcua.stack.core.Identifiers.String);

	private Identifiers() {
	}
}
