/*
 * Defines a per-reader session. It exposes the reader's dispatcher and an observable connection
 * state, and it accepts three kinds of action. Connect carries a reader state to fold into the
 * connection state, while Reset and Idle are singletons with no data. The nested singleton factory
 * builds a ReaderSessionImpl, passing every argument through unchanged.
 */
package app.reader2;

import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.ObservableState;
import keystore.ReaderDao;
import printer.link.ConnectionState;
import threads.Scheduler;
import app.update.UpdateStateListener;

public interface ReaderSession {
  StatefulReader getDispatcher();

  void dispatch(Action action);

  ObservableState<ConnectionState> getState();


  public static abstract class Action {
    public final static class Connect extends Action {
      private final ReaderState connector;

      public final ReaderState getConnector() {
        return this.connector;
      }

      public Connect(ReaderState connector) {
        super(null);
        this.connector = connector;
      }
    }

    public final static class Reset extends Action {
      public static final Reset INSTANCE = new Reset();

      private Reset() {
        super(null);
      }
    }

    public final static class Idle extends Action {
      public static final Idle INSTANCE = new Idle();

      private Idle() {
        super(null);
      }
    }

    private Action() {}

    /**
     * The nested actions call this with null; the marker only gives this constructor a signature
     * distinct from the private one.
     */
    public Action(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

  }
  ReaderSessionFactory factory = ReaderSessionFactory.INSTANCE;

  final class ReaderSessionFactory {
    public static final ReaderSessionFactory INSTANCE = new ReaderSessionFactory();

    private ReaderSessionFactory() {}

    /**
     * Each call creates a new session, and its constructor subscribes that session to the
     * dispatcher's state straight away.
     */
    public final ReaderSession create(String name, CardReaderInfo device, StatefulReader dispatcher, ReaderDao reporter, Translator resources, UpdateStateListener stateObserver, Scheduler timer) {
      return new ReaderSessionImpl(name, device, dispatcher, reporter, resources, stateObserver, timer);
    }
  }
}
