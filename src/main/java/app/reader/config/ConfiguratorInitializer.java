/*
 * Lazy initializer that creates the Logger tagged "ReaderConfigurator". ReaderConfigKt passes its
 * singleton to LazyKt.lazy, so the logger is built only on first use.
 */
package app.reader.config;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ConfiguratorInitializer extends Lambda<Logger> implements Function0<Logger> {
	public static final ConfiguratorInitializer instance = new ConfiguratorInitializer();

	public ConfiguratorInitializer() {
		super(0);
	}

	@Override
	public final Logger invoke() {
		return Logger.Companion.create("ReaderConfigurator");
	}
}
