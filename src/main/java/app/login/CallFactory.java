package app.login;

import app.http.HttpClient;

import app.httpclient.HttpClients;

import app.interceptors.ListBodyConverter;
import app.interceptors.TransactionTypeInterceptor;

import app.mapping.ResponseMapper;

import app.network.ApiClient;

import okhttp3.OkHttpClient;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function3;

import net.ixrino.Call;
import net.ixrino.Session;
import net.ixrino.TransactionType;

/**
 * Handed to ConnectivityMonitor as a three-argument function. Each call wraps a new client derived
 * from restClient, so the transaction type and headers belong to that one call only.
 */
public final class CallFactory implements Function3 {
   private final OkHttpClient restClient;

   public CallFactory(OkHttpClient restClient) {
      super();
      this.restClient = restClient;
   }

   public Call createCall(Session session, List<Pair<String, String>> headers, TransactionType transactionType)
   {
      OkHttpClient.Builder builder = this.restClient.x();
      // The transaction type interceptor has to run before all others.
      builder.K().add(0, new TransactionTypeInterceptor(transactionType));
      HttpClient httpClient = HttpClients.wrap(builder.a(new ListBodyConverter(headers)).e(new ResponseMapper()).c());
      return new ApiClient(session, httpClient);
   }

   @Override
   public Object invoke(Object session, Object headers, Object transactionType) {
      // Casts to the typed overload; an argument of another type throws ClassCastException.
      return this.createCall((Session)session, (List)headers, (TransactionType)transactionType);
   }
}
