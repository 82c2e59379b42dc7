/*
 * Turns one (name, JSON block) pair into (name, SerializableRecord), applied by
 * EmvReaderStateParser to each named block. The block's COMMANDS array is required. Each entry is
 * read as a JSON object and converted with Command.FACTORY.fromJson in array order. The record is
 * then created from those commands and the block's own optional conversation context.
 */
package app.reader.config;

import app.cardreader.Command;
import app.cardreader.SerializableRecord;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.ranges.RangesKt;

public final class NamedBlockParser extends Lambda implements Function1 {
	public static final NamedBlockParser instance = new NamedBlockParser();

	public NamedBlockParser() {
		super(1);
	}

	public final Pair<String, SerializableRecord> parseNamedBlock(Pair<String, ? extends JSONObject> pair) {
		try {
			String commandName = pair.getFirst();
			JSONObject jsonBlock = pair.getSecond();
			// A missing or null COMMANDS field throws an IOException that names the block. It
			// leaves through rethrowUnchecked, so callers get an IOException even though none is
			// declared. An empty array is allowed and yields a record with no commands.
			if (!jsonBlock.has("COMMANDS") || jsonBlock.isNull("COMMANDS")) {
				throw new IOException("Commands are missed in named command " + commandName + " block");
			}
			ArrayList records = new ArrayList();
			JSONArray jsonCmdArray = jsonBlock.getJSONArray("COMMANDS");
			Iterable indices = RangesKt.until(0, jsonCmdArray.length());
			Iterable jsonCommandObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
			Iterator iterator = indices.iterator();
			while (iterator.hasNext()) {
				((ArrayList) jsonCommandObjects).add(jsonCmdArray.getJSONObject(((IntIterator) iterator).nextInt()));
			}
			Iterable commandList = new ArrayList(CollectionsKt.collectionSizeOrDefault(jsonCommandObjects, 10));
			for (JSONObject commandJson : (ArrayList<JSONObject>) jsonCommandObjects) {
				Command command = Command.FACTORY.fromJson(commandJson);
				((ArrayList) commandList).add(command);
			}
			CollectionsKt.toCollection((ArrayList) commandList, records);
			// optString with a null fallback gives null when the block has no
			// CONVERSATION_CONTEXT.
			return TuplesKt.to(commandName, SerializableRecord.instance.create(records, jsonBlock.optString("CONVERSATION_CONTEXT", null)));
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	@Override
	public Object invoke(Object pair) {
		return parseNamedBlock((Pair) pair);
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
