package update;

/**
 * Why a reader's firmware update could not go on: no network, no signed-in user, or a backend
 * answer that cannot be used.
 */
public enum UpdateReaderError implements errors.ErrorInfo {
    AuthRequired,
    BackendError,
    EmptyCommands,
    EmptyContext,
    EmptyDescriptor,
    EmptyPayload,
    EmptyResponse,
    NetworkError,
    UnsupportedConversation
}
