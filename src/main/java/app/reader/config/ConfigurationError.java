/*
 * Failure reasons for reader configuration; the reporter puts a constant's name into the Failed
 * analytics payload.
 */
package app.reader.config;

public enum ConfigurationError {
    EmptySoftwareUpdateCommand,
    EmptyResetDeviceCommand,
    EmptyResponse,
    BackendError,
    EmptyContext,
    EmptyPayload,
    UnsupportedConversation,
    NetworkError,
    AuthRequired,
    InvalidConfiguration
}
