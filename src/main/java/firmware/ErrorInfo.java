package firmware;

/**
 * Why a firmware update failed; the names are the reasons the update notification reports.
 */
public enum ErrorInfo {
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
