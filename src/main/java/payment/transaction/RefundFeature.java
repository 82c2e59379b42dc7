package payment.transaction;

import app.cardreader.Translator;
import app.core.AuthClient;
import app.diagnostics.AppInfo;
import app.diagnostics.Monitor;
import app.refund2.ReasonProvider;
import kotlin.jvm.functions.Function0;
import net.ixrino.ConnectivityMonitor;
import threads.Scheduler;

/**
 * The SDK's card-refund service, built once by SdkFacade and handed out by its refund accessor.
 */
public interface RefundFeature extends RefundManager {
    Companion Companion = new Companion();

    final class Companion {
        private Companion() {
        }

        /**
         * Each scheduled RefundRequest gets its own verification flow (Payment) that verifies the
         * user through authClient and sends the refund to the card backend.
         */
        public final RefundFeature create(AuthClient authClient, ConnectivityMonitor connectivityMonitor, AppInfo appInfo,
                                          Monitor monitor, Translator translator, Function0<? extends ReasonProvider> reasonProviders) {
            return new RefundStore(authClient, connectivityMonitor, translator,
                    request -> new Payment(request, authClient, connectivityMonitor, appInfo, monitor),
                    reasonProviders, Scheduler.INSTANCE.getBackgroundScheduler());
        }
    }
}
