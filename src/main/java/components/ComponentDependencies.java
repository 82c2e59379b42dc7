package components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide list of dependencies known outside the component container; create() hands
 * out the single instance.
 */
public final class ComponentDependencies {
    private static final ComponentDependencies INSTANCE = new ComponentDependencies();

    private final Set<Dependency> dependencies = new HashSet<>();

    private ComponentDependencies() {
    }

    public static ComponentDependencies create() {
        return INSTANCE;
    }

    /**
     * A copy, so callers can iterate while others change the list.
     */
    public Set<Dependency> getDependencies() {
        synchronized (dependencies) {
            return Collections.unmodifiableSet(new HashSet<>(dependencies));
        }
    }
}
