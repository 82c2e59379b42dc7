/*
 * Callback that only logs the backend reply: the body on success, the HTTP code otherwise, and the
 * exception on transport failure, reporting nothing further.
 */
package app.emv;

import logging.Logger;
import kotlin.jvm.internal.Intrinsics;
import net.ixrino.PaymentService;

import java.io.IOException;

public final class LoggingResponseCallback implements PaymentService.Callback {
	/**
	 * Logger.
	 */
	private final Logger logger;

	/**
	 * Constructor.
	 *
	 * @param logger Given logger.
	 */
	public LoggingResponseCallback(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void onSuccess(PaymentService.Result2 result) {
		Object value;
		Logger target;
		String prefix;
		// Both branches feed one debug call; for example, a failed result with code 404 logs "App
		// <- Backend http code: 404".
		if (result.isSuccessful()) {
			value = result.getBody();
			target = this.logger;
			prefix = "App <- Backend ";
		} else {
			value = result.getCode();
			target = this.logger;
			prefix = "App <- Backend http code: ";
		}

		target.debug(Intrinsics.stringPlus(prefix, value));
	}

	@Override
	public void onError(IOException err) {
		this.logger.error("Request failed", err);
	}
}
