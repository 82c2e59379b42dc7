/*
 * Contract for reporting app status: getState exposes an observable AppStateKind, and getTracker
 * returns Credentials. AppStateKind has three singleton kinds, Active, Error and Idle, each
 * compared by identity.
 */
package app.diagnostics;

import app.state2.ObservableState;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface AppState {

    public static abstract class AppStateKind {
        private AppStateKind() {
        }

        /**
         * This public overload takes a DefaultConstructorMarker so the nested kinds can reach the
         * private constructor; they pass null, and the marker is ignored.
         */
        public AppStateKind(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class ActiveState extends AppStateKind {
            public static final ActiveState INSTANCE = new ActiveState();

            private ActiveState() {
                super(null);
            }
        }

        public static final class ErrorState extends AppStateKind {
            public static final ErrorState INSTANCE = new ErrorState();

            private ErrorState() {
                super(null);
            }
        }

        public static final class IdleState extends AppStateKind {
            public static final IdleState INSTANCE = new IdleState();

            private IdleState() {
                super(null);
            }
        }
    }

    Credentials getTracker();

    ObservableState<AppStateKind> getState();
}
