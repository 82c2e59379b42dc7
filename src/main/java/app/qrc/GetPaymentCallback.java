/*
 * Forwards the result of a status-polling GET to a Kotlin callback. Transport IOExceptions are
 * wrapped in a Failure, and each HTTP response is mapped to a SessionState by
 * PaymentResponseMapper.toGetPaymentResult.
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

public final class GetPaymentCallback implements Callback {

  public final Function1<? super Result<? extends SessionState, ? extends Throwable>, Unit>
      callback;

  public GetPaymentCallback(
      final Function1<? super Result<? extends SessionState, ? extends Throwable>, Unit> callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // The mapping reads only the status code and never the body; for example, a 504 yields Ready.
    callback.invoke(PaymentResponseMapper.toGetPaymentResult(response));
  }
}
