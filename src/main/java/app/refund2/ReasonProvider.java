/*
 * An interface with no methods and a singleton token, passed to ReasonProviderFactory.create,
 * which ignores it.
 */
package app.refund2;

public interface ReasonProvider {
    ReasonProvider.ReasonSingleton defaultReason = ReasonProvider.ReasonSingleton.instance;

    final class ReasonSingleton {

        public static final ReasonSingleton instance = new ReasonSingleton();

        private ReasonSingleton() {
        }
    }
}
