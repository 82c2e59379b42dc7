/*
 * Drives a Bluetooth GATT reader link as a state machine. Each input becomes a TransportCommand,
 * reduce maps the current ReaderState and that command to the next state, and mutate, registered
 * as the state holder's change callback, carries out the side effects of each transition. Callers
 * go through sendCommand, which posts the command to the scheduler, and mutate posts its own
 * follow-up commands the same way; the power-monitor and RX-reader threads it starts feed their
 * commands straight into mutateState. The usual order is Connect, then the power thread reporting
 * ConnectedToPw, then a power flag of 49 moving to ConnectingToRx, then the RX thread reporting
 * ConnectedToRx, then Request, Response and Ready cycles that return to an idle session. Channels
 * opened by the threads travel inside commands into the state and are closed by mutate as the link
 * goes down.
 */
package app.state;

import app.bluetooth.CharacteristicChannel;
import app.bluetooth.FrameWriter;
import app.bluetooth.GattClient;
import app.bluetooth.Identified;
import app.bluetooth.FrameReader;
import app.bluetooth.ServiceLister;
import app.bluetooth.WritableCharacteristic;
import app.diagnostics.ByteSource;
import app.reader2.SchedulerFactory;
import app.state2.MutableState;
import app.state2.ObservableState;
import emv.apdu.Container;
import emv.apdu.DecryptedResponse;
import emv.apdu.EncryptedResponse;
import emv.apdu.PlainResponse;
import emv.apdu.Response;
import emv.apdu.ResponseStreamReader;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import keystore.Crypter;
import platform.Clock;
import platform.ClockFactory;
import logging.Logger;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;
import threads.ThreadFactory;
import kotlin.sequences.SequencesKt;

/**
 * Implements ReaderController. getState exposes the state holder for observers, and sendCommand is
 * the public entry point. All transition logic sits in the private on* handlers that reduce
 * selects between.
 */
public final class ReaderTransport implements ReaderController {
   /**
    * Used as the logger tag and as the key of the delayed timeout task: postDelayed schedules
    * under it and cancel(name) removes it once a response matches. It is also passed to the crash
    * report for unparsable decrypted data. Thread names take the name held in the state, not this
    * field.
    */
   private final String name;
   /**
    * Runs the commands posted by enqueue and the ten-second response timeouts that mutate
    * schedules.
    */
   private final Scheduler reader;
   /**
    * Only read in mutate, where now() supplies the id embedded in each worker thread's name and
    * log lines.
    */
   private final Clock clock;
   private final Logger logger;
   /**
    * Single source of truth read by observers and updated from the scheduler and from both worker
    * threads through mutateState.
    */
   private final MutableState<ReaderState> state;

   public ReaderTransport(String name, Scheduler reader, Clock clock) {
      this.name = name;
      this.reader = reader;
      this.clock = clock;
      this.logger = ReaderUuids.getTransport(Logger.Companion).withTag(name);
      // The machine starts in Disconnected. Every change is handed to mutate with the old and new
      // state, so side effects follow from transitions and are never triggered by reduce itself.
      this.state = MutableState.Companion.create(ReaderState.Disconnected.INSTANCE, (oldState, newState) -> {
         mutate(oldState, newState);
         return Unit.INSTANCE;
      });
   }

   /**
    * Default-argument constructor. Bit 2 of mask swaps the scheduler for SchedulerFactory.create
    * and bit 4 swaps the clock for the factory clock. For example, mask 6 replaces both, mask 2
    * replaces only the scheduler, and mask 0 keeps both values passed in.
    */
   public ReaderTransport(String name, Scheduler reader, Clock clock, int mask, DefaultConstructorMarker marker) {
      this(name,
            (mask & 2) != 0 ? SchedulerFactory.create(Scheduler.Companion) : reader,
            (mask & 4) != 0 ? ClockFactory.INSTANCE.getClock() : clock);
   }

   /**
    * From AwaitingForPower this builds WakingUp, which keeps name, transport, endpoints and
    * payload and takes the command's sequence as the value mutate writes to the endpoints' write
    * channel. States that carry a session are returned unchanged, and any other state throws
    * InvalidActionError.
    */
   private final ReaderState handleWakeUp(ReaderState state, TransportCommand.WakeUp command) {
      if (state instanceof ReaderState.AwaitingForPower) {
         ReaderState.AwaitingForPower awaiting = (ReaderState.AwaitingForPower) state;
         state = new ReaderState.WakingUp(awaiting.getName(), awaiting.getTransport(), awaiting.getEndpoints(), awaiting.getPayload(), command.getSequence());
      } else if (!(state instanceof ReaderInfoWithSession)) {
         throw new InvalidActionError(state, command);
      }

      return state;
   }

   /**
    * Runs reduce inside the holder's update so that reading the current state and computing the
    * next one happen in a single call, then logs the pair together with the command. It returns
    * whatever update reports; the worker threads use that result to decide whether to keep their
    * channels. Any exception thrown by reduce propagates to the caller.
    */
   private final boolean mutateState(TransportCommand command) {
      return this.state.update(current -> {
         ReaderState next = reduce(current, command);
         logger.debug("State: " + current + " -> " + next + " Action: " + command);
         return next;
      });
   }

