package app.requirements;

import java.util.List;

import app.state2.MutableState;

/** Which of the requirements are still unmet right now. */
public interface Requirements {
    Companion Companion = new Companion();

    MutableState<State> getState();

    final class Companion {
        private Companion() {
        }
    }

    abstract class State {
        private State() {
        }

        /** Every requirement is met. */
        public static final class Met extends State {
            public static final Met INSTANCE = new Met();

            private Met() {
            }

            @Override
            public String toString() {
                return "Met";
            }
        }

        /** These requirements are not met, in Permission order. */
        public static final class Unmet extends State {
            private final List<Permission> permissions;

            public Unmet(List<? extends Permission> permissions) {
                this.permissions = (List<Permission>) permissions;
            }

            public List<Permission> getPermissions() {
                return permissions;
            }

            @Override
            public boolean equals(Object other) {
                return other instanceof Unmet && ((Unmet) other).permissions.equals(permissions);
            }

            @Override
            public int hashCode() {
                return permissions.hashCode();
            }

            @Override
            public String toString() {
                return "Unmet" + permissions;
            }
        }
    }
}
