/*
 * Store that turns reader session states into installment states. Its singleton factory returns a
 * new DefaultCardReaderStore on each create call, so callers get separate stores.
 */
package app.reader2;

import app.payment.InstallmentsManager;

public interface CardReaderStore extends InstallmentsManager {
  void dispatch(ReaderSession2.ReaderState state);


  Factory factory = Factory.INSTANCE;

  final class Factory {
    public static final Factory INSTANCE = new Factory();

    private Factory() {}

    public final CardReaderStore create() {
      return new DefaultCardReaderStore();
    }
  }
}
