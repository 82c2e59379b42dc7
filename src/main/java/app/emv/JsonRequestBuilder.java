/*
 * Builds the JSON body of a backend request. The constructor seeds one JSONObject with app info,
 * location from the credentials and device info through JsonBuilderKt helpers. The fluent setters
 * then add protocol fields to that same object. Every setter mutates and returns this builder, so
 * calls chain, and each build call serializes whatever fields are set at that moment.
 */
package app.emv;

import app.network.JsonBuilderKt;
import core.DeviceInfo;
import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;

import java.util.List;

import org.json.JSONObject;

public final class JsonRequestBuilder implements RequestBuilder {


	/**
	 * Json object.
	 */
	private final JSONObject json;

	public JsonRequestBuilder(AppInfo appInfo,
			DeviceInfo readerInfo,
			Credentials credentials) {
		JSONObject json = new JSONObject();
		JsonBuilderKt.putAppInfo(json, appInfo);
		JsonBuilderKt.putLocation(json, credentials);
		JsonBuilderKt.putDeviceInfo(json, readerInfo);

		this.json = json;
	}

	@Override
	public String build() {
		String result = this.json.toString();
		return result;
	}

	@Override
	public RequestBuilder setProtocolState(String state) {
		try {
			// putOpt skips null values, so a null state leaves any earlier EMV_PROTOCOL_STATE in
			// place instead of removing it.
			this.json.putOpt("EMV_PROTOCOL_STATE", state);
			return this;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public RequestBuilder setResponsePayloads(List<byte[]> payloads) {
		JSONObject target = this.json;
		JsonBuilderKt.putByteArrays(target, "RESPONSE_PAYLOADS", payloads);

		return this;
	}

	@Override
	public RequestBuilder setConversationContext(String context) {
		try {
			// Unlike the putOpt calls, org.json put with a null value removes the key, so passing
			// null clears a previously set context.
			this.json.put("CONVERSATION_CONTEXT", context);
			return this;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public RequestBuilder setReaderSerialNumber(String number) {
		try {
			this.json.putOpt("READER_SERIAL_NUMBER", number);
			return this;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public String toString() {
		String result = this.json.toString();

		return result;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable is thrown unchanged; callers
		// write throw sneakyThrow(...) only so the compiler sees the setter end there.
		throw (T) thrown;
	}
}
