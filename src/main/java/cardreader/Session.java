package cardreader;

import update.UpdateState;

/** A V1 reader's session: where a firmware transfer stands. */
public interface Session {
    UpdateState getUpdateState();
}
