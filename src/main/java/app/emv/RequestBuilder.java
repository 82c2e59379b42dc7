/*
 * Defines a fluent request builder: each setter returns a RequestBuilder so calls chain, and build
 * returns the serialized request. Companion.create is the factory and always returns a
 * JsonRequestBuilder seeded with app, device and credential data.
 */
package app.emv;

import core.DeviceInfo;
import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;

import java.util.List;

public interface RequestBuilder {

	/**
	 * Refers to the same singleton as Companion.INSTANCE.
	 */
	Companion COMPANION = Companion.INSTANCE;

	String build();
	RequestBuilder setProtocolState(String state);
	RequestBuilder setResponsePayloads(List<byte[]> payloads);
	RequestBuilder setConversationContext(String context);
	RequestBuilder setReaderSerialNumber(String number);

	final class Companion {
		/**
		 * Instance.
		 */
		public static final Companion INSTANCE = new Companion();

		private Companion() {
		}

		/**
		 * Build request.
		 *
		 * @param appInfo     app info.
		 * @param readerInfo  reader info.
		 * @param credentials credentials.
		 */
		public final RequestBuilder create(
				AppInfo appInfo,
				DeviceInfo readerInfo,
				Credentials credentials) {
			return new JsonRequestBuilder(appInfo, readerInfo, credentials);
		}
	}

}
