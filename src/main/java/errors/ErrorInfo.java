package errors;

/**
 * An error the card event reporter names in its events: a reader update failure
 * (update.UpdateReaderError implements it).
 */
public interface ErrorInfo {
}
