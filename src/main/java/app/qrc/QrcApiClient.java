/*
 * Implements PaymentApi for one provider by building OkHttp requests and enqueuing them, with each
 * response mapped through PaymentResponseMapper by the matching Callback class. Most requests go
 * to paths under baseUrl; fetchOffer and fetchLimits use a URL passed in by the caller, and
 * refunds use a fixed path resolved through QrcHosts. The type string is used only in the
 * onboarding body. All three fields are final and set once in the constructor.
 */
package app.qrc;

import com.zalsavel.android.core.data.result.Result;

import kotlin.Unit;

import okhttp3.Request;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.util.Currency;

import org.json.JSONObject;

import payment.Coordinates;
import payment.Order;
import payment.OrderJson;

import net.ixrino.TransactionType;

import kotlin.jvm.functions.Function1;

/**
 * QRC service client for one payment provider. Every call is sent through the given OkHttp client
 * and its response is handed to the callback as a {@link Result}.
 *
 * <p>Method → endpoint mapping:
 *
 * <pre>
 * createCharge()    POST    {baseUrl}/onboarding/onboard/self
 * fetchOffer()      GET     {url}
 * createPurchase()  POST    {baseUrl}/payment
 * fetchProfile()    DELETE  {baseUrl}/payment/{id}
 * fetchSession()    GET     {baseUrl}/payment?sdkPaymentReference={id}
 * fetchBalance()    POST    https://qrc_service/payments/{id}/refund
 * fetchLimits()     POST    {url}
 * </pre>
 */
public final class QrcApiClient implements PaymentApi {

  /**
   * Paths are appended by plain concatenation, for example baseUrl + "/payment".
   */
  private final String baseUrl;
  private final String type;
  /**
   * This client carries any cookie jar and interceptors set up by the factory, and every request
   * is enqueued on it.
   */
  private final OkHttpClient client;

  public QrcApiClient(final String baseUrl, final String type, final OkHttpClient client) {
    this.baseUrl = baseUrl;
    this.type = type;
    this.client = client;
  }

  // ── Payment lookup ────────────────────────────────────────────────────────
  // GET /payment?sdkPaymentReference={id}

  @Override
  public void fetchSession(
      final String id,
      final Function1<? super Result<? extends SessionResult, ? extends Throwable>, Unit>
          callback) {
    // HttpUrl.get throws IllegalArgumentException if baseUrl + "/payment" is not a valid http or
    // https URL. addQueryParameter percent-encodes id, so reserved characters in it stay inside
    // the query value.
    final Request request =
        new Request.Builder()
            .method("GET", null)
            .url(
                HttpUrl.Companion.get(baseUrl + "/payment")
                    .newBuilder()
                    .addQueryParameter("sdkPaymentReference", id)
                    .build())
            .build();
    // enqueue returns immediately, and the callback runs later on an OkHttp dispatcher thread.
    client.newCall(request).enqueue(new FetchPaymentCallback(callback));
  }

  // ── Onboarding ────────────────────────────────────────────────────────────
  // POST /onboarding/onboard/self

  @Override
  public void createCharge(
      final Coordinates coordinates,
      final Function1<? super Result<? extends Outcome, ? extends Throwable>, Unit> callback) {
    try {
      final JSONObject body = new JSONObject();
      // putOpt skips an entry whose value is null, so a null coordinates JSON or type leaves that
      // key out of the body.
      body.putOpt("coordinates", OrderJson.coordinatesToJson(coordinates));
      body.putOpt("type", type);

      final Request request =
          new Request.Builder()
              .method("POST", PaymentResponseMapper.toJsonBody(body))
              .url(baseUrl + "/onboarding/onboard/self")
              .build();

      client.newCall(request).enqueue(new OnboardCallback(callback));
    } catch (Throwable e) {
      // Any exception from building or enqueuing the request is rethrown as is, without wrapping.
      throw sneakyThrow(e);
    }
  }

