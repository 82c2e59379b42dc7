/*
 * Exposes the storage translator and event sink of the running SDK. The Companion accessor returns
 * the core published in SdkHolder, which implements this interface, or throws
 * NotInitializedException before initialization.
 */
package app.login;

import app.cardreader.Translator;

import payment.tracking.Tracker;

public interface SdkContext {
   SdkContext.SdkContextAccessor Companion = SdkContext.SdkContextAccessor.INSTANCE;

   Translator getStorage();

   Tracker getEventSink();

   public static final class SdkContextAccessor {
      public static final SdkContext.SdkContextAccessor INSTANCE = new SdkContext.SdkContextAccessor();

      private SdkContextAccessor() {
      }

      public final SdkContext getSdk() {
         SdkCore core = SdkHolder.getCore();
         if (core != null) {
            return core;
         } else {
            throw new NotInitializedException();
         }
      }
   }
}
