package app.json;

/**
 * The parser's tokenizer: fed one character at a time, it reports structure, keys and values to
 * the callbacks. A string directly followed by ':' is a key.
 */
final class Grupo {
    private final JsonParser.Callbacks callbacks;
    private final String json;
    private StringBuilder string;
    private boolean escape;
    private int unicodeLeft;
    private final StringBuilder unicode = new StringBuilder();
    private String pendingString;
    private final StringBuilder literal = new StringBuilder();

    Grupo(JsonParser.Callbacks callbacks, String json) {
        this.callbacks = callbacks;
        this.json = json;
    }

    void accept(JsonParser parser, char ch, int index) {
        if (string != null) {
            readString(ch);
            return;
        }
        if (pendingString != null && !Character.isWhitespace(ch)) {
            String text = pendingString;
            pendingString = null;
            if (ch == ':') {
                callbacks.onKey(text);
                return;
            }
            callbacks.onValue(new JsonPrimitive(text));
        }
        if ("{}[],:\"".indexOf(ch) >= 0 || Character.isWhitespace(ch)) {
            flushLiteral(index);
        }
        switch (ch) {
            case '{': callbacks.onStartObject(); break;
            case '}': callbacks.onEndObject(); break;
            case '[': callbacks.onStartArray(); break;
            case ']': callbacks.onEndArray(); break;
            case '"': string = new StringBuilder(); break;
            case ',': case ':': break;
            default:
                if (!Character.isWhitespace(ch)) {
                    literal.append(ch);
                }
        }
    }

    void finish() {
        if (pendingString != null) {
            callbacks.onValue(new JsonPrimitive(pendingString));
            pendingString = null;
        }
        if (string != null) {
            throw new JsonDeserializationException("Unterminated string in " + json, null);
        }
        flushLiteral(json.length());
    }

    private void readString(char ch) {
        if (unicodeLeft > 0) {
            unicode.append(ch);
            if (--unicodeLeft == 0) {
                string.append((char) Integer.parseInt(unicode.toString(), 16));
                unicode.setLength(0);
            }
        } else if (escape) {
            escape = false;
            switch (ch) {
                case 'n': string.append('\n'); break;
                case 'r': string.append('\r'); break;
                case 't': string.append('\t'); break;
                case 'b': string.append('\b'); break;
                case 'f': string.append('\f'); break;
                case 'u': unicodeLeft = 4; break;
                default: string.append(ch);
            }
        } else if (ch == '\\') {
            escape = true;
        } else if (ch == '"') {
            pendingString = string.toString();
            string = null;
        } else {
            string.append(ch);
        }
    }

    private void flushLiteral(int index) {
        if (literal.length() == 0) {
            return;
        }
        String text = literal.toString();
        literal.setLength(0);
        if (!JsonParser.Companion.getPattern().matches(text)) {
            throw new JsonDeserializationException("Unexpected '" + text + "' before index " + index, null);
        }
        callbacks.onValue(text.equals("null") ? new JsonNull() : JsonPrimitive.ofLiteral(text));
    }
}
