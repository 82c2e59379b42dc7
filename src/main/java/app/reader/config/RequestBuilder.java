/*
 * Contract for building a reader-state request body fluently. Each with-method sets one field and
 * returns a builder for chaining, and build produces the request text. FACTORY hands out
 * JsonRequestBuilder instances seeded with app, device and credential data.
 */
package app.reader.config;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;

import java.util.List;

import core.DeviceInfo;

public interface RequestBuilder {
	public static final RequestBuilderFactory FACTORY = RequestBuilderFactory.instance;

	RequestBuilder withProtocolState(String protocolState);

	RequestBuilder withConversationContext(String conversationContext);

	RequestBuilder withCurrency(String currency);

	RequestBuilder withReaderSerialNumber(String serialNumber);

	RequestBuilder withReaderIdentifier(String identifier);

	RequestBuilder withResponsePayloads(List<byte[]> payloads);

	String build();

	final class RequestBuilderFactory {
		public static final RequestBuilderFactory instance = new RequestBuilderFactory();

		private RequestBuilderFactory() {
		}

		/**
		 * Returns a new builder on every call, so separate requests share no JSON state.
		 */
		public final RequestBuilder create(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
			return new JsonRequestBuilder(appInfo, deviceInfo, credentials);
		}
	}
}
