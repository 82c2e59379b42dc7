/*
 * Volatile static slot for the published SdkCore, null until initialize finishes.
 */
package app.login;

public final class SdkHolder {
   private static volatile SdkCore core;

   public static final SdkCore getCore() {
      return core;
   }

   public static final void setCore(SdkCore core) {
      SdkHolder.core = core;
   }
}
