/*
 * Decodes a response payload into a ProtocolResponse. EMV_PROTOCOL_STATE is required. Commands
 * come from the optional hex-string array EMV_COMMANDS, followed by the optional single
 * EMV_COMMAND, and CONVERSATION_CONTEXT is optional. Every JSONException is rethrown as
 * IOException, which BackendResponseCallback reports as NetworkError.
 */
package app.emv;

import app.network.ApiResponse;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;
import app.cardreader.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProtocolResponseParser implements ApiResponse.PayloadParser<ProtocolResponse> {
	@Override
	public ProtocolResponse parse(JSONObject payload) throws IOException {
		try {
			String state;
			// A missing key and a JSON null are treated alike and get this specific message rather
			// than the generic "Syntax error" wrap.
			if (!payload.has("EMV_PROTOCOL_STATE") || payload.isNull("EMV_PROTOCOL_STATE")) {
				throw new IOException("EMV_PROTOCOL_STATE field is missed or null");
			}

			state = payload.getString("EMV_PROTOCOL_STATE");
			List commands = new ArrayList();
			if (payload.has("EMV_COMMANDS") && !payload.isNull("EMV_COMMANDS")) {
				JSONArray commandsArray = payload.getJSONArray("EMV_COMMANDS");
				// The indices run from 0 up to but excluding the length; for example, a 3-element
				// array gives 0, 1, 2, and an empty array adds no commands.
				Iterable indices = RangesKt.until(0, commandsArray.length());
				ArrayList encodedCommands = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
				Iterator iterator = indices.iterator();

				while (iterator.hasNext()) {
					encodedCommands.add(commandsArray.getString(((IntIterator) iterator).nextInt()));
				}

				Collection parsedCommands = new ArrayList(CollectionsKt.collectionSizeOrDefault(encodedCommands, 10));
				for (String encodedCommand : (ArrayList<String>) encodedCommands) {
					// Mask 2 marks the boolean argument as defaulted, so the false passed here is
					// replaced by the factory's default.
					parsedCommands.add(Command.CommandFactory.fromHex$default(Command.FACTORY, encodedCommand, false, 2, null));
				}

				CollectionsKt.toCollection(parsedCommands, commands);
			}

			// The single command is appended after the array entries; two array entries plus
			// EMV_COMMAND give three commands, with EMV_COMMAND last.
			if (payload.has("EMV_COMMAND") && !payload.isNull("EMV_COMMAND")) {
				commands.add(Command.CommandFactory.fromHex$default(Command.FACTORY, payload.getString("EMV_COMMAND"), false, 2, null));
			}

			String convContext = null;
			if (payload.has("CONVERSATION_CONTEXT") && !payload.isNull("CONVERSATION_CONTEXT")) {
			    convContext = payload.getString("CONVERSATION_CONTEXT");
			}

			return new ProtocolResponse(commands, state, convContext);
		} catch (JSONException err) {
			// Wrapping keeps the JSONException as the cause while matching the IOException callers
			// already handle.
			throw new IOException("Syntax error", err);
		}
	}
}
