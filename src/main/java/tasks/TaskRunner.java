/*
 * Declares a runner for work with success and error callbacks. The run method takes a
 * value-producing function and a success callback that takes a value, while execute and
 * executeForeground take Unit actions. Factory builds a DefaultTaskRunner, and DefaultArgs fills
 * in shared no-op callbacks from this package wherever a caller's mask marks onSuccess or onError
 * as omitted.
 */
package tasks;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface TaskRunner {

	Factory factory = Factory.instance;

	<T> void run(Function0<? extends T> execute, Function1<? super T, Unit> onSuccess, Function1<? super Throwable, Unit> onError);

	void execute(Function0<Unit> action, Function0<Unit> onSuccess, Function1<? super Throwable, Unit> onError);

	void executeForeground(Function0<Unit> action, Function0<Unit> onSuccess, Function1<? super Throwable, Unit> onError);

	final class Factory {
		public static final TaskRunner.Factory instance = new TaskRunner.Factory();

		private Factory() {
		}

		public final TaskRunner create() {
			return new DefaultTaskRunner(null, null, 3, null);
		}
	}

	final class DefaultArgs {

		public static void execute(TaskRunner taskRunner, Function0 action, Function0 onSuccess, Function1 onError, int mask, Object superMarker) {

			// A non-null superMarker marks a super call, which this form does not support, so it
			// throws before any callback is chosen.
			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
			} else {
				// Bit 2 stands for onSuccess and bit 4 for onError, so mask 6 replaces both and
				// mask 2 replaces only onSuccess. No bit is checked for the action, so it is
				// always passed on as given.
				if ((mask & 2) != 0) {
					onSuccess = (Function0) NoOpAction.instance;
				}

				if ((mask & 4) != 0) {
					onError = (Function1) IgnoreError.instance;
				}

				taskRunner.execute(action, onSuccess, onError);
			}
		}

		public static void run(TaskRunner taskRunner, Function0 action, Function1 onSuccess, Function1 onError, int mask, Object superMarker) {

			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: execute");
			} else {
				// The run method uses IgnoreResult for success because its success callback takes
				// a value, and IgnoreFailure for errors.
				if ((mask & 2) != 0) {
					onSuccess = (Function1) IgnoreResult.instance;
				}

				if ((mask & 4) != 0) {
					onError = (Function1) IgnoreFailure.instance;
				}

				taskRunner.run(action, onSuccess, onError);
			}
		}

		public static void executeForeground(TaskRunner taskRunner, Function0 action, Function0 onSuccess, Function1 onError, int mask, Object superMarker) {

			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: executeForeground");
			} else {
				// The foreground variant swaps in its own no-op pair, NoOpForegroundAction and
				// IgnoreForegroundError.
				if ((mask & 2) != 0) {
					onSuccess = (Function0) NoOpForegroundAction.instance;
				}

				if ((mask & 4) != 0) {
					onError = (Function1) IgnoreForegroundError.instance;
				}

				taskRunner.executeForeground(action, onSuccess, onError);
			}

		}
	}
}
