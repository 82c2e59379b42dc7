/*
 * Builds a text identifier from a set of dependencies, each written as interface/type with spaces
 * between entries. getComponent registers a factory with the Firebase component framework. The
 * factory asks the container for every Dependency in the set and pairs the formatted string with a
 * new ComponentDependencies. getFullName appends that second set's formatted entries when the set
 * is not empty.
 */
package components;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;

public class ComponentIdentifier implements Identifier {
    private final String name;
    private final ComponentDependencies dependencies;

    ComponentIdentifier(final Set<Dependency> type, ComponentDependencies dependencies) {
        this.name = formatDependencies(type);
        this.dependencies = dependencies;
    }

    public static Component<Identifier> getComponent() {
        return Component.builder(Identifier.class).add(com.google.firebase.components.Dependency.setOf(Dependency.class)).factory((componentContainer) -> {
            return createComponent(componentContainer);
        }).build();
    }

    private static Identifier createComponent(final com.google.firebase.components.ComponentContainer componentContainer) {
        return new ComponentIdentifier(componentContainer.setOf(Dependency.class), ComponentDependencies.create());
    }

    /**
     * Entries follow the set's iteration order, and a space goes only between entries. An empty
     * set gives an empty string, and two entries give "A/x B/y".
     */
    private static String formatDependencies(Set<Dependency> dependencies) {
        StringBuilder sb = new StringBuilder();
        Iterator<Dependency> it = dependencies.iterator();
        while (it.hasNext()) {
            Dependency next = it.next();
            sb.append(next.getInterface());
            sb.append('/');
            sb.append(next.getType());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getFullName() {
        // The name is fixed at construction, but the second set is read and formatted again on
        // every call.
        if (this.dependencies.getDependencies().isEmpty()) {
            return this.name;
        }
        return this.name + " " + formatDependencies(this.dependencies.getDependencies());
    }
}
