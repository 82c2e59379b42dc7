package inject;

import java.util.List;

import di.Key;
import kotlin.jvm.functions.Function0;

/** Where a definition looks up the other bindings it needs. */
public interface Scope {
    /**
     * The instance bound to key. parameters, when not null, gives the arguments handed to the
     * binding's definition.
     */
    <T> T resolve(Key<T> key, Function0<? extends List<?>> parameters);
}
