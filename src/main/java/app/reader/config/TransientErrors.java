/*
 * Holds a fixed list of five ConfigurationError values. getTransientErrors returns that same list
 * instance on every call.
 */
package app.reader.config;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class TransientErrors {
	private static final List<ConfigurationError> transientErrors = CollectionsKt.listOf(new ConfigurationError[]{ConfigurationError.NetworkError, ConfigurationError.UnsupportedConversation, ConfigurationError.EmptyResponse, ConfigurationError.EmptyPayload, ConfigurationError.BackendError});

	public static final List getTransientErrors() {
		return transientErrors;
	}
}
