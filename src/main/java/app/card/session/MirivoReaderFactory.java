/*
 * Lazy initializer that creates a named Logger; kept as a singleton instance so a lazy property
 * can take it directly.
 */
package app.card.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class MirivoReaderFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final MirivoReaderFactory INSTANCE = new MirivoReaderFactory();

    public MirivoReaderFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("DatecsReaderTouchV1");
    }
}
