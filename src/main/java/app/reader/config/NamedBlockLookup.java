/*
 * Maps one key of the NAMED_COMMAND_BLOCKS object to a pair of that key and its nested object, for
 * EmvReaderStateParser's lazy sequence. If a key's value is not an object, getJSONObject throws
 * JSONException. That exception is rethrown unchecked, so the parser reports it as a syntax error.
 */
package app.reader.config;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class NamedBlockLookup extends Lambda<Pair<? extends String, ? extends JSONObject>> implements Function1<String, Pair<? extends String, ? extends JSONObject>> {
	public final JSONObject jsonObject;

	public NamedBlockLookup(JSONObject jsonObject) {
		super(1);
		this.jsonObject = jsonObject;
	}

	@Override
	public final Pair<String, JSONObject> invoke(String blockName) {
		try {
			return TuplesKt.to(blockName, jsonObject.getJSONObject(blockName));
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
