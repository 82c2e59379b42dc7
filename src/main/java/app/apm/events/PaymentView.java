/*
 * Screen operations that PaymentStateHandler drives during a QR payment, one per progress phase or
 * outcome. DefaultImpls holds the static helper that substitutes a null message when
 * reportWebSocketError is called with its default argument.
 */
package app.apm.events;

import app.qrc.transaction.PaymentError;

public interface PaymentView {
   public static final PaymentView.Companion Companion = PaymentView.Companion.$$INSTANCE;

   void showTimeout();

   void showPaymentCancelledByMerchant();

   void showSessionExpired();

   void showLocationFailed();

   void showBelowMinimum();

   void reportWebSocketError(String message);

   void hidePaymentInProgress();

   void showNetworkError(PaymentError error);

   void showAboveMaximum();

   void showCompleted();

   void showPaymentMethodType(String type);

   void showRetry();

   void showStatusError(PaymentError error);

   void hideProgress();

   void showProcessing();

   void showSellerDataError();

   void showPaymentCancelledByBuyer();

   void showAwaitingConfirmation();

   public static final class Companion {
      public static final PaymentView.Companion $$INSTANCE = new PaymentView.Companion();

      private Companion() {
      }
   }

   final class DefaultImpls {
      // Calls reportWebSocketError with its default message when bit 0 of the mask is set.
      public static void reportWebSocketError$default(PaymentView view, String message, int mask, Object marker) {
         if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportWebSocketError");
         }
         view.reportWebSocketError((mask & 1) != 0 ? null : message);
      }
   }
}
