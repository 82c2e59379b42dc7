/*
 * Turns a JSON server payload into an EmvCommandRequest by reading card commands as hex strings
 * and requiring a protocol state and a conversation context. Commands come from the EMV_COMMANDS
 * array when it is present, and otherwise from the single EMV_COMMAND string. Missing fields and
 * JSON errors both surface as IOException.
 */
package app.emv2;

import app.cardreader.Command;
import app.network.ApiResponse;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmvCommandRequestParser implements ApiResponse.PayloadParser<EmvCommandRequest> {
    @Override
    public EmvCommandRequest parse(JSONObject src) throws IOException {
        try {
            JSONArray emvCommandsJa = JsonUtils.getArray(src, "EMV_COMMANDS");
            List<Command> commands = null;
            List<Command> arrayCommands;
            // A null array counts as absent, which lets the single EMV_COMMAND fallback below run.
            if (emvCommandsJa == null) {
                arrayCommands = null;
            } else {
                Iterable<Integer> indices = RangesKt.until(0, emvCommandsJa.length());
                // The size hint falls back to 10 because an index range is not a Collection.
                ArrayList<String> hexCommands = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator<Integer> iterator = indices.iterator();
                while (iterator.hasNext()) {
                    // Indices run from 0 to length minus 1, so an array of 3 yields three hex
                    // strings in order.
                    hexCommands.add(emvCommandsJa.getString(((IntIterator) iterator).nextInt()));
                }
                Collection<Command> parsedCommands = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hexCommands, 10));
                for (String hex : hexCommands) {
                    parsedCommands.add(Command.CommandFactory.fromHex$default(Command.FACTORY, hex, false, 2, null));
                }
                // Entries whose hex fails to parse come back null and are dropped, so an array
                // with two entries and one bad one gives a request with one command. An empty or
                // all-bad array still yields a non-null empty list, so the single-command fallback
                // is skipped.
                arrayCommands = CollectionsKt.filterNotNull(parsedCommands);
            }
            if (arrayCommands == null) {
                String emvCommandHex = JsonUtils.getString(src, "EMV_COMMAND");
                if (emvCommandHex != null) {
                    Command command = Command.CommandFactory.fromHex$default(Command.FACTORY, emvCommandHex, false, 2, null);
                    // An unparsable single command leaves commands null, which is reported only
                    // after the state and context checks pass.
                    if (command != null) {
                        commands = CollectionsKt.listOf(command);
                    }
                }
            } else {
                commands = arrayCommands;
            }
            String protocolState = JsonUtils.getString(src, "EMV_PROTOCOL_STATE");
            if (protocolState == null) {
                throw new IOException("EMV_PROTOCOL_STATE field is missed or null");
            }
            String conversationContext = JsonUtils.getString(src, "CONVERSATION_CONTEXT");
            if (conversationContext == null) {
                throw new IOException("CONVERSATION_CONTEXT field is missed or null");
            }
            if (commands != null) {
                return new EmvCommandRequest(protocolState, commands, conversationContext);
            }
            throw new IOException("EMV_COMMAND field is missed or null");
        } catch (JSONException err) {
            throw new IOException("Syntax error", err);
        }
    }
}
