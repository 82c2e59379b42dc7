/*
 * Builds a reader-state request body as a fluent builder over one mutable JSONObject. The
 * constructor seeds app, location and device fields through JsonBuilderKt. Each with-method then
 * sets one key and returns this. build and toString serialise the current state, so setters can be
 * chained in any order, and a repeated call on a key overwrites its earlier value.
 */
package app.reader.config;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;

import app.network.JsonBuilderKt;

import java.util.List;

import core.DeviceInfo;

import org.json.JSONObject;

public final class JsonRequestBuilder implements RequestBuilder {
	private final JSONObject json;

	public JsonRequestBuilder(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
		JSONObject object = new JSONObject();
		JsonBuilderKt.putAppInfo(object, appInfo);
		JsonBuilderKt.putLocation(object, credentials);
		JsonBuilderKt.putDeviceInfo(object, deviceInfo);
		this.json = object;
	}

	@Override
	public RequestBuilder withReaderIdentifier(String identifier) {
		try {
			// putOpt does nothing for a null value, so passing null leaves any earlier identifier
			// in place. The currency, protocol-state and serial-number setters behave the same
			// way.
			json.putOpt("READER_IDENTIFIER", identifier);
			return this;
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public RequestBuilder withCurrency(String currency) {
		try {
			json.putOpt("currency", currency);
			return this;
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public String build() {
		return json.toString();
	}

	@Override
	public RequestBuilder withProtocolState(String protocolState) {
		try {
			json.putOpt("EMV_PROTOCOL_STATE", protocolState);
			return this;
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public RequestBuilder withResponsePayloads(List<byte[]> payloads) {
		JsonBuilderKt.putByteArrays(json, "RESPONSE_PAYLOADS", payloads);
		return this;
	}

	@Override
	public RequestBuilder withConversationContext(String conversationContext) {
		try {
			// Unlike the other setters, this uses put, so a null context removes the key instead
			// of keeping an older value.
			json.put("CONVERSATION_CONTEXT", conversationContext);
			return this;
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public RequestBuilder withReaderSerialNumber(String serialNumber) {
		try {
			json.putOpt("READER_SERIAL_NUMBER", serialNumber);
			return this;
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public String toString() {
		return this.json.toString();
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
