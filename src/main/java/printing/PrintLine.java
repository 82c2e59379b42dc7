package printing;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One line of a receipt: the mode commands sent before it, its text and the command that ends
 * its mode, if any.
 */
public class PrintLine {

    private final String text;
    private final byte[][] commands;
    private final byte[] end;

    public PrintLine(String text, byte[] end, byte[]... commands) {
        this.text = text == null ? "" : text;
        this.end = end;
        this.commands = commands;
    }

    public String getText() {
        return text;
    }

    /** The line as the printer takes it: commands, text in Latin-1, end command, line feed. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] command : commands) {
            out.write(command, 0, command.length);
        }
        byte[] encoded = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(encoded, 0, encoded.length);
        if (end != null) {
            out.write(end, 0, end.length);
        }
        out.write(PrintCodes.LINE_FEED);
        return out.toByteArray();
    }
}
