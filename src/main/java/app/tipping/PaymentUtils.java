package app.tipping;

import java.util.concurrent.TimeUnit;
import logging.Logger;

/**
 * Helpers of the payment configuration manager: its logger and how long a cached configuration
 * stays valid.
 */
public final class PaymentUtils {
    private PaymentUtils() {
    }

    public static final Logger forLogger(Logger.Companion receiver) {
        return LoggerFactory.getLogger(receiver);
    }

    public static final long getCacheMaxAge() {
        return TimeUnit.DAYS.toMillis(1);
    }
}
