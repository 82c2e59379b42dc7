/*
 * Maps the PayPal, Venmo and Alipay provider singletons to their PaymentType values through
 * equality checks. Any other provider, such as Wallet, or null throws
 * NoWhenBranchMatchedException.
 */
package payment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import app.auth.model.PaymentType;

public final class ProviderMapper {

   public static final PaymentType toProviderType(PaymentProvider provider) {
      PaymentType type;
      if (Intrinsics.areEqual(provider, PaymentProvider.PayPal.INSTANCE)) {
         type = PaymentType.PAYPAL;
      } else if (Intrinsics.areEqual(provider, PaymentProvider.Venmo.INSTANCE)) {
         type = PaymentType.VENMO;
      } else {
         if (!Intrinsics.areEqual(provider, PaymentProvider.Alipay.INSTANCE)) {
            throw new NoWhenBranchMatchedException();
         }

         type = PaymentType.ALIPAY;
      }

      return type;
   }
}
