/*
 * Immutable QRC and refund names that RefundTracker puts into every AnalyticsEvent; the
 * constructor takes the QRC name first.
 */
package app.apm.events;

public final class RefundEventNames {
   private final String qrcName;
   private final String refundName;

   public RefundEventNames(String qrcName, String refundName) {
      this.qrcName = qrcName;
      this.refundName = refundName;
   }

   public final String getRefundName() {
      return refundName;
   }

   public final String getQrcName() {
      return qrcName;
   }
}
