/*
 * Picks the PaymentActions implementation for a method name: "CLIP" and "ZETTLE" match exactly and
 * case-sensitively, any other name yields null, and a null name throws NullPointerException.
 */
package app.payment.method;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

public class PaymentActionsFactory {

    public static PaymentActions create(String paymentMethod, Activity activity, ActivityResultLauncher<Intent> launcher)
    {
        if(paymentMethod.equals("CLIP"))
        {
            return new ClipPaymentActions(activity);
        }

        if(paymentMethod.equals("ZETTLE"))
        {
            return new ZettlePaymentActions(activity, launcher);
        }

        return null;
    }

}
