/*
 * Stateless flow state with one shared instance; the private constructor keeps instance the only
 * object.
 */
package app.payment.flow;

import app.payment.flow.PaymentFlowEvents.PaymentFlowState;

public final class Initial implements PaymentFlowState.InitialState {
    public static final Initial instance = new Initial();

    private Initial() {

    }

    public String toString() {
        return "Initial";
    }
}
