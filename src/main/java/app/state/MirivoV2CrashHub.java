/*
 * A single shared instance counts unparsable reader responses per reader tag in a static map, and
 * logs each one as an error. reportRecoveryFailure logs a recovery error only when the tag has a
 * nonzero count, then clears that count. A recovery failure is therefore reported once after each
 * run of unparsable data.
 */
package app.state;

import app.diagnostics.AppInfoException;
import logging.Logger;
import emv.apdu.DecryptedResponse;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MirivoV2CrashHub {

    public static final MirivoV2CrashHub INSTANCE = new MirivoV2CrashHub();
    private static final Logger logger;
    // Number of unparsable commands seen per reader tag.
    private static final Map<String, Integer> crashCounts;

    private MirivoV2CrashHub() {
    }

    /**
     * A tag with no entry starts at 0, so the first report stores 1 and the third stores 3.
     */
    public final void reportUnparsableData(String tag, DecryptedResponse data) {
        int counter = 0;
        Integer previous = crashCounts.get(tag);

        if (previous != null) {
            counter = previous;
        }

        ++counter;
        crashCounts.put(tag, counter);

        logger.error("MirivoV2CrashHub:onArrayIndexOutOfBoundsException", (Throwable) (new AppInfoException("MirivoV2CrashHub:onArrayIndexOutOfBoundsException", Intrinsics.stringPlus("Received not parsable command\ndata=", data))));
    }

    /**
     * Removing the entry resets the tag. A later recovery failure is logged only after new
     * unparsable data arrives.
     */
    public final void reportRecoveryFailure(String tag) {
        Integer previous = crashCounts.get(tag);
        if ((previous == null ? 0 : previous) == 0) {
            return;
        }
        crashCounts.remove(tag);

        logger.error("MirivoV2CrashHub:onReaderReady", (Throwable)(new AppInfoException("MirivoV2CrashHub:onReaderReady", "Reader could not recover from restarting")));

    }

    static {
        logger = ReaderUuids.getTransport(Logger.Companion);
        crashCounts = new LinkedHashMap<>();
    }
}
