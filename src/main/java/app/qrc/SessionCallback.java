/*
 * Passes the response of the empty-body POST to a Kotlin callback as a RefundResult mapped by
 * PaymentResponseMapper.toSessionResult, with transport IOExceptions delivered as a Failure.
 */
package app.qrc;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public final class SessionCallback implements Callback {

  public final Function1<? super Result<? extends RefundResult, ? extends Throwable>, Unit>
      callback;

  public SessionCallback(
      final Function1<? super Result<? extends RefundResult, ? extends Throwable>, Unit>
          callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // Unlike FetchPaymentCallback, this hands the RefundResult over as is, with no conversion to a
    // SessionResult.
    callback.invoke(PaymentResponseMapper.toSessionResult(response));
  }
}
