/*
 * Static helpers for reader configuration on Mirivo models: the config path a model uses, whether
 * it supports configuration, and whether a cached ReaderConfig can still be reused. The public
 * functions only delegate to private ones. The class also hosts the lazily created configurator
 * logger.
 */
package app.reader.config;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderSoftwareInfo;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import java.util.concurrent.TimeUnit;

import logging.Logger;

import reader.config.ReaderConfig;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderConfigKt {
	private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
	/**
	 * Created on the first getConfigurator call through ConfiguratorInitializer. LazyKt.lazy
	 * defaults to synchronized initialisation, so every caller shares one logger.
	 */
	private static final Lazy configurator = LazyKt.lazy(ConfiguratorInitializer.instance);

	public static final String getConfigPath(MirivoModel model) {
		return resolveConfigPath(model);
	}

	public static final boolean isConfigSupported(MirivoModel model) {
		return isSupported(model);
	}

	public static final boolean isCachedConfigValid(ReaderConfig config, long timestamp, ReaderSoftwareInfo softwareInfo) {
		return matchesCachedConfig(config, timestamp, softwareInfo);
	}

	/**
	 * All three Mirivo models share one config path; other models throw.
	 */
	private static final String resolveConfigPath(MirivoModel model) {
		switch (model) {
			case MirivoV1:
			case MirivoV2:
			case MirivoTouchV1:
				return "mirivo/config";
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	/**
	 * True for all three Mirivo models. Any other model throws instead of returning false.
	 */
	private static final boolean isSupported(MirivoModel model) {
		switch (model) {
			case MirivoV1:
			case MirivoV2:
			case MirivoTouchV1:
				return true;
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	/**
	 * The companion argument is not read; every call returns the same lazily built logger.
	 */
	public static final Logger getConfigurator(Logger.Companion loggerKey) {
		return (Logger) configurator.getValue();
	}

	// A cached config is valid for one day and only for the same reader software
	private static final boolean matchesCachedConfig(ReaderConfig config, long timestamp,
			ReaderSoftwareInfo softwareInfo) {
		// Rejects a timestamp earlier than the config's own, and any age of one full day or more.
		// For example, a config stamped at 1000 ms is valid at 86400999 but not at 86401000.
		if (timestamp < config.getTimestamp() || timestamp - config.getTimestamp() >= ONE_DAY_MILLIS) {
			return false;
		}
		// Both the software version name and the firmware version must equal the cached name and
		// version. Intrinsics.areEqual counts two nulls as equal.
		return Intrinsics.areEqual(softwareInfo.getSoftwareVersionName(), config.getName()) &&
				Intrinsics.areEqual(softwareInfo.getFirmwareVersion(), config.getVersion());
	}
}
