/*
 * Turns a JSON reader-state payload into an EmvReaderState. Scalar fields are mapped to enums or
 * strings, and commands come from two optional fields. Named blocks flow lazily through
 * NamedBlockLookup and then NamedBlockParser into an insertion-ordered map. JSON syntax errors
 * surface as IOException "Syntax error"; IOExceptions raised during parsing propagate unchanged.
 */
package app.reader.config;

import app.cardreader.Command;
import app.cardreader.SerializableRecord;

import app.network.ApiResponse;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reader.config.PinBypassSupport;
import reader.config.UpdateStatus;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import kotlin.sequences.SequencesKt;

public final class EmvReaderStateParser implements ApiResponse.PayloadParser<EmvReaderState> {

	@Override
	public EmvReaderState parse(JSONObject jsonObject) throws IOException {
		UpdateStatus updateStatus;
		try {
			// Protocol state is the only mandatory field. If it is absent or JSON null, the whole
			// parse fails.
			if (!jsonObject.has("EMV_PROTOCOL_STATE") || jsonObject.isNull("EMV_PROTOCOL_STATE")) {
				throw new IOException("EMV_PROTOCOL_STATE field is missed or null");
			}
			String protocolState = jsonObject.getString("EMV_PROTOCOL_STATE");
			List commands = new ArrayList();
			Map namedCommandBlocks = new LinkedHashMap();
			// A missing field maps to UpToDate, and the two known strings map to Available and
			// Necessary. Any other string maps to Unknown.
			String updateStatusReceived = jsonObject.optString("READER_SOFTWARE_UPDATE", null);
			if (Intrinsics.areEqual(updateStatusReceived, "AVAILABLE")) {
				updateStatus = UpdateStatus.Available;
			} else if (Intrinsics.areEqual(updateStatusReceived, "NECESSARY")) {
				updateStatus = UpdateStatus.Necessary;
			} else if (updateStatusReceived == null) {
				updateStatus = UpdateStatus.UpToDate;
			} else {
				updateStatus = UpdateStatus.Unknown;
			}
			PinBypassSupport pinBypassSupport;
			// A missing flag gives Unknown, true gives Supported and false gives NotSupported. A
			// value getBoolean cannot read throws JSONException, which is reported as a syntax
			// error.
			if (jsonObject.has("SUPPORTS_PIN_BYPASS")) {
				boolean pinBypassSupported = jsonObject.getBoolean("SUPPORTS_PIN_BYPASS");
				if (pinBypassSupported) {
					pinBypassSupport = PinBypassSupport.Supported;
				} else {
					if (pinBypassSupported) {
						throw new NoWhenBranchMatchedException();
					}
					pinBypassSupport = PinBypassSupport.NotSupported;
				}
			} else {
				pinBypassSupport = PinBypassSupport.Unknown;
			}
			String conversationContext = jsonObject.has("CONVERSATION_CONTEXT") && !jsonObject.isNull("CONVERSATION_CONTEXT") ?
					jsonObject.getString("CONVERSATION_CONTEXT") : null;
			// Array entries are read as hex strings in order. Each becomes a Command through
			// Command.FACTORY.fromHex with the flag set to true, and these fill the list first.
			if (jsonObject.has("EMV_COMMANDS") && !jsonObject.isNull("EMV_COMMANDS")) {
				JSONArray commandsJsonArray = jsonObject.getJSONArray("EMV_COMMANDS");
				Iterable indices = RangesKt.until(0, commandsJsonArray.length());
				ArrayList commandsHex = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
				Iterator iterator = indices.iterator();
				while (iterator.hasNext()) {
					commandsHex.add(commandsJsonArray.getString(((IntIterator) iterator).nextInt()));
				}
				ArrayList commandsList = new ArrayList(CollectionsKt.collectionSizeOrDefault(commandsHex, 10));
				for (String hex : (ArrayList<String>) commandsHex) {
					commandsList.add(Command.FACTORY.fromHex(hex, true));
				}
				CollectionsKt.toCollection(commandsList, commands);
			}
			// A single EMV_COMMAND is appended after any EMV_COMMANDS entries. For example, a
			// two-entry array plus one single command yields three commands, with the single one
			// last.
			if (jsonObject.has("EMV_COMMAND") && !jsonObject.isNull("EMV_COMMAND")) {
				String hex = jsonObject.getString("EMV_COMMAND");
				commands.add(Command.FACTORY.fromHex(hex, true));
			}
			if (jsonObject.has("NAMED_COMMAND_BLOCKS") && !jsonObject.isNull("NAMED_COMMAND_BLOCKS")) {
				JSONObject namedBlocks = jsonObject.getJSONObject("NAMED_COMMAND_BLOCKS");
				// The key sequence is lazy, so each block is looked up and parsed only as this
				// loop pulls it. A bad block aborts the whole parse, and blocks parsed before it
				// are discarded.
				Iterator iterator = SequencesKt.map(SequencesKt.map(SequencesKt.asSequence(namedBlocks.keys()),
						new NamedBlockLookup(namedBlocks)), NamedBlockParser.instance).iterator();
				while (iterator.hasNext()) {
					Pair block = (Pair) iterator.next();
					namedCommandBlocks.put((String) block.getFirst(), (SerializableRecord) block.getSecond());
				}
			}
			return new EmvReaderState(commands, namedCommandBlocks, protocolState, conversationContext,
					updateStatus, pinBypassSupport);
		} catch (JSONException exception) {
			throw new IOException("Syntax error", exception);
		}
	}
}
