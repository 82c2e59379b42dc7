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

import v3.a_2;
import v3.f_2;
import v3.g_2;

/**
 * Collects per-class encoders and builds an encoder that writes objects to a Writer.
 */
public final class DataEncoderBuilder implements w3.b_2<DataEncoderBuilder> {
    /**
     * Default fallback: any type without a registered encoder makes encoding throw.
     */
    private static final v3.d_2<Object> objectEncoder = (obj, context) -> encodeUnsupported(obj, context);
    private static final f_2<String> stringEncoder;
    private static final f_2<Boolean> booleanEncoder;
    private static final DateEncoder dateEncoder;
    private final Map<Class<?>, v3.d_2<?>> objectEncoders;
    private final Map<Class<?>, f_2<?>> valueEncoders;
    private v3.d_2<Object> fallbackEncoder;
    private boolean ignoreNullValues;

    static {
        stringEncoder = (obj, context) -> {
            encodeString((String) obj, (g_2) context);
        };
        booleanEncoder = (obj, context) -> {
            encodeBoolean((Boolean) obj, (g_2) context);
        };
        dateEncoder = new DateEncoder();
    }

    public DataEncoderBuilder() {
        Map<Class<?>, v3.d_2<?>> map = new HashMap<>();
        objectEncoders = map;
        Map<Class<?>, f_2<?>> map2 = new HashMap<>();
        valueEncoders = map2;
        fallbackEncoder = objectEncoder;
        this.ignoreNullValues = false;
        // String, Boolean and Date start with value encoders; registering the same class again
        // replaces them.
        map2.put(String.class, stringEncoder);
        map2.put(Boolean.class, booleanEncoder);
        map2.put(Date.class, dateEncoder);
    }

    private static void encodeUnsupported(Object obj, v3.e_2 context) {
        throw new v3.b_2("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    private static void encodeString(String str, g_2 context) throws IOException {
        context.add(str);
    }

    private static void encodeBoolean(Boolean bool, g_2 context) throws IOException {
        context.d(bool.booleanValue());
    }

    public a_2 build() {
        return new a_2() {
            @Override
            public void a(Object obj, Writer writer) throws IOException {
                // The maps, fallback and null setting are read on every encode call, so changes
                // made after build() still take effect.
                e_2 encoderContext = new e_2(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
                encoderContext.g(obj, false);
                encoderContext.o();
            }
        };
    }

    public DataEncoderBuilder registerModule(w3.a_2 configurator) {
        configurator.a(this);
        return this;
    }

    public DataEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @Override
    public <T> DataEncoderBuilder a(Class<T> cls, v3.d_2<? super T> encoder) {
        // A class keeps only one kind of encoder: registering here drops its value encoder, and
        // registerValueEncoder does the reverse.
        objectEncoders.put(cls, encoder);
        valueEncoders.remove(cls);
        return this;
    }

    public <T> DataEncoderBuilder registerValueEncoder(Class<T> cls, f_2<? super T> encoder) {
        valueEncoders.put(cls, encoder);
        objectEncoders.remove(cls);
        return this;
    }

    private static final class DateEncoder implements f_2 {
        /**
         * Locale.US keeps digits and separators fixed whatever the device locale; the output ends
         * in a literal Z.
         */
        private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // UTC is required so the literal Z suffix describes the formatted time correctly.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void a(Object obj, Object obj2) throws IOException {
            encode((Date) obj, (g_2) obj2);
        }

        public void encode(Date date, g_2 context) throws IOException {
            context.add(formatter.format(date));
        }
    }
}
