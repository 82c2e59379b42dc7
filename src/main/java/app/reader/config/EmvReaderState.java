/*
 * Immutable value that EmvReaderStateParser builds from one reader-state response.
 * RequiredCommandsPolicy reads its named command blocks, and callers read the rest through
 * getters. Fields are stored exactly as passed, so the list and map stay the builder's own
 * instances.
 */
package app.reader.config;

import app.cardreader.Command;
import app.cardreader.SerializableRecord;

import java.util.List;
import java.util.Map;

import reader.config.PinBypassSupport;
import reader.config.UpdateStatus;

public final class EmvReaderState {
	private final List<Command> commands;
	private final Map<String, SerializableRecord> namedCommandBlocks;
	private final String protocolState, conversationContext;
	private final UpdateStatus softwareUpdateStatus;
	private final PinBypassSupport pinBypassSupport;

	public final List<Command> getCommands() {
		return this.commands;
	}

	/**
	 * Null when the response had no CONVERSATION_CONTEXT or it was JSON null; the parser passes
	 * null in both cases.
	 */
	public final String getConversationContext() {
		return conversationContext;
	}

	public final Map<String, SerializableRecord> getNamedCommandBlocks() {
		return namedCommandBlocks;
	}

	/** The descriptors registry's name for the named command blocks. */
	public final Map<String, SerializableRecord> getRecords() {
		// Returns the very same map instance as getNamedCommandBlocks, not a copy.
		return getNamedCommandBlocks();
	}

	public final PinBypassSupport getPinBypassSupport() {
		return pinBypassSupport;
	}

	public final UpdateStatus getSoftwareUpdateStatus() {
		return softwareUpdateStatus;
	}

	public final String getProtocolState() {
		return protocolState;
	}

	/**
	 * No argument is checked for null. The casts only drop the wildcard types, and no collection
	 * is copied.
	 */
	public EmvReaderState(List<? extends Command> commands, Map<String, ? extends SerializableRecord> namedCommandBlocks,
			String protocolState, String conversationContext, UpdateStatus softwareUpdateStatus,
			PinBypassSupport pinBypassSupport) {
		this.commands = (List<Command>) commands;
		this.namedCommandBlocks = (Map<String, SerializableRecord>) namedCommandBlocks;
		this.protocolState = protocolState;
		this.conversationContext = conversationContext;
		this.softwareUpdateStatus = softwareUpdateStatus;
		this.pinBypassSupport = pinBypassSupport;
	}
}
