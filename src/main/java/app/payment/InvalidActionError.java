/*
 * Unchecked error whose message names the rejected action and the simple class name of the current
 * state.
 */
package app.payment;

public final class InvalidActionError extends AssertionError {
    public InvalidActionError(PaymentSession.State state, PaymentSession.Event action) {
        super("Invalid action " + action + " in state " + state.getClass().getSimpleName());
    }
}
