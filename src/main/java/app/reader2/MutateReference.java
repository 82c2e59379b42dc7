/*
 * Two-argument function reference bound to a ReaderSessionImpl, used as the change callback of
 * that session's connection state. Each call casts both arguments to ConnectionState, forwards the
 * previous and current state to onStateChanged, and returns Unit.
 */
package app.reader2;

import printer.link.ConnectionState;

public final class MutateReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
  public MutateReference(Object receiver) {
    super(2, receiver, ReaderSessionImpl.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/CardReaderState;Lcom/zalsavel/payments/android/readers/CardReaderState;)V", 0);
  }

  public final void invoke(ConnectionState previous, ConnectionState current) {
    ((ReaderSessionImpl)this.receiver).onStateChanged(previous, current);
  }

  @Override
  public Object invoke(Object previous, Object current) {
    invoke((ConnectionState)previous, (ConnectionState)current);
    return kotlin.Unit.INSTANCE;
  }
}
