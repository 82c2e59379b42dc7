/*
 * Completes an onboarding request for a Kotlin callback: transport IOExceptions become a Failure,
 * and every HTTP response is converted to an Outcome by PaymentResponseMapper.toOnboardResult.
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

public final class OnboardCallback implements Callback {

  public final Function1<? super Result<? extends Outcome, ? extends Throwable>, Unit> callback;

  public OnboardCallback(
      final Function1<? super Result<? extends Outcome, ? extends Throwable>, Unit> callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(final Call call, final IOException e) {
    callback.invoke(new Failure<>(e));
  }

  @Override
  public void onResponse(final Call call, final Response response) {
    // Only a 202 response consults a header (location); every other status is mapped from the code
    // alone.
    callback.invoke(PaymentResponseMapper.toOnboardResult(response));
  }
}
