/*
 * Immutable QRC and activation names that ActivationTracker puts into every AnalyticsEvent; the
 * constructor takes the QRC name first.
 */
package app.apm.events;

public final class QrcEventNames {
   private final String activationName;
   private final String qrcName;

   public QrcEventNames(String qrcName, String activationName) {
      this.activationName = activationName;
      this.qrcName = qrcName;
   }

   public final String getActivationName() {
      return activationName;
   }

   public final String getQrcName() {
      return qrcName;
   }
}
