/*
 * Keeps one ReaderSession per device tag for three supported reader models and uses it to answer
 * card prompts. onCompleted registers and attaches a session, and onStatus unregisters and
 * detaches it. While a session is attached, each ReaderStateEvent from its reader becomes a
 * ContinueTransaction action with the matching CardPrompt, dispatched back to the same reader on
 * the shared Scheduler.
 */
package app.mirivo;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.payment.CardPrompt;
import app.payment.PaymentTransaction;
import app.state2.ValueListener;
import kotlin.NoWhenBranchMatchedException;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ReaderRegistry3 implements SystemUiController {

  /**
   * Keyed by device tag. Reads and writes happen inside synchronized (this), while attach and
   * detach run outside the lock.
   */
  private final Map<String, ReaderSession> sessions = new LinkedHashMap<>();
  private final Scheduler store;

  public ReaderRegistry3(Scheduler store) {
    this.store = store;
  }

  @Override
  public void onStatus(String deviceTag) {
    ReaderSession session;
    synchronized (this) {
      // Removing under the lock means a tag is detached at most once; an unknown tag yields null
      // and nothing happens.
      session = sessions.remove(deviceTag);
    }
    if (session != null) {
      session.detach();
    }
  }

  @Override
  public void onCompleted(String deviceTag, MirivoModel model, StatefulReader reader) {
    // Other models get no session, so a later onStatus for their tag finds nothing to detach.
    if (model == MirivoModel.MirivoTouchV1
        || model == MirivoModel.MirivoV2
        || model == MirivoModel.MirivoV1) {

      ReaderSession session;
      synchronized (this) {
        if (sessions.containsKey(deviceTag)) {
          // Replacing the entry would leave the first session subscribed with no way left to
          // detach it.
          throw new AssertionError("Reader with tag '" + deviceTag + "' already registered");
        }


        session = new ReaderSession(reader, store);
        sessions.put(deviceTag, session);
      }
      session.attach();
    }
  }


  public static final class ReaderSession {
    private final StatefulReader reader;
    private final Scheduler controllerStore;

    public ReaderSession(StatefulReader reader,
                         Scheduler controllerStore) {
      this.reader = reader;
      this.controllerStore = controllerStore;
    }

    /**
     * A single listener instance per session, so detach removes the same object attach subscribed;
     * states that are not ReaderStateEvent are skipped.
     */
    private final ValueListener<ReaderState> stateListener = new ValueListener<ReaderState>() {
      @Override
      public void onChanged(ReaderState state) {
        if (state instanceof ReaderStateEvent) {
          onEvent(ReaderSession.this, (ReaderStateEvent) state);
        }
      }
    };

    private void promptCard(ReaderStateEvent event) {
      final PaymentTransaction transaction;
      // Copies the event's transaction with the prompt for its step, e.g. UseAnotherCard becomes
      // CardPrompt.TryAnotherCard.
      switch (event.getPromptStep()) {
        case InsertCard:
          transaction = event.getTransaction().withPrompt(CardPrompt.PresentChip);
          break;
        case UseAnotherCard:
          transaction = event.getTransaction().withPrompt(CardPrompt.TryAnotherCard);
          break;
        case OnDeviceCVMRequired:
          transaction = event.getTransaction().withPrompt(CardPrompt.OnDeviceCVMRequired);
          break;
        default:
          throw new NoWhenBranchMatchedException();
      }
      reader.dispatch(new SystemUiController.Action.ContinueTransaction(transaction));
    }

    public static final void onEvent(ReaderSession session, ReaderStateEvent value) {
      session.promptCard(value);
    }

    public final void attach() {
      reader.getState().subscribe(stateListener, controllerStore);
    }

    public final void detach() {
      reader.getState().removeObserver(stateListener);
    }
  }

}
