/*
 * Unchecked exception that the SDK accessors throw while no core has been published yet.
 */
package app.login;

public final class NotInitializedException extends RuntimeException {
   public NotInitializedException() {
      super("Example SDK must be initialized before");
   }
}
