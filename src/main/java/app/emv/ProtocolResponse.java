/*
 * Holds a decoded protocol payload, built by ProtocolResponseParser and read by
 * BackendResponseCallback. The context is null when the payload had none, and the command list is
 * kept as given.
 */
package app.emv;

import app.cardreader.Command;

import java.util.List;

/**
 * Parsed protocol payload of a backend response.
 */
public final class ProtocolResponse {
	/**
	 * Protocol commands.
	 */
	private final List<Command> commands;
	/**
	 * Protocol state.
	 */
	private final String state;
	/**
	 * Conversation context.
	 */
	private final String context;

	public ProtocolResponse(List<? extends Command> commands,
			String state,
			String context) {
		// The cast only narrows the wildcard element type so that getCommands can return
		// List<Command>.
		this.commands = (List<Command>) commands;
		this.state = state;
		this.context = context;
	}

	public final List<Command> getCommands() {
		return this.commands;
	}

	public final String getContext() {
		return this.context;
	}

	public final String getState() {
		return this.state;
	}
}
