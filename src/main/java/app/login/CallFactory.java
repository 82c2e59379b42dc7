/*
 * Builds one API client per call: each invocation derives a fresh OkHttp client from the shared
 * base client, puts a transaction-type interceptor first, and appends a header-list converter and
 * a new cookie store for that call. It then bridges the result to HttpClient and wraps it with the
 * session in an ApiClient. SdkFacade hands an instance to the connectivity monitor factory, which
 * reaches it through the untyped Function3 invoke.
 */
package app.login;

import app.http.HttpClient;

import app.cytevan.BridgeKt;

import app.interceptors.ListBodyConverter;
import app.interceptors.TransactionTypeInterceptor;

import app.net.HostCookieStore;

import app.network.ApiClient;

import okhttp3.OkHttpClient;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function3;

import net.ixrino.PaymentService;
import net.ixrino.Session;
import net.ixrino.TransactionType;

public final class CallFactory implements Function3 {
   private final OkHttpClient restClient;

   public CallFactory(OkHttpClient restClient) {
      super();
      this.restClient = restClient;
   }

   public PaymentService createCall(Session session, List<Pair<String, String>> headers, TransactionType transactionType)
   {
      // newBuilder keeps the base client's authenticator and interceptors, so index 0 places the
      // transaction type ahead of the auth and app-info interceptors that SdkFacade added.
      OkHttpClient.Builder builder = this.restClient.newBuilder();
      // The transaction type interceptor has to run before all others.
      builder.interceptors().add(0, new TransactionTypeInterceptor(transactionType));
      HttpClient httpClient = BridgeKt.asKtorClient(builder.addInterceptor(new ListBodyConverter(headers)).cookieJar(new HostCookieStore()).build());
      return new ApiClient(session, httpClient);
   }

   @Override
   public Object invoke(Object session, Object headers, Object transactionType) {
      // Casts each argument to its declared type; a wrong type throws ClassCastException, and the
      // List cast does not check element types.
      return this.createCall((Session)session, (List)headers, (TransactionType)transactionType);
   }
}
