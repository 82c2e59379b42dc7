/*
 * Immutable holder for a primary and a secondary name, set once in the constructor and returned
 * unchanged by the two getters.
 */
package app.apm.events;

public final class PaymentEventNames {
   private final String primaryName;
   private final String secondaryName;

   public PaymentEventNames(String primaryName, String secondaryName) {
      this.primaryName = primaryName;
      this.secondaryName = secondaryName;
   }

   public final String getSecondaryName() {
      return secondaryName;
   }

   public final String getPrimaryName() {
      return primaryName;
   }
}
