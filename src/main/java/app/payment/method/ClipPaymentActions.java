/*
 * Implements PaymentActions for the CLIP method, keeping the Activity it is built with; cancel
 * goes through openReaders rather than a separate step.
 */
package app.payment.method;

import android.app.Activity;

public class ClipPaymentActions implements PaymentActions {
    private Activity activity;

    ClipPaymentActions(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void startSession() {

    }

    @Override
    public void charge(Double amount, String reference) {

    }

    @Override
    public void openReaders() {

    }

    @Override
    public void cancel() {
        this.openReaders();
    }
}