  // ── Payment status ────────────────────────────────────────────────────────
  // GET {url}

  @Override
  public void fetchOffer(
      final String paymentId,
      final Function1<? super Result<? extends SessionState, ? extends Throwable>, Unit> callback) {
    // paymentId is used as the complete URL, not as a path under baseUrl. url(String) throws
    // IllegalArgumentException if it is not an http or https URL.
    final Request request = new Request.Builder().method("GET", null).url(paymentId).build();
    client.newCall(request).enqueue(new GetPaymentCallback(callback));
  }

  // ── Payment creation ──────────────────────────────────────────────────────
  // POST /payment

  @Override
  public void createPurchase(
      final Order order,
      final Coordinates coordinates,
      final Currency currency,
      final Function1<? super Result<? extends PurchaseResult, ? extends Throwable>, Unit>
          callback) {
    // OrderJson builds the whole body from the order, coordinates and currency; the type field is
    // not added here.
    final JSONObject body = OrderJson.orderToJson(order, coordinates, currency);
    final Request request =
        new Request.Builder()
            .method("POST", PaymentResponseMapper.toJsonBody(body))
            .url(baseUrl + "/payment")
            .build();

    client.newCall(request).enqueue(new CreatePaymentCallback(callback));
  }

  // ── Payment cancellation ──────────────────────────────────────────────────
  // DELETE /payment/{id}

  @Override
  public void fetchProfile(
      final String paymentId,
      final Function1<? super Result<? extends Verdict, ? extends Throwable>, Unit> callback) {
    // Sends a DELETE with no body. paymentId is appended to the path as given, so a value
    // containing '/' adds extra path segments.
    final Request request = new Request.Builder().method("DELETE", null).url(baseUrl + "/payment/" + paymentId).build();
    // The response is mapped to a Verdict by its status code alone.
    client.newCall(request).enqueue(new CancelCallback(callback));
  }

  // ── Refund ────────────────────────────────────────────────────────────────
  // POST https://qrc_service/payments/{transactionId}/refund

  @Override
  public void fetchBalance(
      final String transactionId,
      final long amount,
      final Function1<? super Result<? extends BalanceResult, ? extends Throwable>, Unit>
          callback) {
    try {
      final JSONObject body = new JSONObject();
      // amount is written as a JSON integer, exactly as passed in by the caller.
      body.put("amount", amount);

      // The URL depends on neither baseUrl nor type. tag stores TransactionType.Refund on the
      // request, where interceptors can read it with request.tag(TransactionType.class).
      final Request request =
          new Request.Builder()
              .method("POST", PaymentResponseMapper.toJsonBody(body))
              .tag(TransactionType.class, TransactionType.Refund)
              .url(
                  HttpUrl.Companion.get(
                      QrcHosts.resolve("https://qrc_service/payments/" + transactionId + "/refund")))
              .build();

      client.newCall(request).enqueue(new RefundCallback(callback));
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // ── Empty POST ────────────────────────────────────────────────────────────
  // POST {url} with an empty JSON body

  @Override
  public void fetchLimits(
      final String wssUrl,
      final Function1<? super Result<? extends RefundResult, ? extends Throwable>, Unit> callback) {
    // Posts the body {} to wssUrl, which is used as the full URL.
    final Request request =
        new Request.Builder()
            .method("POST", PaymentResponseMapper.toJsonBody(new JSONObject()))
            .url(wssUrl)
            .build();
    // A 200 with a Transaction body yields Accepted; other statuses map to Confirmed, Unknown,
    // Pending or Rejected, and the RefundResult is not converted to a SessionResult.
    client.newCall(request).enqueue(new SessionCallback(callback));
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown)
      throws T {
    // Erasure makes this cast unchecked, so the caught throwable is rethrown unchanged, and the
    // method never returns normally.
    throw (T) thrown;
  }
}
