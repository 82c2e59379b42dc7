/*
 * Handles the payment service's reply to a reader-update request. Checks run in a fixed order:
 * HTTP outcome, body presence, the parsed envelope status, payload presence, protocol state,
 * command list and conversation context. Only when all of them pass does the success handler get a
 * ReaderSnapshot holding the context, the commands and the tag. Each failed check logs a debug
 * line and maps to its own UpdateReaderError. A transport failure, or an IOException while
 * parsing, maps to NetworkError.
 */
package app.emv;

import app.network.ApiResponse;
import app.network.ResponseParser;
import logging.Logger;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import keystore.ReaderSnapshot;
import net.ixrino.PaymentService;
import update.UpdateReaderError;
import app.cardreader.Command;

import java.io.IOException;
import java.util.List;

/**
 * Turns a backend response into a ReaderSnapshot. Each failure path reports one UpdateReaderError and
 * returns without calling onSuccess.
 */
public final class BackendResponseCallback implements PaymentService.Callback {
	/**
	 * Logger instance.
	 */
	private final Logger logger;
	/**
	 * Success handler.
	 */
	private final Function1<ReaderSnapshot, Unit> onSuccess;
	/**
	 * Error handler.
	 */
	private final Function1<UpdateReaderError, Unit> onError;
	/**
	 * Tag.
	 */
	private final String tag;
	/**
	 * Parser of api response.
	 */
	private final ResponseParser parser;

	/**
	 * The tag plays no part in any check; it is only copied into each ReaderSnapshot built on
	 * success.
	 */
	public BackendResponseCallback(Logger logger,
			Function1<? super ReaderSnapshot, Unit> onSuccess,
			Function1<? super UpdateReaderError, Unit> onError,
			String str,
			ResponseParser responseParser) {
		this.logger = logger;
		this.onSuccess = (Function1<ReaderSnapshot, Unit>) onSuccess;
		this.onError = (Function1<UpdateReaderError, Unit>) onError;
		this.tag = str;
		this.parser = responseParser;
	}

	/**
	 * Kotlin default-argument constructor: with mask 0x10 the responseParser argument is ignored
	 * even when non-null, while mask 0 keeps it as passed; no other mask bit changes anything
	 * here.
	 */
	public BackendResponseCallback(Logger logger,
			Function1 onSuccess,
			Function1 onError,
			String str,
			ResponseParser responseParser,
			int mask,
			DefaultConstructorMarker marker) {
		// Bit 0x10 of the mask selects the default parser.
		this(logger, onSuccess, onError, str, (mask & 0x10) != 0 ? ResponseParser.Companion.createParser() : responseParser);
	}

	@Override
	public void onSuccess(PaymentService.Result2 result) {
		try {
			// An unsuccessful HTTP result is reported as BackendError before the body is read, so
			// the body is never parsed in that case.
			if (!result.isSuccessful()) {
				this.logger.debug(Intrinsics.stringPlus("App <- Backend http code: ", result.getCode()));
				this.onError.invoke(UpdateReaderError.BackendError);
				return;
			}
			String message = result.getBody();
			// empty is 1 for a null or zero-length body and 0 otherwise; the same variable is
			// reused below for the context check.
			int empty;
			if (message != null && message.length() != 0) {
				empty = 0;
			} else {
				empty = 1;
			}

			if (empty != 0) {
				this.logger.debug("Response has no body");
				this.onError.invoke(UpdateReaderError.EmptyResponse);
				return;
			} else {

				// An IOException thrown while parsing the body or the payload lands in the outer
				// catch and is reported as NetworkError, not BackendError.
				ApiResponse response = this.parser.parse(message);

				int code = response.getStatusCode();
				// The envelope status is separate from the HTTP outcome: a reply that passed
				// isSuccessful can still carry, say, status 404 in its body, which is reported as
				// BackendError.
				if (code != 200) {
					this.logger.debug(Intrinsics.stringPlus("Response status: ", response.getStatusCode()));
					this.onError.invoke(UpdateReaderError.BackendError);
					int statusCode = response.getStatusCode();
					boolean serverError;
					// Only 500 to 599 also calls result.complete(): status 503 reports
					// BackendError and then completes the result, while 404 reports BackendError
					// and returns without completing it.
					if (500 <= statusCode && statusCode < 600) {
						serverError = true;
					} else {
						serverError = false;
					}

					if (serverError) {
						result.complete();
						return;
					}

				    return ;
				} else if (!response.hasPayload()) {
					this.logger.debug("Response has no payload");
					this.onError.invoke(UpdateReaderError.EmptyPayload);
					return;
				} else {
					// The payload is decoded only after the status and payload checks, so
					// ProtocolResponseParser never sees a non-200 envelope.
					ProtocolResponse protocolResponse = response.parsePayload(new ProtocolResponseParser());
					// The comparison is exact equality, so any other state, including one that
					// differs only in case, is reported as UnsupportedConversation.
					if (!Intrinsics.areEqual(protocolResponse.getState(), "ISSUE_READER_COMMAND")) {
						this.logger.debug(Intrinsics.stringPlus("Protocol state not supported: ", protocolResponse.getState()));
						this.onError.invoke(UpdateReaderError.UnsupportedConversation);
						return;
					} else {
						List<Command> commands = protocolResponse.getCommands();
						if (commands.isEmpty()) {
							this.logger.debug("Update commands empty ");
							this.onError.invoke(UpdateReaderError.EmptyCommands);
							return;
						} else {
							String context = protocolResponse.getContext();
							// Null and empty count alike here; ProtocolResponseParser leaves the
							// context null when CONVERSATION_CONTEXT is absent or JSON null.
							if (context == null || context.length() == 0) {
								empty = 1;
							} else {
								empty = 0;
							}

							if (empty != 0) {
								this.logger.debug("Update context empty ");
								this.onError.invoke(UpdateReaderError.EmptyContext);
							} else {
								this.onSuccess.invoke(new ReaderSnapshot(context, commands, this.tag));
							}

						}
					}
				}
			}
		} catch (IOException e) {
			this.logger.error("Response processing failed", e);
			this.onError.invoke(UpdateReaderError.NetworkError);
		}
	}

	@Override
	public void onError(IOException err) {
		// A request that failed at transport level is reported the same way as a parse failure in
		// onSuccess.
		this.logger.error("Request failed", err);
		this.onError.invoke(UpdateReaderError.NetworkError);
	}
}
