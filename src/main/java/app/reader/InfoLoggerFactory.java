/*
 * Producer behind InfoLogger's Lazy: invoke creates a logger named "InfoFragment" through
 * Logger.Companion.create.
 */
package app.reader;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class InfoLoggerFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final InfoLoggerFactory INSTANCE = new InfoLoggerFactory();

    public InfoLoggerFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("InfoFragment");
    }
}