   /**
    * Body of the RX-reader thread that mutate starts on entering ConnectingToRx. It locates the
    * service and its two characteristics, hands both opened channels to the state in
    * ConnectedToRx, then blocks reading responses until the stream ends or fails. It finishes by
    * reporting DisconnectFromRx on every path that returns normally.
    */
   private final void runRxReader(ServiceLister connection, long id) {
      try {
         logger.debug("Starting RX reader thread (" + id + ")");
         FrameWriter txWriter = null;
         ResponseStreamReader rxReader = null;

         try {
            GattClient service = null;
            // The first service whose UUID equals the base UUID wins. If none matches, both
            // channels stay null and the thread goes straight to DisconnectFromRx.
            for (GattClient candidate : connection.listServices()) {
               if (Intrinsics.areEqual(candidate.getUuid(), ReaderUuids.getBaseUuid())) {
                  service = candidate;
                  break;
               }
            }

            if (service != null) {
               Identified txCharacteristic = null;
               for (Identified candidate : service.getServices()) {
                  if (Intrinsics.areEqual(candidate.getUuid(), ReaderUuids.getTxUuid())) {
                     txCharacteristic = candidate;
                     break;
                  }
               }

               // The TX characteristic is only usable when it is writable; any other kind leaves
               // the writer null, and the checks further down then close whatever did open.
               txWriter = txCharacteristic instanceof WritableCharacteristic
                     ? ((WritableCharacteristic) txCharacteristic).openStream()
                     : null;

               Identified rxCharacteristic = null;
               for (Identified candidate : service.getServices()) {
                  if (Intrinsics.areEqual(candidate.getUuid(), ReaderUuids.getRxUuid())) {
                     rxCharacteristic = candidate;
                     break;
                  }
               }

               if (rxCharacteristic instanceof CharacteristicChannel) {
                  // The RX channel is wrapped so that readResponse yields parsed Response objects
                  // rather than raw frames.
                  rxReader = new ResponseStreamReader(((CharacteristicChannel) rxCharacteristic).openReader());
               }
            }
         } catch (Exception e) {
            // Only IOException and SecurityException are absorbed here. Anything else is rethrown
            // and ends the thread without reaching the DisconnectFromRx report below.
            if (!(e instanceof IOException) && !(e instanceof SecurityException)) {
               throw e;
            }

            logger.error("Can't open RX or TX characteristic", e);
            // A writer opened before the failure is closed, and both references are cleared so
            // that none of the branches below acts on half-opened channels.
            if (txWriter != null) {
               txWriter.close();
            }

            txWriter = null;
            rxReader = null;
         }

         // A session needs both directions. When only one side opened, that side is closed here
         // and the thread ends.
         if (txWriter != null) {
            if (rxReader != null) {
               logger.debug("Connections to RX and TX are established");
               // ConnectedToRx is only accepted from ConnectingToRx. The reading loop runs only
               // when the update reports success; otherwise both channels are closed because no
               // state holds them.
               if (mutateState(new TransportCommand.ConnectedToRx(rxReader, txWriter))) {
                  // Effectively final copy so the generator lambda can capture the reader.
                  final ResponseStreamReader responses = rxReader;
                  try {
                     // Reads responses until the stream fails and feeds each one to the state machine.
                     for (Iterator iterator = SequencesKt.map(
                           SequencesKt.generateSequence(() -> responses.readResponse()),
                           (Response response) -> new TransportCommand.Response(response)).iterator(); iterator.hasNext();) {
                        // Responses are reduced on this thread rather than posted to the
                        // scheduler. generateSequence stops the loop when readResponse returns
                        // null.
                        mutateState((TransportCommand.Response) iterator.next());
                     }
                  } catch (Exception e) {
                     // A read failure is the normal way the RX stream ends, for example after
                     // mutate closes the session channels. It is logged and the thread proceeds to
                     // DisconnectFromRx; other exceptions are rethrown.
                     if (!(e instanceof IOException)) {
                        throw e;
                     }

                     logger.error("Error while reading from RX", e);
                  }
               } else {
                  logger.debug("Reader is in wrong state. Closing RX and TX characteristics");
                  rxReader.close();
                  txWriter.close();
               }
            } else {
               txWriter.close();
            }
         } else if (rxReader != null) {
            rxReader.close();
         }

         logger.debug("Stopping RX reader thread (" + id + ")");
         // Lets the machine leave RX-dependent states. For example, ConnectingToRx falls back to
         // ConnectedToPw when RX never opened.
         mutateState(TransportCommand.DisconnectFromRx.INSTANCE);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Body of the power-monitor thread that mutate starts on entering ConnectingToPw. It opens the
    * CN characteristic, reads its value once and opens it for writing, then opens the PW
    * characteristic for notifications. It reports ConnectedToPw and turns each single-byte PW
    * notification into PowerInfo, and it ends with DisconnectFromPw.
    */
   private final void runPowerReader(ServiceLister connection, long id) {
      try {
         logger.debug("Starting power state reader thread (" + id + ")");
         // These track what the catch block must close if an IO or security failure occurs after
         // the CN channels opened.
         Closeable toClose = null;
         FrameWriter cnWriterToClose = null;

         // Every break out of this labelled block skips to the final log and the DisconnectFromPw
         // report.
         read: {
            try {
               GattClient service = null;
               for (GattClient candidate : connection.listServices()) {
                  if (Intrinsics.areEqual(candidate.getUuid(), ReaderUuids.getBaseUuid())) {
                     service = candidate;
                     break;
                  }
               }

               Identified cnCharacteristic = null;
               if (service != null) {
                  for (Identified candidate : service.getServices()) {
                     if (Intrinsics.areEqual(candidate.getUuid(), ReaderUuids.getCnUuid())) {
                        cnCharacteristic = candidate;
                        break;
                     }
                  }
               }

               // A missing base service or a missing CN characteristic both end up here, with
               // nothing opened yet.
               if (cnCharacteristic == null) {
                  break read;
               }

               FrameReader cnReader = cnCharacteristic instanceof CharacteristicChannel
                     ? ((CharacteristicChannel) cnCharacteristic).openReader()
                     : null;
               toClose = cnReader;

               // The CN value is read and copied once. That copy becomes the data of every
               // PowerInfo sent by this thread, and onPowerInfo stores it as the AwaitingForPower
               // payload.
               ByteSource cnSource = cnReader != null ? cnReader.read() : null;
               byte[] cnValue = cnSource != null ? ByteSource.ByteSourceDefaults.copyRange(cnSource, 0, 0, 3, null) : null;
               FrameWriter cnWriter = cnCharacteristic instanceof WritableCharacteristic
                     ? ((WritableCharacteristic) cnCharacteristic).openStream()
                     : null;
               cnWriterToClose = cnWriter;

               // The CN reader, its value and the CN writer are all required; whichever of the two
               // channels did open is closed before leaving.
               if (cnValue == null || cnReader == null || cnWriter == null) {
                  if (cnReader != null) {
                     cnReader.close();
                  }

                  if (cnWriter != null) {
                     cnWriter.close();
                  }

                  logger.warn("Can't get CN characteristic value");
                  break read;
               }

               Identified pwCharacteristic = null;
               for (Identified candidate : service.getServices()) {
                  if (Intrinsics.areEqual(candidate.getUuid(), ReaderUuids.getPwUuid())) {
                     pwCharacteristic = candidate;
                     break;
                  }
               }

               // With no PW characteristic there is nothing to monitor, so both CN channels are
               // released.
               if (pwCharacteristic == null) {
                  cnReader.close();
                  cnWriter.close();
                  break read;
               }

               FrameReader pwReader = pwCharacteristic instanceof CharacteristicChannel
                     ? ((CharacteristicChannel) pwCharacteristic).openReader()
                     : null;
               if (pwReader == null) {
                  cnReader.close();
                  cnWriter.close();
                  break read;
               }

               try {
                  logger.debug("Connection to PW is established");
                  // The three channels are passed in the order PW reader, CN reader, CN writer and
                  // become the ReaderEndpoints of ConnectedToPw. ConnectedToPw is only accepted
                  // from ConnectingToPw, for example not after a Disconnect has already moved to
                  // CancellingConnectionAttempt.
                  if (mutateState(new TransportCommand.ConnectedToPw(pwReader, cnReader, cnWriter))) {
                     // Only single-byte power notifications are turned into power info commands.
                     for (Iterator iterator = SequencesKt.map(
                           SequencesKt.filter(
                                 SequencesKt.map(
                                       SequencesKt.generateSequence(() -> pwReader.read()),
                                       (ByteSource info) -> {
                                          // Every notification is logged, including the multi-byte
                                          // ones that the filter below drops.
                                          logger.debug(Intrinsics.stringPlus("New power info: ", info));
                                          return info;
                                       }),
                                 (ByteSource info) -> info.getSize() == 1),
                           (ByteSource info) -> new TransportCommand.PowerInfo(info.get(0), cnValue)).iterator(); iterator.hasNext();) {
                        // The first byte of the notification becomes the flag. For example, a
                        // one-byte notification holding 49 in ConnectedToPw moves the state to
                        // ConnectingToRx.
                        mutateState((TransportCommand.PowerInfo) iterator.next());
                     }
                  } else {
                     // The update was not accepted, so the PW reader is released here.
                     pwReader.close();
                  }
               } catch (Throwable t) {
                  // closeFinally closes the PW reader and attaches any failure from close as
                  // suppressed to the original throwable, which is then rethrown to the outer
                  // handler.
                  CloseableKt.closeFinally(pwReader, t);
                  throw t;
               }

               CloseableKt.closeFinally(pwReader, null);
            } catch (Exception e) {
               // IO and security failures close the CN reader and CN writer if they were opened.
               // Other exceptions are rethrown and skip the DisconnectFromPw report.
               if (!(e instanceof IOException) && !(e instanceof SecurityException)) {
                  throw e;
               }

               logger.error("PW characteristic closed", e);
               if (toClose != null) {
                  toClose.close();
               }

               if (cnWriterToClose != null) {
                  cnWriterToClose.close();
               }
            }
         }

         logger.debug("Finishing power state reader thread (" + id + ")");
         // Lets the machine leave PW-dependent states; see onDisconnectFromPw.
         mutateState(TransportCommand.DisconnectFromPw.INSTANCE);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Hands the command to the scheduler instead of reducing it on the caller's thread. A follow-up
    * produced inside mutate is therefore reduced after the current transition completes, not
    * nested inside it.
    */
   private final void enqueue(TransportCommand command) {
      this.reader.postImmediately(() -> {
         mutateState(command);
         return Unit.INSTANCE;
      });
   }

   /**
    * Only Disconnected starts a connection. A Connect in any other state is ignored, so no second
    * power thread is started.
    */
   private final ReaderState onConnectToPw(ReaderState state, TransportCommand.ConnectToPw command) {
      return state instanceof ReaderState.Disconnected
            ? new ReaderState.ConnectingToPw(command.getName(), command.getConnection())
            : state;
   }

   /**
    * Accepted only while ConnectingToPw; the endpoints are built from the three channels in the
    * order the command carries them. In any other state the command leaves the state unchanged.
    */
   private final ReaderState onConnectedToPw(ReaderState state, TransportCommand.ConnectedToPw command) {
      if (state instanceof ReaderState.ConnectingToPw) {
         ReaderState.ConnectingToPw connecting = (ReaderState.ConnectingToPw) state;
         return new ReaderState.ConnectedToPw(connecting.getName(), connecting.getTransport(),
               new ReaderEndpoints(command.getPwCharacteristic(), command.getPwReader(), command.getPwWriter()));
      }

      return state;
   }

   /**
    * Accepted only while ConnectingToRx. The session pairs the response reader with the writer
    * used for outgoing frames, and the endpoints from the PW stage are kept.
    */
   private final ReaderState onConnectedToRx(ReaderState state, TransportCommand.ConnectedToRx command) {
      if (state instanceof ReaderState.ConnectingToRx) {
         ReaderState.ConnectingToRx connecting = (ReaderState.ConnectingToRx) state;
         return new ReaderState.ConnectedToRx(connecting.getName(), connecting.getTransport(), connecting.getEndpoints(),
               new SessionInfo(command.getRxChannel(), command.getRxWriter()));
      }

      return state;
   }

   /**
    * States that are already disconnecting or disconnected are left alone. The session check comes
    * first, so a state with a session tears down RX before PW, and a state with only endpoints
    * goes straight to DisconnectingFromPw. ConnectingToPw becomes CancellingConnectionAttempt, and
    * anything else, CancellingConnectionAttempt included, becomes Disconnected.
    */
   private final ReaderState onDisconnect(ReaderState state, TransportCommand.Disconnect command) {
      if (!(state instanceof ReaderState.DisconnectingFromRx) && !(state instanceof ReaderState.DisconnectingFromPw)
            && !(state instanceof ReaderState.Disconnected)) {
         if (state instanceof ReaderInfoWithSession) {
            ReaderInfoWithSession info = (ReaderInfoWithSession) state;
            state = new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
         } else if (state instanceof ReaderInfo) {
            state = new ReaderState.DisconnectingFromPw(((ReaderInfo) state).getEndpoints());
         } else if (state instanceof ReaderState.ConnectingToPw) {
            state = ReaderState.CancellingConnectionAttempt.INSTANCE;
         } else {
            state = ReaderState.Disconnected.INSTANCE;
         }
      }

      return state;
   }

   /**
    * Sent when the power thread ends. From CancellingConnectionAttempt, ConnectingToPw,
    * DisconnectingFromPw or a state with endpoints but no session, the result is Disconnected.
    * When a session is still open, the result is DisconnectingFromRx with null endpoints, which
    * marks the PW side as gone so that onDisconnectFromRx later finishes in Disconnected. Any
    * other state throws.
    */
   private final ReaderState onDisconnectFromPw(ReaderState state, TransportCommand.DisconnectFromPw command) {
      if (!(state instanceof ReaderState.CancellingConnectionAttempt) && !(state instanceof ReaderState.ConnectingToPw)
            && !(state instanceof ReaderState.DisconnectingFromPw)) {
         if (state instanceof ReaderState.DisconnectingFromRx) {
            return new ReaderState.DisconnectingFromRx(null, ((ReaderState.DisconnectingFromRx) state).getSession());
         }

         if (state instanceof ReaderInfoWithSession) {
            return new ReaderState.DisconnectingFromRx(null, ((ReaderInfoWithSession) state).getSession());
         }

         if (!(state instanceof ReaderInfo)) {
            throw new InvalidActionError(state, command);
         }
      }

      return ReaderState.Disconnected.INSTANCE;
   }

   /**
    * Sent when the RX thread ends. ConnectedToPw stays as it is. A pending DisconnectingFromRx
    * continues to DisconnectingFromPw, or to Disconnected when the PW side already went. A live
    * session moves to DisconnectingFromPw, and ConnectingToRx falls back to ConnectedToPw. Other
    * states are returned unchanged.
    */
   private final ReaderState onDisconnectFromRx(ReaderState state, TransportCommand.DisconnectFromRx command) {
      if (!(state instanceof ReaderState.ConnectedToPw)) {
         if (state instanceof ReaderState.DisconnectingFromRx) {
            ReaderState.DisconnectingFromRx disconnecting = (ReaderState.DisconnectingFromRx) state;
            if (disconnecting.getEndpoints() == null) {
               state = ReaderState.Disconnected.INSTANCE;
            } else {
               state = new ReaderState.DisconnectingFromPw(disconnecting.getEndpoints());
            }
         } else if (state instanceof ReaderInfoWithSession) {
            state = new ReaderState.DisconnectingFromPw(((ReaderInfoWithSession) state).getEndpoints());
         } else if (state instanceof ReaderState.ConnectingToRx) {
            ReaderState.ConnectingToRx connecting = (ReaderState.ConnectingToRx) state;
            state = new ReaderState.ConnectedToPw(connecting.getName(), connecting.getTransport(), connecting.getEndpoints());
         }
      }

      return state;
   }

   /**
    * Used when a response arrives whose id differs from the frame it answers. The state moves to
    * Sent with acknowledged set, so it keeps waiting for another response. mutate writes nothing
    * on this path, because the old state is a Received holding two frames, and it schedules no
    * timeout.
    */
   private final ReaderState onListenFor(ReaderState state, TransportCommand.ListenFor command) {
      if (!(state instanceof ReaderState.AwaitingForPower) && !(state instanceof ReaderState.DisconnectingFromRx)
            && !(state instanceof ReaderState.DisconnectingFromPw) && !(state instanceof ReaderState.Disconnected)) {
         if (!(state instanceof ReaderState.Received)) {
            throw new InvalidActionError(state, command);
         }

         ReaderState.Received received = (ReaderState.Received) state;
         // The match is by reference against the Received's first frame, which mutate passes as
         // the to side of ListenFor. A Received whose first frame differs is left unchanged.
         if (received.getFirstFrame() == command.getTo()) {
            state = new ReaderState.Sent(received.getName(), received.getTransport(), received.getEndpoints(), received.getSession(), received.getKey(), command.getFrom(), true);
         }
      }

      return state;
   }

   /**
    * Follows the nonce write that mutate performs on entering WakingUp: WakingUp moves to
    * AwaitingForPower with its payload kept. Disconnecting and disconnected states ignore it, and
    * any other state throws.
    */
   private final ReaderState onListenForPw(ReaderState state, TransportCommand.ListenForPw command) {
      if (state instanceof ReaderState.WakingUp) {
         ReaderState.WakingUp wakingUp = (ReaderState.WakingUp) state;
         state = new ReaderState.AwaitingForPower(wakingUp.getName(), wakingUp.getTransport(), wakingUp.getEndpoints(), wakingUp.getPayload());
      } else if (!(state instanceof ReaderState.DisconnectingFromRx) && !(state instanceof ReaderState.DisconnectingFromPw)
            && !(state instanceof ReaderState.Disconnected)) {
         throw new InvalidActionError(state, command);
      }

      return state;
   }

   /**
    * A flag of 49 moves ConnectedToPw or AwaitingForPower to ConnectingToRx, which makes mutate
    * start the RX thread. A flag of 48 moves an outstanding Sent to DisconnectingFromRx. It moves
    * ConnectedToPw or any other session state to AwaitingForPower with the CN data as payload.
    * Sent is checked before the general session case, so a pending request ends the link instead
    * of waiting. Any other flag leaves the state unchanged.
    */
   private final ReaderState onPowerInfo(ReaderState state, TransportCommand.PowerInfo command) {
      byte flag = command.getFlag();
      if (flag == 49) {
         if (state instanceof ReaderState.ConnectedToPw) {
            ReaderState.ConnectedToPw connected = (ReaderState.ConnectedToPw) state;
            state = new ReaderState.ConnectingToRx(connected.getName(), connected.getTransport(), connected.getEndpoints());
         } else if (state instanceof ReaderState.AwaitingForPower) {
            ReaderState.AwaitingForPower awaiting = (ReaderState.AwaitingForPower) state;
            state = new ReaderState.ConnectingToRx(awaiting.getName(), awaiting.getTransport(), awaiting.getEndpoints());
         }
      } else if (flag == 48) {
         if (state instanceof ReaderState.Sent) {
            ReaderState.Sent sent = (ReaderState.Sent) state;
            state = new ReaderState.DisconnectingFromRx(sent.getEndpoints(), sent.getSession());
         } else if (state instanceof ReaderState.ConnectedToPw) {
            ReaderState.ConnectedToPw connected = (ReaderState.ConnectedToPw) state;
            state = new ReaderState.AwaitingForPower(connected.getName(), connected.getTransport(), connected.getEndpoints(), command.getData());
         } else if (state instanceof ReaderInfoWithSession) {
            ReaderInfoWithSession info = (ReaderInfoWithSession) state;
            state = new ReaderState.AwaitingForPower(info.getName(), info.getTransport(), info.getEndpoints(), command.getData());
         } else {
            boolean isAwaiting = state instanceof ReaderState.AwaitingForPower;
         }
      }

      return state;
   }

   /**
    * Returns a session to its idle form: ConnectedToRx when there is no key, Encrypted otherwise.
    * Received and Sent leave only when the command names their frame by reference, while Timeout
    * and NotSent accept any frame, including the null that mutate sends for them. Idle and
    * disconnecting states ignore Ready, and any other state throws.
    */
   private final ReaderState onReady(ReaderState state, TransportCommand.Ready command) {
      if (state instanceof ReaderState.Received) {
         ReaderState.Received received = (ReaderState.Received) state;
         if (command.getFrame() == received.getFirstFrame()) {
            if (received.getKey() == null) {
               state = new ReaderState.ConnectedToRx(received.getName(), received.getTransport(), received.getEndpoints(), received.getSession());
            } else {
               state = new ReaderState.Encrypted(received.getName(), received.getTransport(), received.getEndpoints(), received.getSession(), received.getKey());
            }
         }
      } else if (state instanceof ReaderState.Timeout) {
         ReaderState.Timeout timeout = (ReaderState.Timeout) state;
         state = timeout.getKey() == null
               ? new ReaderState.ConnectedToRx(timeout.getName(), timeout.getTransport(), timeout.getEndpoints(), timeout.getSession())
               : new ReaderState.Encrypted(timeout.getName(), timeout.getTransport(), timeout.getEndpoints(), timeout.getSession(), timeout.getKey());
      } else if (state instanceof ReaderState.NotSent) {
         ReaderState.NotSent notSent = (ReaderState.NotSent) state;
         if (notSent.getKey() == null) {
            state = new ReaderState.ConnectedToRx(notSent.getName(), notSent.getTransport(), notSent.getEndpoints(), notSent.getSession());
         } else {
            state = new ReaderState.Encrypted(notSent.getName(), notSent.getTransport(), notSent.getEndpoints(), notSent.getSession(), notSent.getKey());
         }
      } else if (state instanceof ReaderState.Sent) {
         ReaderState.Sent sent = (ReaderState.Sent) state;
         if (command.getFrame() == sent.getFrame()) {
            // A Sent that waits for a response has to leave through Response or Timeout, so a
            // Ready naming its frame is rejected.
            if (sent.isAcknowledged()) {
               throw new InvalidActionError(state, command);
            }

            if (sent.getKey() == null) {
               state = new ReaderState.ConnectedToRx(sent.getName(), sent.getTransport(), sent.getEndpoints(), sent.getSession());
            } else {
               state = new ReaderState.Encrypted(sent.getName(), sent.getTransport(), sent.getEndpoints(), sent.getSession(), sent.getKey());
            }
         }
      } else if (!(state instanceof ReaderState.Encrypted) && !(state instanceof ReaderState.ConnectedToRx)
            && !(state instanceof ReaderState.AwaitingForPower) && !(state instanceof ReaderState.DisconnectingFromRx)
            && !(state instanceof ReaderState.DisconnectingFromPw) && !(state instanceof ReaderState.Disconnected)) {
         throw new InvalidActionError(state, command);
      }

      return state;
   }

   /**
    * From an idle session the request becomes Sent, with the key carried over (null when
    * unencrypted) and the expect-response flag. From Received it is allowed only when there is no
    * second frame and the first frame is final. A request while AwaitingForPower drops the PW
    * link. Disconnecting, disconnected and ConnectedToPw states ignore it, and anything else
    * throws.
    */
   private final ReaderState onRequest(ReaderState state, TransportCommand.Request command) {
      if (state instanceof ReaderState.Encrypted) {
         ReaderState.Encrypted encrypted = (ReaderState.Encrypted) state;
         return new ReaderState.Sent(encrypted.getName(), encrypted.getTransport(), encrypted.getEndpoints(), encrypted.getSession(), encrypted.getKey(), command.getFrame(), command.getExpectResponse());
      }

      if (state instanceof ReaderState.ConnectedToRx) {
         ReaderState.ConnectedToRx connected = (ReaderState.ConnectedToRx) state;
         return new ReaderState.Sent(connected.getName(), connected.getTransport(), connected.getEndpoints(), connected.getSession(), null, command.getFrame(), command.getExpectResponse());
      }

      if (state instanceof ReaderState.Received) {
         ReaderState.Received received = (ReaderState.Received) state;
         // For example, a Received that still holds a second frame, or whose first frame is not
         // final, is mid-exchange and cannot take a new request.
         if (received.getSecondFrame() != null || !received.getFirstFrame().isFinal()) {
            throw new InvalidActionError(state, command);
         }

         return new ReaderState.Sent(received.getName(), received.getTransport(), received.getEndpoints(), received.getSession(), received.getKey(), command.getFrame(), command.getExpectResponse());
      }

      if (state instanceof ReaderState.AwaitingForPower) {
         return new ReaderState.DisconnectingFromPw(((ReaderState.AwaitingForPower) state).getEndpoints());
      }

      if (!(state instanceof ReaderState.DisconnectingFromRx) && !(state instanceof ReaderState.DisconnectingFromPw)
            && !(state instanceof ReaderState.Disconnected) && !(state instanceof ReaderState.ConnectedToPw)) {
         throw new InvalidActionError(state, command);
      }

      return state;
   }

   /**
    * A failed write turns Sent into NotSent with the same frame, and mutate then enqueues
    * Ready(null) to return to idle. States where writes no longer matter ignore it, and any other
    * state throws.
    */
   private final ReaderState onRequestFail(ReaderState state, TransportCommand.RequestFail command) {
      if (state instanceof ReaderState.Sent) {
         ReaderState.Sent sent = (ReaderState.Sent) state;
         state = new ReaderState.NotSent(sent.getName(), sent.getTransport(), sent.getEndpoints(), sent.getSession(), sent.getKey(), sent.getFrame());
      } else if (!(state instanceof ReaderState.AwaitingForPower) && !(state instanceof ReaderState.Disconnected)
            && !(state instanceof ReaderState.DisconnectingFromRx) && !(state instanceof ReaderState.DisconnectingFromPw)) {
         throw new InvalidActionError(state, command);
      }

      return state;
   }

   private final ReaderState onResponse(ReaderState state, TransportCommand.Response command) {
      // Responses that arrive while powering down or tearing down are dropped.
      if (state instanceof ReaderState.AwaitingForPower || state instanceof ReaderState.DisconnectingFromRx
            || state instanceof ReaderState.DisconnectingFromPw) {
         return state;
      }

      // Past this point, a state without a session means the RX thread is feeding a state that
      // cannot hold responses.
      if (!(state instanceof ReaderInfoWithSession)) {
         throw new AssertionError("Received command in unappropriated state");
      }

      ReaderInfoWithSession info = (ReaderInfoWithSession) state;
      boolean valid = command.getContainer().isValid();
      DecryptedResponse decrypted = null;
      // Any integrity failure ends the RX session rather than dropping just this one response.
      if (!valid) {
         logger.warn("Invalid CRC in received container");
         return new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
      }

      // A non-zero sequence is treated as an error reported by the peripheral. For example,
      // sequence 3 logs a warning and moves to DisconnectingFromRx.
      if (command.getContainer().getSequence() != 0) {
         logger.warn(Intrinsics.stringPlus("Unmanageable error received from peripheral ", command.getContainer().getSequence()));
         return new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
      }

      Response response = command.getContainer();
      Container frame;
      // An encrypted response needs a state that carries encryption and a non-null key. Both
      // missing cases log the state's class name and close the RX side.
      if (response instanceof EncryptedResponse) {
         if (!(state instanceof EncryptedReaderInfo)) {
            logger.warn("Encrypted command received while we don't have encrypted connection ["
                  + state.getClass().getSimpleName() + "]");
            return new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
         }

         Crypter key = ((EncryptedReaderInfo) state).getKey();
         if (key == null) {
            logger.warn("Encrypted command received while encryption is not set to current state ["
                  + state.getClass().getSimpleName() + "]");
            return new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
         }

         try {
            decrypted = ((EncryptedResponse) command.getContainer()).decrypt(key);
            // The digest inside the encrypted body must match before the inner frame is read.
            if (!decrypted.isValid()) {
               logger.warn("Invalid MAC in received container");
               return new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
            }
            frame = decrypted.getContainer();
         } catch (ArrayIndexOutOfBoundsException e) {
            MirivoV2CrashHub.INSTANCE.reportUnparsableData(this.name, decrypted);
            return new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
         }
      } else {
         // Only encrypted and plain containers are handled; any other Response type raises an
         // AssertionError.
         if (!(response instanceof PlainResponse)) {
            throw new AssertionError(Intrinsics.stringPlus("Unsupported container type ", command.getContainer().getClass()));
         }

         frame = ((PlainResponse) command.getContainer()).getContainer();
      }

      logger.debug(Intrinsics.stringPlus("App <- Reader ", frame));
      // While a request is outstanding, a final frame or one with the request's id produces
      // Received, paired with the sent frame. For example, with sent id 5, a non-final response of
      // id 5 or any final response is taken, while a non-final response of id 7 leaves the state
      // as Sent.
      if (state instanceof ReaderState.Sent) {
         ReaderState.Sent sent = (ReaderState.Sent) state;
         return frame.isFinal() || sent.getFrame().getId() == frame.getId()
               ? new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), sent.getKey(), sent.getFrame(), frame)
               : state;
      }

      if (state instanceof ReaderState.Received) {
         ReaderState.Received received = (ReaderState.Received) state;
         if (frame.isFinal()) {
            // A final frame replaces the newest frame. If the stored pair already matched by id,
            // the second frame is dropped so the result holds only the new frame; otherwise the
            // second frame is kept alongside it.
            if (received.getSecondFrame() != null && received.getSecondFrame().getId() == received.getFirstFrame().getId()) {
               state = new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), received.getKey(), null, frame);
            } else {
               state = new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), received.getKey(), received.getSecondFrame(), frame);
            }
         } else if (received.getSecondFrame() != null && received.getSecondFrame().getId() == frame.getId()) {
            state = new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), received.getKey(), received.getSecondFrame(), frame);
         }

         return state;
      }

      // After a failed write, a final frame is accepted on its own, while a non-final frame with
      // the failed request's id means the peer is answering something that was never delivered, so
      // RX is closed.
      if (state instanceof ReaderState.NotSent) {
         ReaderState.NotSent notSent = (ReaderState.NotSent) state;
         if (frame.isFinal()) {
            state = new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), notSent.getKey(), null, frame);
         } else if (notSent.getFrame().getId() == frame.getId()) {
            state = new ReaderState.DisconnectingFromRx(info.getEndpoints(), info.getSession());
         }

         return state;
      }

      // Idle sessions ignore non-final frames; only a final one starts a Received.
      if (!frame.isFinal()) {
         return state;
      }

      // An unsolicited final frame in an idle session becomes Received without a second frame.
      // mutate then answers it with Ready, which returns to idle; an Encrypted state keeps its
      // key.
      if (state instanceof ReaderState.ConnectedToRx) {
         return new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), null, null, frame);
      }

      if (!(state instanceof ReaderState.Encrypted)) {
         throw new InvalidActionError(state, command);
      }

      return new ReaderState.Received(info.getName(), info.getTransport(), info.getEndpoints(), info.getSession(), ((ReaderState.Encrypted) state).getKey(), null, frame);
   }

   /**
    * Encryption can only be switched on from the plain idle session. In any other state, Encrypted
    * included, the command is ignored and the current key, if any, stays.
    */
   private final ReaderState onSetEncryption(ReaderState state, TransportCommand.SetEncryption command) {
      if (state instanceof ReaderState.ConnectedToRx) {
         ReaderState.ConnectedToRx connected = (ReaderState.ConnectedToRx) state;
         return new ReaderState.Encrypted(connected.getName(), connected.getTransport(), connected.getEndpoints(), connected.getSession(), command.getEncryption());
      }

      return state;
   }

   /**
    * The timeout is matched by reference to the frame now in Sent. A late timeout for an earlier
    * request, arriving after a newer Sent, is ignored. Timeout is then settled by mutate through
    * Ready(null).
    */
   private final ReaderState onTimeout(ReaderState state, TransportCommand.Timeout command) {
      if (state instanceof ReaderState.Sent) {
         ReaderState.Sent sent = (ReaderState.Sent) state;
         if (sent.getFrame() == command.getFrame()) {
            state = new ReaderState.Timeout(sent.getName(), sent.getTransport(), sent.getEndpoints(), sent.getSession(), sent.getKey(), sent.getFrame());
         }
      }

      return state;
   }

   /**
    * Pure dispatch on the command's runtime type. Each handler either returns the state unchanged
    * to ignore the command or throws InvalidActionError. A TransportCommand subclass with no
    * branch raises NoWhenBranchMatchedException. It is called from mutateState inside the state
    * holder's update.
    */
   public final ReaderState reduce(ReaderState state, TransportCommand command) {
      ReaderState next;
      if (command instanceof TransportCommand.ConnectToPw) {
         next = this.onConnectToPw(state, (TransportCommand.ConnectToPw) command);
      } else if (command instanceof TransportCommand.ConnectedToPw) {
         next = this.onConnectedToPw(state, (TransportCommand.ConnectedToPw) command);
      } else if (command instanceof TransportCommand.PowerInfo) {
         next = this.onPowerInfo(state, (TransportCommand.PowerInfo) command);
      } else if (command instanceof TransportCommand.DisconnectFromPw) {
         next = this.onDisconnectFromPw(state, (TransportCommand.DisconnectFromPw) command);
      } else if (command instanceof TransportCommand.ConnectedToRx) {
         next = this.onConnectedToRx(state, (TransportCommand.ConnectedToRx) command);
      } else if (command instanceof TransportCommand.DisconnectFromRx) {
         next = this.onDisconnectFromRx(state, (TransportCommand.DisconnectFromRx) command);
      } else if (command instanceof TransportCommand.Request) {
         next = this.onRequest(state, (TransportCommand.Request) command);
      } else if (command instanceof TransportCommand.Response) {
         next = this.onResponse(state, (TransportCommand.Response) command);
      } else if (command instanceof TransportCommand.Ready) {
         next = this.onReady(state, (TransportCommand.Ready) command);
      } else if (command instanceof TransportCommand.ListenFor) {
         next = this.onListenFor(state, (TransportCommand.ListenFor) command);
      } else if (command instanceof TransportCommand.Timeout) {
         next = this.onTimeout(state, (TransportCommand.Timeout) command);
      } else if (command instanceof TransportCommand.RequestFail) {
         next = this.onRequestFail(state, (TransportCommand.RequestFail) command);
      } else if (command instanceof TransportCommand.SetEncryption) {
         next = this.onSetEncryption(state, (TransportCommand.SetEncryption) command);
      } else if (command instanceof TransportCommand.Disconnect) {
         next = this.onDisconnect(state, (TransportCommand.Disconnect) command);
      } else if (command instanceof TransportCommand.WakeUp) {
         next = this.handleWakeUp(state, (TransportCommand.WakeUp) command);
      } else {
         if (!(command instanceof TransportCommand.ListenForPw)) {
            throw new NoWhenBranchMatchedException();
         }

         next = this.onListenForPw(state, (TransportCommand.ListenForPw) command);
      }

      return next;
   }

   /**
    * Translates each public ReaderCommand into its transport command and posts it, so the caller
    * never waits for the reduction. Send's acknowledged flag becomes Request's expect-response
    * flag, and WakeUp's payload becomes the sequence written to the reader.
    */
   @Override
   public void sendCommand(ReaderCommand action) {
      this.logger.debug(Intrinsics.stringPlus("Scheduling command ", action));
      TransportCommand command;
      if (action instanceof ReaderCommand.Connect) {
         ReaderCommand.Connect connect = (ReaderCommand.Connect) action;
         command = new TransportCommand.ConnectToPw(connect.getName(), connect.getTransport());
      } else if (action instanceof ReaderCommand.Disconnect) {
         command = TransportCommand.Disconnect.INSTANCE;
      } else if (action instanceof ReaderCommand.Send) {
         ReaderCommand.Send send = (ReaderCommand.Send) action;
         command = new TransportCommand.Request(send.getFrame(), send.isAcknowledged());
      } else if (action instanceof ReaderCommand.Encrypt) {
         command = new TransportCommand.SetEncryption(((ReaderCommand.Encrypt) action).getKey());
      } else {
         if (!(action instanceof ReaderCommand.WakeUp)) {
            throw new NoWhenBranchMatchedException();
         }

         command = new TransportCommand.WakeUp(((ReaderCommand.WakeUp) action).getPayload());
      }

      this.enqueue(command);
   }

   @Override
   public ObservableState<ReaderState> getState() {
      return this.state;
   }

   /**
    * Side effects for each transition. Entering a connecting state starts a worker thread,
    * entering Sent writes the frame, entering Received decides between Ready and ListenFor, and
    * the disconnecting states close channels. Follow-ups go through enqueue. Checked exceptions
    * from close calls are rethrown unchecked through sneakyThrow.
    */
   public final void mutate(final ReaderState oldState, final ReaderState newState) {
      try {
         ThreadFactory factory;
         String threadName;
         Function0<Unit> body;
         if (newState instanceof ReaderState.ConnectingToPw) {
            // Re-entering a connecting state would start a second worker on the same transport, so
            // this transition is rejected.
            if (oldState instanceof ReaderState.ConnectingToPw) {
               throw new AssertionError("The state transition is not allowed");
            }

            // The id ties a thread name to its log lines. For example, state name reader and time
            // 1234 give the name reader-1234-pw-monitor.
            final long id = this.clock.now();
            factory = ThreadFactory.DEFAULT;
            threadName = ((ReaderState.ConnectingToPw) newState).getName() + "-" + id + "-pw-monitor";
            body = () -> {
               runPowerReader(((ReaderState.ConnectingToPw) newState).getTransport(), id);
               return Unit.INSTANCE;
            };
         } else if (newState instanceof ReaderState.ConnectingToRx) {
            if (oldState instanceof ReaderState.ConnectingToRx) {
               throw new AssertionError("The state transition is not allowed");
            }

            final long id = this.clock.now();
            factory = ThreadFactory.DEFAULT;
            threadName = ((ReaderState.ConnectingToRx) newState).getName() + "-" + id + "-rx-reader";
            body = () -> {
               runRxReader(((ReaderState.ConnectingToRx) newState).getTransport(), id);
               return Unit.INSTANCE;
            };
         } else {
            TransportCommand command;
            if (newState instanceof ReaderState.Sent) {
               // Frames are written when leaving an idle session state, or when a new request
               // follows a single final frame in Received. A Sent reached from Received through
               // ListenFor only changes what is awaited.
               if (!(oldState instanceof ReaderState.ConnectedToRx) && !(oldState instanceof ReaderState.Encrypted)
                     && !(oldState instanceof ReaderState.Received && ((ReaderState.Received) oldState).getSecondFrame() == null)) {
                  return;
               }

               final ReaderState.Sent sent = (ReaderState.Sent) newState;
               this.logger.debug(Intrinsics.stringPlus("App -> Reader ", sent.getFrame()));
               try {
                  // The frame is converted by decrypt with the session key (null when unencrypted)
                  // and written to the session's writer. An IOException falls through to
                  // RequestFail.
                  sent.getFrame().decrypt(sent.getKey(), 0).writeTo(sent.getSession().getRxWriter());
                  if (sent.isAcknowledged()) {
                     // When a response is expected, a ten-second timer keyed by this transport's
                     // name enqueues Timeout for this exact frame. A matching response cancels the
                     // timer by the same key.
                     this.reader.postDelayed(this.name, 10L, TimeUnit.SECONDS, () -> {
                        enqueue(new TransportCommand.Timeout(sent.getFrame()));
                        return Unit.INSTANCE;
                     });
                     return;
                  }

                  // No response is expected, so the exchange completes as soon as the write
                  // succeeds.
                  enqueue(new TransportCommand.Ready(sent.getFrame()));
                  return;
               } catch (IOException e) {
                  this.logger.error("Error sending data", e);
                  // RequestFail turns Sent into NotSent, and the enqueued Ready(null) then brings
                  // the session back to idle.
                  command = TransportCommand.RequestFail.INSTANCE;
               }
            } else if (newState instanceof ReaderState.Received) {
               ReaderState.Received received = (ReaderState.Received) newState;
               // A lone frame is complete; Ready with it matches onReady's reference check against
               // the first frame.
               if (received.getSecondFrame() == null) {
                  command = new TransportCommand.Ready(received.getFirstFrame());
               } else if (received.getSecondFrame().getId() == received.getFirstFrame().getId()) {
                  // Matching ids mean the request was answered, so the pending timeout is
                  // cancelled before the session returns to idle.
                  this.reader.cancel(this.name);
                  command = new TransportCommand.Ready(received.getFirstFrame());
               } else {
                  // The ids differ, so the state keeps waiting for the frame it expects; see
                  // onListenFor.
                  command = new TransportCommand.ListenFor(received.getSecondFrame(), received.getFirstFrame());
               }
            } else if (newState instanceof ReaderState.WakingUp) {
               ReaderState.WakingUp wakingUp = (ReaderState.WakingUp) newState;
               try {
                  // The wake-up nonce is written to the write channel of the PW endpoints. On
                  // success ListenForPw moves to AwaitingForPower; a write failure disconnects
                  // instead.
                  wakingUp.getEndpoints().getWriteChannel().writeFrame(
                        ByteSource.ByteSourceCompanion.wrap$default(ByteSource.COMPANION, wakingUp.getNonce(), 0, 0, 6, null));
                  enqueue(TransportCommand.ListenForPw.INSTANCE);
                  return;
               } catch (IOException e) {
                  this.logger.error("Error sending waking up sequence", e);
                  command = TransportCommand.Disconnect.INSTANCE;
               }
            } else if (newState instanceof ReaderState.Timeout || newState instanceof ReaderState.NotSent) {
               // Both end an exchange with nothing left to wait for, and onReady accepts any frame
               // for them, so null is passed.
               command = new TransportCommand.Ready(null);
            } else {
               if (newState instanceof ReaderState.AwaitingForPower) {
                  // AwaitingForPower reached from a session state closes the RX reader and writer.
                  // From ConnectedToPw or WakingUp there is no session to close.
                  if (!(oldState instanceof ReaderInfoWithSession)) {
                     return;
                  }

                  SessionInfo session = ((ReaderInfoWithSession) oldState).getSession();
                  session.getRxChannel().close();
                  session.getRxWriter().close();
               } else if (newState instanceof ReaderState.DisconnectingFromRx) {
                  ReaderState.DisconnectingFromRx disconnecting = (ReaderState.DisconnectingFromRx) newState;
                  // A second DisconnectingFromRx results from DisconnectFromPw arriving
                  // mid-teardown. The new state must carry no endpoints, and the PW channels from
                  // the previous state are closed here.
                  if (oldState instanceof ReaderState.DisconnectingFromRx) {
                     if (disconnecting.getEndpoints() != null) {
                        throw new AssertionError();
                     }

                     closePwEndpoints(((ReaderState.DisconnectingFromRx) oldState).getEndpoints());
                     return;
                  }

                  // Entering with null endpoints straight from a session state means the PW thread
                  // already ended, so its channels are closed along with the RX session below.
                  if (disconnecting.getEndpoints() == null && oldState instanceof ReaderInfoWithSession) {
                     closePwEndpoints(((ReaderInfoWithSession) oldState).getEndpoints());
                  }

                  disconnecting.getSession().getRxChannel().close();
                  disconnecting.getSession().getRxWriter().close();
               } else if (newState instanceof ReaderState.DisconnectingFromPw) {
                  // The read, status and write channels of the endpoints are all closed. A
                  // repeated DisconnectingFromPw is rejected because those channels were already
                  // closed on the first entry.
                  if (oldState instanceof ReaderState.DisconnectingFromPw) {
                     throw new AssertionError();
                  }

                  ReaderEndpoints endpoints = ((ReaderState.DisconnectingFromPw) newState).getEndpoints();
                  endpoints.getReadChannel().close();
                  endpoints.getStatusChannel().close();
                  endpoints.getWriteChannel().close();
               } else if (newState instanceof ReaderState.Disconnected && oldState instanceof ReaderInfo
                     && !(oldState instanceof ReaderState.DisconnectingFromPw)) {
                  closePwEndpoints(((ReaderInfo) oldState).getEndpoints());
               }

               return;
            }

            enqueue(command);
            return;
         }

         // Only the two connecting branches reach this point; every other branch returned. The
         // thread runs the body built above under the chosen name.
         ThreadFactory.ThreadFactoryDefaults.newThreadDefault(factory, threadName, false, body, 2, null).start();
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   // Closes the status and write channels of endpoints dropped when the power thread ends.
   private void closePwEndpoints(ReaderEndpoints endpoints) throws IOException {
      // Null is accepted because a DisconnectingFromRx entered after DisconnectFromPw carries no
      // endpoints.
      if (endpoints != null) {
         endpoints.getStatusChannel().close();
         endpoints.getWriteChannel().close();
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Closed set of inputs to reduce. The private constructor plus the marker constructor limit
    * subclasses to this class, and stateless commands are singletons. toString feeds both the
    * transition log in mutateState and InvalidActionError messages.
    */
   public abstract static class TransportCommand {
      private TransportCommand() {
      }

      public TransportCommand(DefaultConstructorMarker marker) {
         this();
      }

      public static final class ConnectToPw extends ReaderTransport.TransportCommand {
         private final String name;
         private final ServiceLister connection;

         public ConnectToPw(String name, ServiceLister connection) {
            super(null);
            this.name = name;
            this.connection = connection;
         }

         public final String getName() {
            return this.name;
         }

         public final ServiceLister getConnection() {
            return this.connection;
         }

         @Override
         public String toString() {
            return "ConnectToPw";
         }
      }

      /**
       * runPowerReader fills the fields in order: pwCharacteristic holds the PW notification
       * reader, pwReader the CN reader and pwWriter the CN writer. onConnectedToPw builds
       * ReaderEndpoints from them in that same order.
       */
      public static final class ConnectedToPw extends ReaderTransport.TransportCommand {
         private final FrameReader pwCharacteristic;
         private final FrameReader pwReader;
         private final FrameWriter pwWriter;

         public ConnectedToPw(FrameReader pwCharacteristic, FrameReader pwReader, FrameWriter pwWriter) {
            super(null);
            this.pwCharacteristic = pwCharacteristic;
            this.pwReader = pwReader;
            this.pwWriter = pwWriter;
         }

         public final FrameReader getPwReader() {
            return this.pwReader;
         }

         public final FrameWriter getPwWriter() {
            return this.pwWriter;
         }

         public final FrameReader getPwCharacteristic() {
            return this.pwCharacteristic;
         }

         @Override
         public String toString() {
            return "ConnectedToPw";
         }
      }

      public static final class DisconnectFromPw extends ReaderTransport.TransportCommand {
         public static final ReaderTransport.TransportCommand.DisconnectFromPw INSTANCE = new ReaderTransport.TransportCommand.DisconnectFromPw();

         private DisconnectFromPw() {
            super(null);
         }

         @Override
         public String toString() {
            return "DisconnectFromPw";
         }
      }

      /**
       * rxChannel parses incoming responses, while rxWriter is the writer opened on the TX
       * characteristic; mutate writes outgoing frames to it.
       */
      public static final class ConnectedToRx extends ReaderTransport.TransportCommand {
         private final ResponseStreamReader rxChannel;
         private final FrameWriter rxWriter;

         public ConnectedToRx(ResponseStreamReader rxChannel, FrameWriter rxWriter) {
            super(null);
            this.rxChannel = rxChannel;
            this.rxWriter = rxWriter;
         }

         public final ResponseStreamReader getRxChannel() {
            return this.rxChannel;
         }

         public final FrameWriter getRxWriter() {
            return this.rxWriter;
         }

         @Override
         public String toString() {
            return "ConnectedToRx";
         }
      }

      public static final class DisconnectFromRx extends ReaderTransport.TransportCommand {
         public static final ReaderTransport.TransportCommand.DisconnectFromRx INSTANCE = new ReaderTransport.TransportCommand.DisconnectFromRx();

         private DisconnectFromRx() {
            super(null);
         }

         @Override
         public String toString() {
            return "DisconnectFromRx";
         }
      }

      public static final class SetEncryption extends ReaderTransport.TransportCommand {
         private final Crypter encryption;

         public SetEncryption(Crypter encryption) {
            super(null);
            this.encryption = encryption;
         }

         public final Crypter getEncryption() {
            return this.encryption;
         }

         @Override
         public String toString() {
            return "SetEncryption";
         }
      }

      /**
       * flag is the single byte of a PW notification, and data is the CN value that runPowerReader
       * copied once when it started.
       */
      public static final class PowerInfo extends ReaderTransport.TransportCommand {
         private final byte flag;
         private final byte[] data;

         public PowerInfo(byte flag, byte[] data) {
            super(null);
            this.flag = flag;
            this.data = data;
         }

         public final byte[] getData() {
            return this.data;
         }

         public final byte getFlag() {
            return this.flag;
         }

         @Override
         public String toString() {
            return "PowerInfo";
         }
      }

      /**
       * expectResponse decides in mutate between arming a timeout and enqueuing Ready right after
       * the write.
       */
      public static final class Request extends ReaderTransport.TransportCommand {
         private final Container frame;
         private final boolean expectResponse;

         public Request(Container frame, boolean expectResponse) {
            super(null);
            this.frame = frame;
            this.expectResponse = expectResponse;
         }

         public final Container getFrame() {
            return this.frame;
         }

         public final boolean getExpectResponse() {
            return this.expectResponse;
         }

         @Override
         public String toString() {
            // Includes the frame id so that transition logs can tell successive requests apart.
            return "Request(" + this.frame.getId() + ", " + this.expectResponse + ")";
         }
      }

      public static final class Response extends ReaderTransport.TransportCommand {
         private final emv.apdu.Response container;

         public Response(emv.apdu.Response container) {
            super(null);
            this.container = container;
         }

         public final emv.apdu.Response getContainer() {
            return this.container;
         }

         @Override
         public String toString() {
            return "Response";
         }
      }

      /**
       * frame is compared by reference in onTimeout, so only the frame that armed the timer can
       * expire it.
       */
      public static final class Timeout extends ReaderTransport.TransportCommand {
         private final Container frame;

         public Timeout(Container frame) {
            super(null);
            this.frame = frame;
         }

         public final Container getFrame() {
            return this.frame;
         }

         @Override
         public String toString() {
            return "Timeout";
         }
      }

      public static final class RequestFail extends ReaderTransport.TransportCommand {
         public static final ReaderTransport.TransportCommand.RequestFail INSTANCE = new ReaderTransport.TransportCommand.RequestFail();

         private RequestFail() {
            super(null);
         }

         @Override
         public String toString() {
            return "RequestFail";
         }
      }

      /**
       * frame is null when sent for Timeout or NotSent; Received and Sent require their own frame
       * by reference.
       */
      public static final class Ready extends ReaderTransport.TransportCommand {
         private final Container frame;

         public Ready(Container frame) {
            super(null);
            this.frame = frame;
         }

         public final Container getFrame() {
            return this.frame;
         }

         @Override
         public String toString() {
            return "Ready";
         }
      }

      /**
       * from becomes the frame the new Sent waits on, and to must be the first frame of the
       * current Received.
       */
      public static final class ListenFor extends ReaderTransport.TransportCommand {
         private final Container from;
         private final Container to;

         public ListenFor(Container from, Container to) {
            super(null);
            this.from = from;
            this.to = to;
         }

         public final Container getFrom() {
            return this.from;
         }

         public final Container getTo() {
            return this.to;
         }

         @Override
         public String toString() {
            return "ListenFor";
         }
      }

      /**
       * sequence becomes the WakingUp value that mutate writes to the reader's write channel.
       */
      public static final class WakeUp extends ReaderTransport.TransportCommand {
         private final byte[] sequence;

         public WakeUp(byte[] sequence) {
            super(null);
            this.sequence = sequence;
         }

         public final byte[] getSequence() {
            return this.sequence;
         }

         @Override
         public String toString() {
            return "WakeUp";
         }
      }

      public static final class ListenForPw extends ReaderTransport.TransportCommand {
         public static final ReaderTransport.TransportCommand.ListenForPw INSTANCE = new ReaderTransport.TransportCommand.ListenForPw();

         private ListenForPw() {
            super(null);
         }

         @Override
         public String toString() {
            return "ListenForPw";
         }
      }

      public static final class Disconnect extends ReaderTransport.TransportCommand {
         public static final ReaderTransport.TransportCommand.Disconnect INSTANCE = new ReaderTransport.TransportCommand.Disconnect();

         private Disconnect() {
            super(null);
         }

         @Override
         public String toString() {
            return "Disconnect";
         }
      }
   }

   /**
    * Extends AssertionError, so the ordinary exception handling in the worker threads does not
    * catch it when it comes out of reduce. The message names the command and state through their
    * toString.
    */
   public static final class InvalidActionError extends AssertionError {
      public InvalidActionError(ReaderState state, TransportCommand action) {
         super("Action " + action + " is not supported in state " + state);
      }
   }
}
