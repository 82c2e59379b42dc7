package app.json;

/** Parser callbacks that keep the element tree itself as the result. */
public class JsonElementDeserializerContext implements JsonParser.Callbacks {
    protected final JsonTreeBuilder tree = new JsonTreeBuilder();
    private JsonElement scalar;

    @Override
    public void onStartObject() {
        tree.onStartObject();
    }

    @Override
    public void onKey(String key) {
        tree.onKey(key);
    }

    @Override
    public void onStartArray() {
        tree.onStartArray();
    }

    @Override
    public void onEndObject() {
        tree.onEndObject();
    }

    @Override
    public void onEndArray() {
        tree.onEndArray();
    }

    @Override
    public void onValue(JsonElement value) {
        if (tree.getRoot() == null && scalar == null && !(value == null)) {
            scalar = value;
        }
        tree.onValue(value);
    }

    /** The outermost object or array, or the single top-level value. */
    protected final JsonElement element() {
        return tree.getRoot() != null ? tree.getRoot() : scalar;
    }

    public Object getDeserializedObject() {
        return element();
    }
}
