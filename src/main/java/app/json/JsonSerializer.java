package app.json;

/** Turns objects into JSON text; the counterpart of JsonDeserializer. */
public interface JsonSerializer {

    static JsonSerializer create() {
        return new JsonSerializerImpl();
    }

    String toJson(Object o);
}
