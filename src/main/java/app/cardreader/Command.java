/*
 * Defines a command template that can serialize itself with writeTo and hand out a builder, which
 * takes named parameter values and assembles the final bytes. Each factory method forwards to
 * ParametrizedCommand.PARSER, so building from JSON, hex or a stream all happens there.
 */
package app.cardreader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface Command {
    /**
     * Same singleton as CommandFactory.INSTANCE, reachable through the interface.
     */
    public static final CommandFactory FACTORY = CommandFactory.INSTANCE;

    CommandBuilder builder();

    void writeTo(DataOutputStream out) throws IOException;

    public interface CommandBuilder {
        byte[] build();

        boolean hasChecksum();

        CommandBuilder withIntParameter(String name, int value);

        CommandBuilder withParameter(String name, ParameterValue value);
    }

    public final class CommandFactory {
        public static final CommandFactory INSTANCE = new CommandFactory();

        private CommandFactory() {
        }


        /**
         * Bit 2 of mask marks hasChecksum as omitted and sets it to true; other bits have no
         * effect.
         */
        public static Command fromHex$default(CommandFactory factory, String hex, boolean hasChecksum, int mask, Object marker) throws IOException {
            if ((mask & 2) != 0) {
                hasChecksum = true;
            }
            return factory.fromHex(hex, hasChecksum);
        }

        public final Command fromJson(JSONObject json) throws IOException, JSONException {
            return ParametrizedCommand.PARSER.fromJson(json);
        }

        public final Command fromHex(String hex, boolean hasChecksum) throws IOException {
            return ParametrizedCommand.PARSER.fromHex(hex, hasChecksum);
        }

        public final Command read(DataInputStream input) throws IOException {
            return ParametrizedCommand.PARSER.read(input);
        }
    }
}
