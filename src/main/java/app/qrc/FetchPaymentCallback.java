/*
 * Handles a payment lookup response in two stages before invoking the callback:
 * PaymentResponseMapper.toSessionResult first turns the HTTP response into a RefundResult, then
 * toPaymentInfoResult folds that into a SessionResult. Transport errors skip both stages and
 * arrive as a Failure.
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

public final class FetchPaymentCallback implements Callback {

  public final Function1<? super Result<? extends SessionResult, ? extends Throwable>, Unit>
      callback;

  public FetchPaymentCallback(
      final Function1<? super Result<? extends SessionResult, ? extends Throwable>, Unit>
          callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // A Failure from body parsing in the first stage passes through the second stage unchanged.
    callback.invoke(
        PaymentResponseMapper.toPaymentInfoResult(PaymentResponseMapper.toSessionResult(response)));
  }
}
