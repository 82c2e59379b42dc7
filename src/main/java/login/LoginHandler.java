/*
 * Declares login operations that report AuthData or a failure through a Result callback, along
 * with an availability flag and a session check for each TransactionType. LoginDefaults supplies
 * the callback argument that login callers omitted through default arguments.
 */
package login;

import android.app.Activity;

import com.zalsavel.android.core.data.result.Result;

import kotlin.Unit;

import net.ixrino.TransactionType;

import kotlin.jvm.functions.Function1;

import app.auth.model.AuthData;

public interface LoginHandler {
	boolean isAvailable();

	void login(Activity activity, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback);

	void loginWithProvider(Activity activity, TransactionType transactionType, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback);

	void checkSession(TransactionType transactionType, Function1<? super Boolean, Unit> callback);

	final class LoginDefaults {
		public static void login(LoginHandler handler, Activity activity, Function1 function1, int mask, Object superMarker) {
			// A non-null superMarker marks a super call, which is rejected before any argument is
			// filled in.
			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: login");
			} else {
				// Bit 2 of the mask marks the callback as omitted, so null is passed on in its
				// place.
				if ((mask & 2) != 0) {
					function1 = (Function1) null;
				}

				handler.login(activity, function1);

			}
		}
	}
}
