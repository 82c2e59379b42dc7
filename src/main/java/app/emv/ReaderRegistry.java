/*
 * Tracks readers reported through ReaderCallback. When onCompleted reports one of three Mirivo
 * models, a ReaderHandler is stored under the reader's tag and subscribed to that reader's state
 * on the given Scheduler; onStatus for the tag removes and unsubscribes it. Map access is guarded
 * by the registry's monitor, while subscribing and unsubscribing run outside the lock. Each
 * handler answers update events: a Marker either starts the software-update packets or reports no
 * update. An in-progress event sends the next packet or, once all packets are sent, prepares the
 * reset connection.
 */
package app.emv;

import app.reader.config.ConfigurationError;
import logging.Logger;
import net.ixrino.ConnectivityMonitor;
import update.ReaderUpdateStatus;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.ValueListener;
import text.ErrorMessages;
import threads.Scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one ReaderHandler per reader tag, and only for the Mirivo models. Each handler watches its
 * reader's state and answers update events on that reader.
 */
public final class ReaderRegistry implements ReaderCallback {
   private final ConnectivityMonitor context;
   private final Translator resources;
   private final Scheduler config;
   /**
    * Maps each tag to its handler; read and written only while holding this registry's lock.
    */
   private final Map<String, ReaderHandler> readers;

   public ReaderRegistry(ConnectivityMonitor context, Translator resources, Scheduler config) {
      this.context = context;
      this.resources = resources;
      this.config = config;
      this.readers = new LinkedHashMap<>();
   }

   @Override
   public void onStatus(String tag) {
      // The handler is removed under the lock and detached after it, so a repeated onStatus for
      // the same tag, or an unknown tag, finds nothing and does nothing.
      ReaderHandler handler;
      synchronized (this) {
         handler = this.readers.remove(tag);
      }
      if (handler != null) {
         handler.detach();
      }
   }

   @Override
   public void onCompleted(String tag, MirivoModel model, StatefulReader reader) {
      // Only Mirivo readers are tracked here.
      if (model != MirivoModel.MirivoV1 && model != MirivoModel.MirivoV2 && model != MirivoModel.MirivoTouchV1) {
         return;
      }
      // Registering a tag again without an onStatus in between throws AssertionError before the
      // put, so the first handler stays registered.
      ReaderHandler handler;
      synchronized (this) {
         if (this.readers.containsKey(tag)) {
            throw new AssertionError("Reader with tag '" + tag + "' already registered");
         }
         handler = new ReaderHandler(this.context, reader, this.resources);
         this.readers.put(tag, handler);
      }
      // attach runs after the lock is released, so a state delivered during subscription is not
      // handled under the registry's monitor.
      handler.attach(this.config);
   }

   /**
    * Listens to one reader's state and answers update events by dispatching UpdateResults back to
    * that same reader; other state types are ignored.
    */
   public static final class ReaderHandler implements ValueListener<ReaderState> {
      private final ConnectivityMonitor connectivityMonitor;
      private final StatefulReader responder;
      private final Translator translator;

      public ReaderHandler(ConnectivityMonitor connectivityMonitor, StatefulReader responder, Translator translator) {
         this.connectivityMonitor = connectivityMonitor;
         this.responder = responder;
         this.translator = translator;
      }

      private final void handleUpdateInProgress(UpdateEvent.UpdateInProgressEvent event) {
         // The chunk count indexes the next packet: with 2 chunks and 5 packets, packet index 2
         // (the third) is sent, and with 5 chunks and 5 packets the reset step runs instead.
         int size = event.getChunks().size();
         if (size < event.getPackets().size()) {
            // Send the next packet that has not been transferred yet.
            this.responder.dispatch(new UpdateResult.ResultWithBuilder(((Command) event.getPackets().get(size)).builder()));
         } else {
            SerializableRecord command = (SerializableRecord) event.getUpdateState().getAll().get("RESET_DEVICE");
            // A missing or empty RESET_DEVICE record ends the update with EmptyResetDeviceCommand
            // and the translated default message, and no status is sent.
            if (command == null || command.getEntries().isEmpty()) {
               ReaderUpdaterLog.getLog(Logger.Companion).warn("Missing reset device named command");
               String message = this.translator.getString(Translator.TranslationScope.Account, ErrorMessages.DEFAULT);
               this.responder.dispatch(new UpdateResult.ResultWithDevice(ConfigurationError.EmptyResetDeviceCommand, message));
               return;
            }
            // More than one reset command throws AssertionError rather than picking one.
            if (command.getEntries().size() > 1) {
               throw new AssertionError("Enforced by backend that reset named command will always be only one command");
            }
            // The connection combines the update state's timestamp, the reader tag, the single
            // reset command and the current connectivity state for payment transactions.
            ReaderConnection connection = new ReaderConnection(event.getUpdateState().getTimestamp(), event.getReaderTag(), (Command) command.getEntries().get(0), this.connectivityMonitor.checkState(net.ixrino.TransactionType.Payment));
            UpdateStatus.PreparingStatus status = new UpdateStatus.PreparingStatus(event.getChunks(), connection);
            this.responder.dispatch(new UpdateResult.ResultWithStatus(status));
         }
      }

      private final void handleMarker(UpdateEvent.Marker marker) {
         // Any update status other than Available or Necessary reports NoUpdate without reading
         // the records.
         if (marker.getUpdateState().getUpdateStatus() != reader.config.UpdateStatus.Available && marker.getUpdateState().getUpdateStatus() != reader.config.UpdateStatus.Necessary) {
            this.responder.dispatch(new UpdateResult.ResultWithStatus(ReaderUpdateStatus.NoUpdate.INSTANCE));
            return;
         }
         SerializableRecord record = (SerializableRecord) marker.getUpdateState().getAll().get("SOFTWARE_UPDATE");
         // A non-empty SOFTWARE_UPDATE record starts the packet transfer under its name; if the
         // name is null, EmptyContext is reported instead.
         if (record != null && !record.getEntries().isEmpty()) {
            String name = record.getName();
            if (name == null) {
               String message = this.translator.getString(Translator.TranslationScope.Account, ErrorMessages.DEFAULT);
               this.responder.dispatch(new UpdateResult.ResultWithDevice(ConfigurationError.EmptyContext, message));
               return;
            }
            this.responder.dispatch(new UpdateResult.ResultWithPackets(name, record.getEntries()));
            return;
         }
         // Reached when the record is missing or has no entries.
         ReaderUpdaterLog.getLog(Logger.Companion).warn("Missing software update named command");
         String message = this.translator.getString(Translator.TranslationScope.Account, ErrorMessages.DEFAULT);
         this.responder.dispatch(new UpdateResult.ResultWithDevice(ConfigurationError.EmptySoftwareUpdateCommand, message));
      }

      @Override
      public void onChanged(ReaderState state) {
         if (state instanceof UpdateEvent.Marker) {
            this.handleMarker((UpdateEvent.Marker) state);
         } else if (state instanceof UpdateEvent.UpdateInProgressEvent) {
            this.handleUpdateInProgress((UpdateEvent.UpdateInProgressEvent) state);
         }
      }

      public final void attach(Scheduler scheduler) {
         // The registry passes its own Scheduler here; detach removes this same listener object.
         this.responder.getState().subscribe(this, scheduler);
      }

      public final void detach() {
         this.responder.getState().removeObserver(this);
      }
   }
}
