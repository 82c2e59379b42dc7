package update;

/** Where a reader's firmware update stands. */
public interface UpdateState {
}
