/*
 * Payment-state event that also reports the reader's current prompt step.
 */
package app.mirivo;

import app.payment.PaymentState;

public interface ReaderStateEvent extends PaymentState.Event {
  SystemUiController.PromptStep getPromptStep();
}
