/*
 * Declares the reader callback used for card prompts: the PromptStep values a reader can report,
 * the Action events sent back to it, and a singleton factory that builds a ReaderRegistry3 from a
 * Scheduler.
 */
package app.mirivo;

import app.payment.PaymentTransaction;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderEvent;
import kotlin.jvm.functions.Function1;
import threads.Scheduler;

public interface SystemUiController extends ReaderCallback {

  SystemUiController.SystemUiControllerFactory FACTORY = SystemUiControllerFactory.INSTANCE;

  public enum PromptStep {
    InsertCard,
    UseAnotherCard,
    OnDeviceCVMRequired
  }

  public static abstract class Action implements ReaderEvent {

    /**
     * Private, so the only subclasses are the nested ones, such as ContinueTransaction.
     */
    private Action() {
    }

    public static final class ContinueTransaction extends Action {
      private final PaymentTransaction transaction;

      public ContinueTransaction(PaymentTransaction transaction) {
        super();
        this.transaction = transaction;
      }

      public final PaymentTransaction getTransaction() {
        return transaction;
      }

      @Override
      public String toString() {
        // Logs only the action name and never the transaction it carries.
        String kLogPrefix = "ContinueTransaction";
        return kLogPrefix;
      }
    }

  }

  /**
   * Holds no state; each invoke returns a new registry bound to the given scheduler.
   */
  public static final class SystemUiControllerFactory implements Function1<Scheduler, SystemUiController> {
    public static final SystemUiController.SystemUiControllerFactory INSTANCE = new SystemUiController.SystemUiControllerFactory();

    private SystemUiControllerFactory() {
    }

    @Override
    public SystemUiController invoke(Scheduler scheduler) {
      return new ReaderRegistry3(scheduler);
    }

    /** TransactionsManager's name for invoke. */
    public SystemUiController create(Scheduler scheduler) {
      return invoke(scheduler);
    }

  }

}
