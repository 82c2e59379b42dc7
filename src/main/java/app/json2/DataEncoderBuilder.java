/*
 * Configures and builds a JSON DataEncoder from the Firebase encoders library. Per-class object
 * encoders and value encoders live in two maps, with String, Boolean and Date value encoders
 * registered by default and a fallback that throws for any other type. build() returns an encoder
 * that reads the builder's maps, fallback and null flag on every encode call, so registrations
 * made after build() still affect later encodes.
 */
package app.json2;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

public final class DataEncoderBuilder implements com.google.firebase.encoders.config.EncoderConfig<DataEncoderBuilder> {
    /**
     * Default fallback: fails with an EncodingException naming the object's class.
     */
    private static final com.google.firebase.encoders.ObjectEncoder<Object> objectEncoder = (obj, context) -> encodeUnsupported(obj, context);
    private static final ValueEncoder<String> stringEncoder;
    private static final ValueEncoder<Boolean> booleanEncoder;
    private static final DateEncoder dateEncoder;
    /**
     * Keyed by exact class; after registerEncoder is used for a class, it sits in only one of this
     * map and valueEncoders.
     */
    private final Map<Class<?>, com.google.firebase.encoders.ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private com.google.firebase.encoders.ObjectEncoder<Object> fallbackEncoder;
    /**
     * Off by default; handed to each encoding context that build() creates.
     */
    private boolean ignoreNullValues;

    static {
        stringEncoder = (obj, context) -> {
            encodeString((String) obj, (ValueEncoderContext) context);
        };
        booleanEncoder = (obj, context) -> {
            encodeBoolean((Boolean) obj, (ValueEncoderContext) context);
        };
        dateEncoder = new DateEncoder();
    }

    public DataEncoderBuilder() {
        Map<Class<?>, com.google.firebase.encoders.ObjectEncoder<?>> map = new HashMap<>();
        objectEncoders = map;
        Map<Class<?>, ValueEncoder<?>> map2 = new HashMap<>();
        valueEncoders = map2;
        fallbackEncoder = objectEncoder;
        this.ignoreNullValues = false;
        // These defaults are replaced by registering another encoder, of either kind, for the same
        // class.
        map2.put(String.class, stringEncoder);
        map2.put(Boolean.class, booleanEncoder);
        map2.put(Date.class, dateEncoder);
    }

    private static void encodeUnsupported(Object obj, com.google.firebase.encoders.ObjectEncoderContext context) {
        // Needs a non-null object, since the message uses getClass(); for example an unregistered
        // java.util.UUID gives "Couldn't find encoder for type java.util.UUID".
        throw new com.google.firebase.encoders.EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    private static void encodeString(String str, ValueEncoderContext context) throws IOException {
        context.add(str);
    }

    private static void encodeBoolean(Boolean bool, ValueEncoderContext context) throws IOException {
        context.add(bool.booleanValue());
    }

    public DataEncoder build() {
        return new DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                // A fresh context per call, so no encoding state carries over between encodes.
                JsonValueObjectEncoderContext encoderContext = new JsonValueObjectEncoderContext(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
                encoderContext.add(obj, false);
                encoderContext.close();
            }

            @Override
            public String encode(Object obj) {
                // Collects the output in memory through the writer overload above.
                java.io.StringWriter writer = new java.io.StringWriter();
                try {
                    encode(obj, writer);
                } catch (IOException e) {
                    // a StringWriter does not throw
                }
                return writer.toString();
            }
        };
    }

    public DataEncoderBuilder registerModule(com.google.firebase.encoders.config.Configurator configurator) {
        // The module registers its encoders straight into this builder, so later registrations for
        // the same class replace the module's.
        configurator.configure(this);
        return this;
    }

    public DataEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @Override
    public <T> DataEncoderBuilder registerEncoder(Class<T> cls, com.google.firebase.encoders.ObjectEncoder<? super T> encoder) {
        // A class keeps only one kind of encoder: registering here drops its value encoder, and
        // the ValueEncoder overload does the reverse.
        objectEncoders.put(cls, encoder);
        valueEncoders.remove(cls);
        return this;
    }

    public <T> DataEncoderBuilder registerEncoder(Class<T> cls, ValueEncoder<? super T> encoder) {
        valueEncoders.put(cls, encoder);
        objectEncoders.remove(cls);
        return this;
    }

    private static final class DateEncoder implements ValueEncoder {
        /**
         * Formats in UTC with the US locale and a literal Z; for example new Date(0) becomes
         * 1970-01-01T00:00:00.000Z.
         */
        private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Raw-typed bridge for the ValueEncoder interface; it casts and forwards to the typed
         * overload, so a non-Date object fails with ClassCastException.
         */
        @Override
        public void encode(Object obj, Object obj2) throws IOException {
            encode((Date) obj, (ValueEncoderContext) obj2);
        }

        public void encode(Date date, ValueEncoderContext context) throws IOException {
            context.add(formatter.format(date));
        }
    }
}
