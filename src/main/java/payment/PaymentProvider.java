/*
 * Provider singletons, each a nested subclass whose only state is the display name that toString
 * returns. Subclasses reach the private constructor through the public one, which ignores its
 * marker argument. Callers tell providers apart by comparing against the INSTANCE fields.
 */
package payment;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PaymentProvider {


   private final String name;

   private PaymentProvider(String name) {
      this.name = name;
   }

   public PaymentProvider(String name, DefaultConstructorMarker marker) {
      this(name);
   }

   @Override
   public String toString() {
      return this.name;
   }

   public static final class Alipay extends PaymentProvider {
      public static final Alipay INSTANCE;

      private Alipay() {
         super("Alipay", (DefaultConstructorMarker)null);
      }

      static {
         INSTANCE = new Alipay();
      }
   }

   public static final class Venmo extends PaymentProvider {
      public static final Venmo INSTANCE;

      private Venmo() {
         super("Venmo", (DefaultConstructorMarker)null);
      }

      static {
         INSTANCE = new Venmo();
      }
   }

   public static final class PayPal extends PaymentProvider {
      public static final PayPal INSTANCE;

      private PayPal() {
         super("PayPal", (DefaultConstructorMarker)null);
      }

      static {
         INSTANCE = new PayPal();
      }
   }

   /**
    * Unlike the other three, this one is built in the field initializer, and ProviderMapper has no
    * branch for it.
    */
   public static final class Wallet extends PaymentProvider {
      public static final Wallet INSTANCE = new Wallet();

      private Wallet() {
         super("Wallet", (DefaultConstructorMarker)null);
      }
   }
}
