package app.json;

import java.math.BigDecimal;

/** A JSON string, number or boolean. */
public final class JsonPrimitive extends JsonElement {
    private final Object value;

    public JsonPrimitive(String value) {
        this.value = value;
    }

    public JsonPrimitive(Boolean value) {
        this.value = value;
    }

    public JsonPrimitive(Number value) {
        this.value = value;
    }

    /** A number or literal as it stood in the text. */
    static JsonPrimitive ofLiteral(String text) {
        return text.equals("true") || text.equals("false") ? new JsonPrimitive(Boolean.valueOf(text)) : new JsonPrimitive(new BigDecimal(text));
    }

    public boolean isString() {
        return value instanceof String;
    }

    public String asString() {
        return value.toString();
    }

    public boolean asBoolean() {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    public BigDecimal asBigDecimal() {
        return new BigDecimal(value.toString());
    }

    public int asInt() {
        return asBigDecimal().intValue();
    }

    public long asLong() {
        return asBigDecimal().longValue();
    }

    public short asShort() {
        return asBigDecimal().shortValue();
    }

    public float asFloat() {
        return asBigDecimal().floatValue();
    }

    public double asDouble() {
        return asBigDecimal().doubleValue();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsonPrimitive && ((JsonPrimitive) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        if (!(value instanceof String)) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : ((String) value).toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }
}
