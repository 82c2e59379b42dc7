/*
 * Adapts a ConfigResponse<String> to PaymentService.Result2 by forwarding the code and success
 * flag, and by returning the receipt as both body and receipt. complete invalidates the held
 * Session when there is one.
 */
package app.network;

import app.http.ConfigResponse;

import net.ixrino.PaymentService;
import net.ixrino.Session;

public final class CachedResultAdapter implements PaymentService.Result2 {
   private final Session cache;
   private final ConfigResponse<String> result;

   public CachedResultAdapter(Session cache, ConfigResponse<String> result) {
      this.cache = cache;
      this.result = result;
   }

   @Override
   public int getCode() {
      return this.result.getCode();
   }

   @Override
   public void complete() {
      Session session = this.cache;
      // The session may be null; complete then does nothing.
      if (session != null) {
         session.invalidate();
      }

   }

   @Override
   public String getBody() {
      // The body is the receipt string, the same value that getReceipt returns.
      return this.result.getReceipt();
   }

   @Override
   public String getReceipt() {
      return this.result.getReceipt();
   }

   @Override
   public boolean isSuccessful() {
      return this.result.isSuccessful();
   }
}
