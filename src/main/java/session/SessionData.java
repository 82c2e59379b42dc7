package session;

import cardreader.Session;
import update.UpdateState;

/** The session value the V1 reader driver keeps. */
public final class SessionData implements Session {
    private final UpdateState updateState;

    public SessionData(UpdateState updateState) {
        this.updateState = updateState;
    }

    @Override
    public UpdateState getUpdateState() {
        return updateState;
    }

    /** The session with its update state replaced. */
    public static Session copy(Session session, UpdateState updateState) {
        return new SessionData(updateState);
    }
}
