/*
 * Lists four attempt states: none, first attempt, retry and last attempt.
 */
package emv.apdu;

public enum Attempt
{
    None,
    FirstAttempt,
    Retry,
    LastAttempt
}
