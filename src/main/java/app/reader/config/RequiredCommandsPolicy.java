/*
 * A policy that passes when every name in its set appears as a key among the state's named command
 * blocks.
 */
package app.reader.config;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class RequiredCommandsPolicy implements CommandPolicy {
    private final Set<String> requiredCommands;

    /**
     * Keeps the given set without copying, so later changes to that set change what is required.
     */
    public RequiredCommandsPolicy(Set<String> set) {
        this.requiredCommands = set;
    }

    // Satisfied when every required command has a named command block
    @Override
    public boolean isSatisfiedBy(EmvReaderState state) {
        Set<String> set = this.requiredCommands;
        // An empty set is satisfied by any state. Otherwise the loop returns false at the first
        // missing name.
        if ((set instanceof Collection) && set.isEmpty()) {
            return true;
        }
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            if (!state.getNamedCommandBlocks().containsKey(it.next())) {
                return false;
            }
        }
        return true;
    }
}
