package app.observables;

import java.util.Map;
import java.util.WeakHashMap;

import com.zalsavel.android.core.data.result.ResultKt;

import app.auth.model.UserConfig;
import app.core.AuthClient;
import app.core.AuthEvent;
import app.state2.MutableState;
import app.state2.ObservableState;
import kotlin.Unit;

/**
 * The sign-in client's user configuration and login status as observable states. Each client gets
 * one pair of states, fed by its listeners, so every reader of a client shares them.
 */
public final class Observables {
    private static final Map<AuthClient, States> states = new WeakHashMap<>();

    private Observables() {
    }

    /** The signed-in user's configuration; null while nobody is signed in. */
    public static ObservableState<UserConfig> observableFor(AuthClient client) {
        return statesOf(client).userConfig;
    }

    /** The login status. */
    public static ObservableState<AuthEvent> statusOf(AuthClient client) {
        return statesOf(client).status;
    }

    private static synchronized States statesOf(AuthClient client) {
        States found = states.get(client);
        if (found == null) {
            found = new States(client);
            states.put(client, found);
        }
        return found;
    }

    private static final class States {
        final MutableState<UserConfig> userConfig;
        final MutableState<AuthEvent> status;

        States(AuthClient client) {
            this.userConfig = MutableState.Companion.INSTANCE.create(ResultKt.getOrNull(client.getCurrentUser()), null);
            this.status = MutableState.Companion.INSTANCE.create(client.isLoggedIn() ? AuthEvent.LOGGED_IN : AuthEvent.LOGGED_OUT, null);
            client.setUserConfigListener(config -> {
                this.userConfig.update(old -> config);
                return Unit.INSTANCE;
            });
            client.setEventListener(event -> {
                this.status.update(old -> event);
                return Unit.INSTANCE;
            });
        }
    }
}
