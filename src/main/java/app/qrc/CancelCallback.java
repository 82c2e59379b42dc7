/*
 * Bridges an enqueued cancellation request to a Kotlin callback: a transport IOException becomes a
 * Failure, while any HTTP response, whatever its status, is mapped into a Verdict by
 * PaymentResponseMapper.toCancelResult.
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

public final class CancelCallback implements Callback {

  public final Function1<? super Result<? extends Verdict, ? extends Throwable>, Unit> callback;

  public CancelCallback(
      final Function1<? super Result<? extends Verdict, ? extends Throwable>, Unit> callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // Status codes never produce a Failure here; for example, a 404 arrives as a Success holding
    // Declined.
    callback.invoke(PaymentResponseMapper.toCancelResult(response));
  }
}
