/*
 * Turns OkHttp responses from the QRC service into typed Result values, and builds the PaymentApi
 * clients that issue those requests. Most parsers switch on the HTTP status code and wrap every
 * outcome, including 4xx and 5xx statuses, in a Success. The parsers produce a Failure only when a
 * 200 body fails to parse into a Transaction. The private parse methods hold the logic and are
 * reached through the public to* wrappers that the callback classes call. The factory methods pick
 * a base URL and a type string per PaymentProvider; the authenticated variant also layers cookie
 * handling and interceptors onto a copy of the caller's client.
 */
package app.qrc;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.HostCookieStore;
import app.net.JsonOptions;
import app.payment.choice.PaymentChoice;
import app.payment.choice.RefundOutcome;
import app.qrc.transaction.ScanSession;

import payment.PaymentProvider;
import payment.Transaction;
import payment.TransactionParser;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentResponseMapper {

  /**
   * Status mapping: 202 gives Text holding the location header, or Empty if that header is absent;
   * 403 gives Loading; 422 gives Idle; any other 4xx gives Done; everything else, including 200
   * and 5xx, gives Empty. For example, 409 falls to the default branch and lands in Done.
   */
  private static Result<Outcome, Throwable> parseOnboardResult(final Response response) {
    return switch (response.code()) {
      case 202 -> {
        // OkHttp's Headers.get is case-insensitive, so a "Location" header matches too.
        final String location = response.headers().get("location");
        yield new Success<>(
            location != null ? (Outcome) new Outcome.Text(location) : Outcome.Empty.INSTANCE);
      }
      case 403 -> new Success<>(Outcome.Loading.INSTANCE);
      case 422 -> new Success<>(Outcome.Idle.INSTANCE);
      default ->
          400 <= response.code() && response.code() <= 499
              ? new Success<>(Outcome.Done.INSTANCE)
              : new Success<>(Outcome.Empty.INSTANCE);
    };
  }

  /**
   * There are only four outcomes: 201 gives Approved, 403 gives Pending, 404 gives Declined, and
   * every other status, including 200 and 500, gives Idle. The body is never read.
   */
  private static Result<Verdict, Throwable> parseCancelResult(final Response response) {
    return switch (response.code()) {
      case 201 -> new Success<>(Verdict.Approved.INSTANCE);
      case 403 -> new Success<>(Verdict.Pending.INSTANCE);
      case 404 -> new Success<>(Verdict.Declined.INSTANCE);
      default -> new Success<>(Verdict.Idle.INSTANCE);
    };
  }

  private static Result<SessionState, Throwable> parseGetPaymentResult(final Response response) {
    return switch (response.code()) {
      case 204 -> new Success<>(SessionState.Idle.INSTANCE);
      case 403 -> new Success<>(SessionState.Busy.INSTANCE);
      case 404 -> new Success<>(SessionState.Error.INSTANCE);
      // The explicit cases are checked first, so 408, though in the 4xx range, yields Ready rather
      // than Closed. Any other 4xx yields Closed, and all remaining codes, such as 200 or 500,
      // yield Opening.
      case 408, 504 -> new Success<>(SessionState.Ready.INSTANCE);
      default ->
          400 <= response.code() && response.code() <= 499
              ? new Success<>(SessionState.Closed.INSTANCE)
              : new Success<>(SessionState.Opening.INSTANCE);
    };
  }

  /**
   * A 201 is accepted only when the location header and the body fields qrcSessionUuid,
   * qrcPayload, amount and rel.wssUrl are all present; the first missing one short-circuits to
   * Failed. Other statuses are mapped without reading the body, except 422.
   */
  private static Result<PurchaseResult, Throwable> parseCreatePaymentResult(
      final Response response) {
    try {
      if (response.code() == 201) {
        final String location = response.headers().get("location");
        if (location == null) {
          return new Success<>(PurchaseResult.Failed.INSTANCE);
        }
        final ResponseBody body = response.body();
        // body.string() consumes the body, and new JSONObject throws on text that is not a JSON
        // object; both exceptions reach the catch below and are rethrown.
        final JSONObject json = body == null ? null : new JSONObject(body.string());
        if (json == null) {
          return new Success<>(PurchaseResult.Failed.INSTANCE);
        }
        final String qrcSessionUuid = JsonOptions.optStringOrNull(json, "qrcSessionUuid");
        if (qrcSessionUuid == null) {
          return new Success<>(PurchaseResult.Failed.INSTANCE);
        }
        final String qrcPayload = JsonOptions.optStringOrNull(json, "qrcPayload");
        if (qrcPayload == null) {
          return new Success<>(PurchaseResult.Failed.INSTANCE);
        }
        final Long amount = JsonOptions.optLongOrNull(json, "amount");
        if (amount == null) {
          return new Success<>(PurchaseResult.Failed.INSTANCE);
        }
        // getJSONObject throws a JSONException when "rel" is absent or is not an object. That
        // exception is rethrown below, instead of giving Failed as the other missing fields do.
        final String wssUrl = JsonOptions.optStringOrNull(json.getJSONObject("rel"), "wssUrl");
        if (wssUrl == null) {
          return new Success<>(PurchaseResult.Failed.INSTANCE);
        }
        final ScanSession info =
            new ScanSession(qrcSessionUuid, qrcPayload, amount, location, wssUrl);
        return new Success<>(new PurchaseResult.Success2(info));
      }
      return switch (response.code()) {
        case 403 -> new Success<>(PurchaseResult.Cancelled.INSTANCE);
        case 404 -> new Success<>(PurchaseResult.Timeout.INSTANCE);
        case 409 -> new Success<>(PurchaseResult.Idle.INSTANCE);
        case 422 -> {
          // The body is read only for a 422. If the violations include the developerMessage
          // "BLANK_PRODUCT_NAME", the result is Refunded; any other 422, including one with an
          // unreadable body, gives Declined.
          final List<String> codes = PaymentResponseMapper.parseViolationMessages(response);
          yield new Success<>(
              codes.contains("BLANK_PRODUCT_NAME")
                  ? PurchaseResult.Refunded.INSTANCE
                  : PurchaseResult.Declined.INSTANCE);
        }
        // This branch covers statuses not listed above: 400, 401 or 418 give Expired, while 200,
        // 202 or any 5xx give Failed.
        default ->
            400 <= response.code() && response.code() <= 499
                ? new Success<>(PurchaseResult.Expired.INSTANCE)
                : new Success<>(PurchaseResult.Failed.INSTANCE);
      };
    } catch (Throwable e) {
      // sneakyThrow rethrows the original exception object unchanged, so callers see the
      // JSONException or IOException itself rather than a wrapper.
      throw sneakyThrow(e);
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static Result<RefundResult, Throwable> parseSessionResult(final Response response) {
    final ResponseBody body = response.body();
    // The raw type lets one variable hold both parseBody's Result<Transaction> and a
    // Result<RefundResult>. The unchecked return relies on every Success path having been
    // rewrapped before it is reached.
    Result result;
    if (response.code() == 200 && body != null) {
      result = parseBody(body);
      if (result instanceof Success) {
        final Transaction value = (Transaction) ((Success) result).getValue();
        result = new Success<>(new RefundResult.Accepted(value));
      } else if (!(result instanceof Failure)) {
        // Result is treated as having only Success and Failure subtypes; any other subtype stops
        // here.
        throw new NoWhenBranchMatchedException();
      }
    } else {
      result =
          switch (response.code()) {
            case 403 -> new Success<>(RefundResult.Confirmed.INSTANCE);
            case 404 -> new Success<>(RefundResult.Unknown.INSTANCE);
            // 403 gives Confirmed and 404 gives Unknown, since those are matched first. Any other
            // 4xx, such as 400, gives Pending, and remaining codes, such as 500, give Rejected.
            default ->
                400 <= response.code() && response.code() <= 499
                    ? new Success<>(RefundResult.Pending.INSTANCE)
                    : new Success<>(RefundResult.Rejected.INSTANCE);
          };
    }
    return result;
  }

  /**
   * Copies each array slot in order via optJSONObject, which yields null for elements that are not
   * JSON objects. The list size therefore always equals array.length(), and an empty array gives
   * an empty list.
   */
  private static List<JSONObject> toJsonObjects(final JSONArray array) {
    final List<JSONObject> out = new ArrayList<>();
    final int n = array.length();
    // This guard keeps the loop, which runs its body before testing the index, from reading index
    // 0 of an empty array.
    if (n > 0) {
      int i = 0;
      while (true) {
        out.add(array.optJSONObject(i));
        i++;
        if (i >= n) {
          break;
        }
      }
    }
    return out;
  }

  // A body that parses to no transaction and throws nothing ends as an IOException failure.
  private static Result<Transaction, Throwable> parseBody(final ResponseBody body) {
    Transaction transaction;
    Throwable error;
    try {
      // body.string() reads the whole body in one pass, so the body cannot be read again
      // afterwards.
      transaction = TransactionParser.parseTransaction(new JSONObject(body.string()));
      error = null;
    } catch (Throwable e) {
      transaction = null;
      error = e;
    }
    return transaction != null
        ? new Success<>(transaction)
        : error != null ? new Failure<>(error) : new Failure<>(new IOException());
  }

  // Maps RefundResult → SessionResult.Fetched for Accepted and SessionResult.Created otherwise;
  // failures are passed on unchanged.
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static Result<SessionResult, Throwable> mapPaymentInfo(
      final Result<? extends RefundResult, ? extends Throwable> result) {
    if (result instanceof Success) {
      final RefundResult session = (RefundResult) ((Success) result).getValue();
      // Accepted is handled first, so toFailureType, which throws AssertionError for Accepted,
      // only ever receives the other variants.
      final SessionResult info =
          session instanceof RefundResult.Accepted
              ? new SessionResult.Fetched(((RefundResult.Accepted) session).getPayload())
              : new SessionResult.Created(toFailureType(session));
      return new Success<>(info);
    } else if (!(result instanceof Failure)) {
      throw new NoWhenBranchMatchedException();
    }
    // The incoming Failure object is reused through an unchecked cast; this holds because a
    // Failure carries no success value.
    return (Result<SessionResult, Throwable>) (Result) result;
  }

  /**
   * Maps each PaymentChoice variant to a RefundOutcome: Card to CardOutcome, App to CashOutcome,
   * Signature to ClientAbortOutcome, Pin to InvalidOutcome, and Manual to BackendOutcome. Any
   * other subtype throws NoWhenBranchMatchedException, and each call creates a new outcome
   * instance.
   */
  public static RefundOutcome toRefundOutcome(final PaymentChoice choice) {
    final RefundOutcome outcome;
    if (choice instanceof PaymentChoice.CardChoice) {
      outcome = new RefundOutcome.CardOutcome();
    } else if (choice instanceof PaymentChoice.AppChoice) {
      outcome = new RefundOutcome.CashOutcome();
    } else if (choice instanceof PaymentChoice.SignatureChoice) {
      outcome = new RefundOutcome.ClientAbortOutcome();
    } else if (choice instanceof PaymentChoice.PinChoice) {
      outcome = new RefundOutcome.InvalidOutcome();
    } else {
      if (!(choice instanceof PaymentChoice.ManualChoice)) {
        throw new NoWhenBranchMatchedException();
      }
      outcome = new RefundOutcome.BackendOutcome();
    }
    return outcome;
  }

  /**
   * Compares the body's "error" value against each known code in turn. For example,
   * {"error":"#AlreadyRefunded"} yields PendingOutcome. #RefundFailed and
   * #RefundNotApprovedByAcquirer both give BackendErrorOutcome, and #RefundUnknownError gives the
   * same BackendOutcome as the fallback.
   */
  private static RefundOutcome parseRefundError(final ResponseBody body) {
    // Any parse failure or missing "error" key leaves the code null.
    Object code;
    try {
      code = new JSONObject(body.string()).get("error");
    } catch (Throwable e) {
      code = null;
    }

    // areEqual is null-safe and uses equals, so a null code or a non-string "error" value, such as
    // a number, never matches and ends as BackendOutcome.
    return Intrinsics.areEqual(code, "#RefundFailed")
        ? new RefundOutcome.BackendErrorOutcome()
        : Intrinsics.areEqual(code, "#AlreadyRefunded")
            ? new RefundOutcome.PendingOutcome()
            : Intrinsics.areEqual(code, "#InvalidToken")
                ? new RefundOutcome.ClientAbortOutcome()
                : Intrinsics.areEqual(code, "#RefundAmountExceedOriginalAmount")
                    ? new RefundOutcome.ProcessingOutcome()
                    : Intrinsics.areEqual(code, "#RefundOnlyFullAmoutAllowed")
                        ? new RefundOutcome.TimeoutOutcome()
                        : Intrinsics.areEqual(code, "#RefundNotApprovedByAcquirer")
                            ? new RefundOutcome.BackendErrorOutcome()
                            : Intrinsics.areEqual(code, "#RefundUnknownError")
                                ? new RefundOutcome.BackendOutcome()
                                : Intrinsics.areEqual(code, "#RefundDateExpired")
                                    ? new RefundOutcome.UnknownOutcome()
                                    : Intrinsics.areEqual(code, "#RefundInsufficientFunds")
                                        ? new RefundOutcome.SuccessOutcome()
                                        : new RefundOutcome.BackendOutcome();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static Result<BalanceResult, Throwable> parseRefundResult(final Response response) {
    final ResponseBody body = response.body();
    Result result;
    if (response.code() == 200 && body != null) {
      result = parseBody(body);
      if (result instanceof Success) {
        final Transaction value = (Transaction) ((Success) result).getValue();
        result = new Success<>(new BalanceResult.Loaded(value));
      } else if (!(result instanceof Failure)) {
        throw new NoWhenBranchMatchedException();
      }
    } else {
      result =
          switch (response.code()) {
            // Only a 400 reads the body to decode its error code, and 404 gives InvalidOutcome. A
            // 400 without a body gives BackendOutcome, as does any status not matched, such as a
            // 200 without a body or a 500.
            case 400 ->
                body != null
                    ? new Success<>(new BalanceResult.Updated(parseRefundError(body)))
                    : new Success<>(new BalanceResult.Updated(new RefundOutcome.BackendOutcome()));
            case 404 -> new Success<>(new BalanceResult.Updated(new RefundOutcome.InvalidOutcome()));
            default ->
                new Success<>(new BalanceResult.Updated(new RefundOutcome.BackendOutcome()));
          };
    }
    return result;
  }

  /**
   * Serialises the JSON object with toString and labels the body with a UTF-8 JSON media type.
   */
  private static RequestBody toJsonRequestBody(final JSONObject jsonObject) {
    return RequestBody.Companion.create(
        jsonObject.toString(),
        MediaType.Companion.get("application/json; charset=utf-8"));
  }

  /**
   * Callers must filter out Accepted first, because it throws AssertionError here. Rejected maps
   * to ManualChoice, Unknown to PinChoice, and both Confirmed and Pending to SignatureChoice, so a
   * 403 and a generic 4xx can no longer be told apart after this step.
   */
  private static PaymentChoice toFailureType(final RefundResult refund) {
    if (refund instanceof RefundResult.Accepted) {
      throw new AssertionError();
    }
    final PaymentChoice choice;
    if (refund instanceof RefundResult.Rejected) {
      choice = new PaymentChoice.ManualChoice();
    } else if (refund instanceof RefundResult.Confirmed) {
      choice = new PaymentChoice.SignatureChoice();
    } else if (refund instanceof RefundResult.Unknown) {
      choice = new PaymentChoice.PinChoice();
    } else {
      if (!(refund instanceof RefundResult.Pending)) {
        throw new NoWhenBranchMatchedException();
      }
      choice = new PaymentChoice.SignatureChoice();
    }
    return choice;
  }

  /**
   * Returns the developerMessage strings from the body's "violations" array, in array order. A
   * missing body, text that is not a JSON object, or a missing array gives an empty list. Entries
   * for which optStringOrNull returns null are skipped.
   */
  private static List<String> parseViolationMessages(final Response response) {
    final ResponseBody body = response.body();
    JSONObject json;
    if (body == null) {
      json = null;
    } else {
      try {
        json = new JSONObject(body.string());
      } catch (Throwable e) {
        json = null;
      }
    }
    final JSONArray violations =
        json != null ? json.optJSONArray("violations") : null;
    final List<JSONObject> violationList =
        violations != null ? PaymentResponseMapper.toJsonObjects(violations) : null;

    final List<String> list;
    if (violationList == null) {
      list = null;
    } else {
      final List<String> destination = new ArrayList<>();
      for (final JSONObject violation : violationList) {
        final String devMsg = JsonOptions.optStringOrNull(violation, "developerMessage");
        if (devMsg != null) {
          destination.add(devMsg);
        }
      }
      list = destination;
    }

    return list == null ? CollectionsKt.emptyList() : list;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown)
      throws T {
    throw (T) thrown;
  }

  // ── Public wrappers ──

  public static Result<Outcome, Throwable> toOnboardResult(final Response response) {
    return parseOnboardResult(response);
  }

  public static Result<Verdict, Throwable> toCancelResult(final Response response) {
    return parseCancelResult(response);
  }

  public static Result<SessionState, Throwable> toGetPaymentResult(final Response response) {
    return parseGetPaymentResult(response);
  }

  public static Result<PurchaseResult, Throwable> toCreatePaymentResult(final Response response) {
    return parseCreatePaymentResult(response);
  }

  /**
   * SessionCallback uses this result directly, while FetchPaymentCallback passes it on to
   * toPaymentInfoResult.
   */
  public static Result<RefundResult, Throwable> toSessionResult(final Response response) {
    return parseSessionResult(response);
  }

  public static Result<SessionResult, Throwable> toPaymentInfoResult(
      final Result<? extends RefundResult, ? extends Throwable> result) {
    return mapPaymentInfo(result);
  }

  public static Result<BalanceResult, Throwable> toRefundResult(final Response response) {
    return parseRefundResult(response);
  }

  /**
   * QrcApiClient builds every POST body it sends through this method.
   */
  public static RequestBody toJsonBody(final JSONObject jsonObject) {
    return PaymentResponseMapper.toJsonRequestBody(jsonObject);
  }

  // ── Factory ──

  /**
   * Every provider uses {@link QrcApiClient}; only the base URL and the {@code type} field differ.
   */
  public static PaymentApi createApi(
      final PaymentApi.Companion companion,
      final PaymentProvider provider,
      final OkHttpClient client) {
    // Each known provider has its own service path, which is passed through QrcHosts.resolve to
    // obtain the base URL.
    final String baseUrl;
    if (Intrinsics.areEqual(provider, PaymentProvider.PayPal.INSTANCE)) {
      baseUrl = QrcHosts.resolve("https://qrc_service/paypal");
    } else if (Intrinsics.areEqual(provider, PaymentProvider.Venmo.INSTANCE)) {
      baseUrl = QrcHosts.resolve("https://qrc_service/venmo");
    } else {
      // Any provider other than the three listed throws NoWhenBranchMatchedException before a
      // client is built.
      if (!Intrinsics.areEqual(provider, PaymentProvider.Alipay.INSTANCE)) {
        throw new NoWhenBranchMatchedException();
      }
      baseUrl = QrcHosts.resolve("https://qrc_service/alipay");
    }

    // This follows the same branch order as above. For Venmo, the base URL comes from the venmo
    // path and the type is "VENMO", which QrcApiClient sends in onboarding bodies.
    final String type;
    if (Intrinsics.areEqual(provider, PaymentProvider.PayPal.INSTANCE)) {
      type = "PAYPAL";
    } else if (Intrinsics.areEqual(provider, PaymentProvider.Venmo.INSTANCE)) {
      type = "VENMO";
    } else {
      if (!Intrinsics.areEqual(provider, PaymentProvider.Alipay.INSTANCE)) {
        throw new NoWhenBranchMatchedException();
      }
      type = "ALIPAY";
    }

    return new QrcApiClient(baseUrl, type, client);
  }

  /**
   * Builds a client from {@code baseClient} with the QRC interceptors and a "QrcService" logger,
   * then creates the {@link PaymentApi} for the given provider.
   */
  public static PaymentApi createAuthenticatedApi(
      final PaymentApi.Companion companion,
      final PaymentProvider provider,
      final UUID connectionUuid,
      final OkHttpClient baseClient,
      final Logger logger) {
    // newBuilder copies baseClient's settings while sharing its connection pool and dispatcher.
    // Application interceptors run in the order they are added, so GattConnectionHandle sees each
    // request first and LoggingInterceptor sees it last, after the other two have acted. A new
    // HostCookieStore is created on each call, so APIs built separately do not share cookies.
    final OkHttpClient client =
        baseClient
            .newBuilder()
            .cookieJar(new HostCookieStore())
            .addInterceptor(new GattConnectionHandle(connectionUuid))
            .addInterceptor(new IdempotencyInterceptor(connectionUuid))
            .addInterceptor(new LoggingInterceptor(logger.withTag("QrcService")))
            .build();
    return createApi(PaymentApi.DEFAULT, provider, client);
  }
}
