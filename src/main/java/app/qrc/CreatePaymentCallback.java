/*
 * Delivers the outcome of an enqueued payment-creation request to a Kotlin callback: transport
 * IOExceptions become a Failure, and every received response is turned into a PurchaseResult by
 * PaymentResponseMapper.toCreatePaymentResult.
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

public final class CreatePaymentCallback implements Callback {

  public final Function1<? super Result<? extends PurchaseResult, ? extends Throwable>, Unit>
      callback;

  public CreatePaymentCallback(
      final Function1<? super Result<? extends PurchaseResult, ? extends Throwable>, Unit>
          callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // A JSON or IO exception raised while reading a 201 body propagates out of this method, so the
    // callback is invoked only when the mapping returns.
    callback.invoke(PaymentResponseMapper.toCreatePaymentResult(response));
  }
}
