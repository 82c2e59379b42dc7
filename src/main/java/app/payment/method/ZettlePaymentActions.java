/*
 * Implements PaymentActions by handing each step to the card payment SDK. A charge becomes an
 * Intent for CardPaymentActivity, launched through the caller's result launcher, so the outcome
 * arrives wherever that launcher was registered. Readers open as a plain activity, and session
 * start and cancel go to the shared SDK client.
 */
package app.payment.method;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import app.common.AppUtils;

import app.login.SdkFacade;

import app.payment.PaymentExtras;

import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.readers.CardReadersActivity;

public class ZettlePaymentActions implements PaymentActions{
    private Activity activity;
    private ActivityResultLauncher<Intent> resultLauncher;

    ZettlePaymentActions(Activity activity, ActivityResultLauncher<Intent> resultLauncher){
        this.activity = activity;
        this.resultLauncher = resultLauncher;
    }

    @Override
    public void startSession() {
        SdkFacade.Companion.getHttpClient().requestPermissions(this.activity);
    }

    /**
     * The amount goes through AppUtils.roundHalfUp to 2 places, is multiplied by 100 and passed to
     * Math.round, which absorbs binary error: 0.29 * 100 is 28.999999999999996 and becomes 29.
     */
    @Override
    public void charge(Double amount, String reference) {
        // Amount in minor units
        final long paymentAmount = Math.round(AppUtils.roundHalfUp(amount ,2) * 100);

        // The caller's reference and a fixed extra-info text are packed into the PaymentExtras
        // that the Intent carries as its reference.
        PaymentExtras paymentExtras = new PaymentExtras.Builder(reference)
                .put("PAYMENT_EXTRA_INFO", "Iniciado desde Tienda Ejemplo")
                .build();

        Intent intent = new com.zalsavel.payments.android.ui.payment.CardPaymentActivity.Builder(this.activity)
                .amount(paymentAmount)
                .reference(paymentExtras)
                .feature4(false)
                .feature1(false)
                .enableLogin(true)
                .build();

        resultLauncher.launch(intent);
    }

    @Override
    public void openReaders() {
        // Started without a result, so nothing from the readers screen comes back through
        // resultLauncher.
        this.activity.startActivity(CardReadersActivity.createIntent(this.activity));
    }

    @Override
    public void cancel() {
        SdkFacade.Companion.getHttpClient().clear();
    }
}
