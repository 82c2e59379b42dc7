/*
 * Adapts the refund POST's OkHttp callback to a Kotlin function: transport IOExceptions are
 * delivered as a Failure, and each response is mapped to a BalanceResult by
 * PaymentResponseMapper.toRefundResult.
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

public final class RefundCallback implements Callback {

  public final Function1<? super Result<? extends BalanceResult, ? extends Throwable>, Unit>
      callback;

  public RefundCallback(
      final Function1<? super Result<? extends BalanceResult, ? extends Throwable>, Unit>
          callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // Backend refund errors arrive as a Success holding Updated; only the transport, or body
    // parsing of a 200 response, can yield a Failure.
    callback.invoke(PaymentResponseMapper.toRefundResult(response));
  }
}
