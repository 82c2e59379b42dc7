package di;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import inject.Arguments;
import inject.Scope;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * The SDK's registry of services. The set-up fills it through a {@link Binder}; screens and
 * services then look their dependencies up by key. A single binding builds its instance on the
 * first lookup and hands out that instance from then on; a factory binding builds a new one on
 * every lookup, from the lookup's parameters.
 */
public final class Registry implements Scope {
    public static final Registry INSTANCE = new Registry();

    private final Map<Key<?>, Binding<?>> bindings = new HashMap<>();

    private Registry() {
    }

    /** Bindings made through the returned binder take effect together, when it is done. */
    public Binder newBinder() {
        return new Binder(this);
    }

    @Override
    public synchronized <T> T resolve(Key<T> key, Function0<? extends List<?>> parameters) {
        Binding<?> binding = this.bindings.get(key);
        if (binding == null) {
            throw new IllegalStateException("Nothing is bound to " + key);
        }
        return key.getType().cast(binding.get(this, parameters));
    }

    private static final class Binding<T> {
        private final Function2<? super Scope, ? super Arguments, ? extends T> definition;
        private final boolean single;
        private T instance;
        private boolean created;

        Binding(Function2<? super Scope, ? super Arguments, ? extends T> definition, boolean single) {
            this.definition = definition;
            this.single = single;
        }

        T get(Scope scope, Function0<? extends List<?>> parameters) {
            if (this.single && this.created) {
                return this.instance;
            }
            List<?> values = parameters == null ? Collections.emptyList() : parameters.invoke();
            T value = this.definition.invoke(scope, new Arguments(values));
            if (this.single) {
                this.instance = value;
                this.created = true;
            }
            return value;
        }
    }

    /** Collects bindings; {@link #done} puts them into the registry, replacing older ones. */
    public static final class Binder {
        private final Registry registry;
        private final Map<Key<?>, Binding<?>> pending = new LinkedHashMap<>();

        Binder(Registry registry) {
            this.registry = registry;
        }

        public <T> void single(Key<T> key, Function2<? super Scope, ? super Arguments, ? extends T> definition) {
            this.pending.put(key, new Binding<>(definition, true));
        }

        public <T> void factory(Key<T> key, Function2<? super Scope, ? super Arguments, ? extends T> definition) {
            this.pending.put(key, new Binding<>(definition, false));
        }

        public void done() {
            synchronized (this.registry) {
                this.registry.bindings.putAll(this.pending);
            }
            this.pending.clear();
        }
    }
}
