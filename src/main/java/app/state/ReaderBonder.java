/*
 * Runs reader pairing ("bonding") as a state machine. External BondingAction requests arrive
 * through onAction and reader state changes arrive through the observer; both become BonderAction
 * values. handleAction reduces each one against the current BonderState inside stateStore.update,
 * and reduce picks a transitionFrom method by state class. handleTransition, reached through
 * StateMutator with the previous and next state, does the entry work for the new state, such as
 * sending reader messages, checking MACs and storing the key. It then republishes a simplified
 * BondingState, and checks that fail during entry are posted back as ReaderFailureAction. One
 * CryptoChannel is shared by every step of a run.
 */
package app.state;

import app.cardreader.CardReaderInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.reader2.CancelCommand;
import app.reader2.ReaderSession2;
import app.reader2.ReconnectCommand;
import app.reader2.ResetCommand;
import app.state2.MutableState;
import app.state2.ValueListener;
import keystore.Crypter;
import keystore.KeyVault;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import logging.Logger;
import org.jetbrains.annotations.NotNull;
import threads.Scheduler;

/**
 * Apart from the data held inside pairingCrypto, all progress is kept in stateStore. What the
 * bonder does next therefore depends only on the current BonderState and the incoming action.
 */
public final class ReaderBonder implements app.modelpicker.ReaderBonder {
	
	/**
	 * Receives the Save action once bonding reaches DoneState. Earlier steps talk only to the
	 * StatefulReader carried in the session-holding states.
	 */
	private final ReaderSession2 messenger;
	/**
	 * Supplies pairingCrypto. On entry to SetEncryptionState it stores the derived key under
	 * readerId and returns it as a Crypter.
	 */
	private final KeyVault keyStore;
	/**
	 * Shared by two paths: the reader state subscription hands it to observer, and postAction
	 * queues deferred actions on it.
	 */
	private final Scheduler dispatcher;
	/**
	 * Used as the storage key for the pairing key and as the reader name recorded in DoneState.
	 */
	private final String readerId;
	/**
	 * Invoked only when Start arrives in InitialState. The reader it returns becomes the session
	 * carried unchanged through every later SessionHolder state of that run.
	 */
	private final Function0<StatefulReader> sessionSupplier;
	/**
	 * Obtained once per bonder, and successive steps both write to it (setKey) and read from it
	 * (getCounter, getMac, getCipherText). The values each step sees therefore depend on the order
	 * in which the states are entered.
	 */
	private final CryptoChannel pairingCrypto;
	/**
	 * Created with a StateMutator so that state changes can be forwarded to handleTransition as
	 * (old, new) pairs.
	 */
	private final MutableState<BonderState> stateStore;
	/**
	 * Exposed through getState. It starts at Finalizing and each handleTransition call overwrites
	 * it with toPublicState(newState), ignoring its previous value.
	 */
	private final MutableState<BondingState> publicState;

	// Translates state changes of the reader into bonder actions.
	private final ValueListener<ReaderState> observer = new ValueListener<ReaderState>() {
		@Override
		public void onChanged(ReaderState readerState) {
			BonderAction action;
			// Checks run top to bottom and the first match wins. Byte payloads are copied from the
			// reader state into the action by reference, as the same arrays.
			if (readerState instanceof TerminalState.BaseState.UnauthorizedState) {
				action = BonderAction.ConnectedAction.INSTANCE;
			} else if (readerState instanceof TerminalState.BaseState.PairingStartedState) {
				// These bytes become the nonce of SharingConfirmState, which is checked with
				// checkMac when that state is entered.
				action = new BonderAction.PairingStartedAction(((TerminalState.BaseState.PairingStartedState) readerState).getBytes());
			} else if (readerState instanceof TerminalState.BaseState.ConfirmSharedState) {
				action = new BonderAction.ConfirmSharedAction(((TerminalState.BaseState.ConfirmSharedState) readerState).getBytes());
			} else if (readerState instanceof TerminalState.BaseState.NonceSharedState) {
				action = new BonderAction.NonceSharedAction(((TerminalState.BaseState.NonceSharedState) readerState).getBytes());
			} else if (readerState instanceof TerminalState.BaseState.DisplayingCheckValueState) {
				// Unlike the other payloads, this value is not taken from the reader state. It is
				// read from pairingCrypto's counter at the moment this state is observed, and it
				// becomes the check value of ConfirmCodeState.
				action = new BonderAction.DisplayingCheckValueAction(pairingCrypto.getCounter());
			} else if (readerState instanceof TerminalState.BaseState.CheckValueConfirmedState) {
				action = BonderAction.CheckValueConfirmedAction.INSTANCE;
			} else if (readerState instanceof TerminalState.BaseState.CheckValueRejectedState) {
				action = BonderAction.CheckValueRejectedAction.INSTANCE;
			} else if (readerState instanceof TerminalState.BaseState.CheckValueTimeoutState) {
				action = BonderAction.CheckValueTimeoutAction.INSTANCE;
			} else if (readerState instanceof TerminalState.BaseState.PairingFinishedState) {
				action = BonderAction.PairingFinishedAction.INSTANCE;
			} else if (readerState instanceof TerminalState.BaseState.UnknownState) {
				action = BonderAction.ReaderUnknownAction.INSTANCE;
			} else if (readerState instanceof TerminalState.BaseState.NotConfiguredState) {
				// The CardReaderInfo carried here is what lets SetEncryptionState or
				// FetchingInfoState finish in DoneState.
				action = new BonderAction.ReaderInfoAction(((TerminalState.BaseState.NotConfiguredState) readerState).getReader());
			} else if (
					(readerState instanceof ReaderState.Failed) ||
					(readerState instanceof ReaderState.Closed) ||
					(readerState instanceof ReaderState.Connecting) ||
					(readerState instanceof ReaderState.Connected)
			) {
				// Every state from Connecting to FetchingInfo turns ConnectionLostAction into
				// Failed(TransportError). Any of these four generic reader states seen during
				// bonding therefore ends the run.
				action = BonderAction.ConnectionLostAction.INSTANCE;
			} else if (readerState instanceof ReaderState.Unknown) {
				// Every session-holding state maps this to Failed(InvalidHardware).
				action = BonderAction.InvalidHardwareAction.INSTANCE;
			} else {
				// Reader states not listed above produce no action, so the bonder state stays as
				// it is.
				return;
			}
			handleAction(action);
		}
	};

	/**
	 * The given initialState becomes the first internal state. The public state starts at
	 * Finalizing whatever is passed here, until the first transition replaces it.
	 */
	public ReaderBonder(
			@NotNull ReaderSession2 messenger,
			@NotNull KeyVault keyStore,
			@NotNull Scheduler dispatcher,
			@NotNull String readerId,
			@NotNull Function0<? extends StatefulReader> sessionSupplier,
			@NotNull BonderState initialState
	) {
		this.messenger = messenger;
		this.keyStore = keyStore;
		this.dispatcher = dispatcher;
		this.readerId = readerId;
		// The cast only narrows the declared type parameter. The supplier is only ever invoked to
		// produce a reader and never given one.
		this.sessionSupplier = (Function0<StatefulReader>) sessionSupplier;
		// Fetched here, before any state change, so it is ready when StartingPairingState first
		// reads the session key.
		this.pairingCrypto = keyStore.getRandom();
		stateStore = MutableState.Companion.create(initialState, new StateMutator(this));
		publicState = MutableState.Companion.create$default(MutableState.Companion, BondingState.Finalizing.INSTANCE, null, 2, null);
	}

	// Bit 0x20 of the mask selects the default initial state.
	public ReaderBonder(
			@NotNull ReaderSession2 messenger,
			@NotNull KeyVault keyStore,
			@NotNull Scheduler dispatcher,
			@NotNull String readerId,
			@NotNull Function0<? extends StatefulReader> sessionSupplier,
			BonderState initialState,
			int defaultsMask,
			DefaultConstructorMarker marker
	) {
		// 0x20 is bit 5, the slot of the sixth parameter, initialState. For example, mask 0x20
		// gives 0x20 & 0x20 = 0x20, which is not 0, so InitialState.INSTANCE is used and the
		// initialState argument is dropped.
		this(messenger, keyStore, dispatcher, readerId, sessionSupplier, (defaultsMask & 0x20) != 0 ? BonderState.InitialState.INSTANCE : initialState);
	}

	// Lets the state mutator reference reach the private transition handler.
	public static final void applyTransition(ReaderBonder readerBonder, BonderState oldState, BonderState newState) {
		readerBonder.handleTransition(oldState, newState);
	}

	/**
	 * Each block fires only when newState has its type and oldState does not, so entry work runs
	 * once per entry. A state returned unchanged, as Failed and Done are, triggers nothing.
	 * newState has exactly one class, so at most one entry block matches. Session cleanup and the
	 * public-state update follow in that order.
	 */
	private void handleTransition(BonderState oldState, final BonderState newState) {
		// The observer is subscribed before ResetCommand is dispatched, so the subscription
		// already exists when the reader responds. The first expected answer is UnauthorizedState,
		// which becomes ConnectedAction.
		if ((!(oldState instanceof BonderState.ConnectingState)) && (newState instanceof BonderState.ConnectingState)) {
			((BonderState.ConnectingState) newState).getSession().getState().subscribe(observer, dispatcher);
			((BonderState.ConnectingState) newState).getSession().dispatch(ResetCommand.INSTANCE);
		}
		// Opens pairing by sending a FrameMessage built from pairingCrypto's session key. The
		// reader's reply is expected as PairingStartedState.
		if ((!(oldState instanceof BonderState.StartingPairingState)) && (newState instanceof BonderState.StartingPairingState)) {
			((BonderState.StartingPairingState) newState).getSession().dispatch(new FrameMessage(pairingCrypto.getSessionKey()));
		}
		if ((!(oldState instanceof BonderState.SharingConfirmState)) && (newState instanceof BonderState.SharingConfirmState)) {
			// The nonce holds the PairingStarted bytes. On success the IV is sent. On failure a
			// ReaderFailureAction is posted, and SharingConfirmState turns it into
			// Failed(InvalidPublicKey).
			if (pairingCrypto.checkMac(((BonderState.SharingConfirmState) newState).getNonce())) {
				((BonderState.SharingConfirmState) newState).getSession().dispatch(new ResponseMessage(pairingCrypto.getIv()));
			} else {
				// Posted rather than reduced inline, so the failure is reduced later against
				// whatever state is current at that time.
				postAction(new BonderAction.ReaderFailureAction(BondingError.InvalidPublicKey));
			}
		}
		if ((!(oldState instanceof BonderState.SharingNonceState)) && (newState instanceof BonderState.SharingNonceState)) {
			// The ConfirmShared bytes are handed to setKey first, and the RequestMessage is built
			// from getPublicKey afterwards. Keep this order: later steps read from the same
			// pairingCrypto.
			pairingCrypto.setKey(((BonderState.SharingNonceState) newState).getNonce());
			((BonderState.SharingNonceState) newState).getSession().dispatch(
					new RequestMessage(pairingCrypto.getPublicKey())
			);
		}
		if ((!(oldState instanceof BonderState.StartingCodeComparisonState)) && (newState instanceof BonderState.StartingCodeComparisonState)) {
			// The code holds the NonceShared bytes. On success AltProtocol.instance is sent; on
			// failure the posted ReaderFailureAction leads to Failed(InvalidNonce).
			if (pairingCrypto.verifyMac(((BonderState.StartingCodeComparisonState) newState).getCode())) {
				((BonderState.StartingCodeComparisonState) newState).getSession().dispatch(AltProtocol.instance);
			} else {
				postAction(new BonderAction.ReaderFailureAction(BondingError.InvalidNonce));
			}
		}
		// Reached only after the user confirmed and the reader reported CheckValueConfirmed. Sends
		// a ConfigMessage carrying pairingCrypto's MAC.
		if ((!(oldState instanceof BonderState.FinalizingState)) && (newState instanceof BonderState.FinalizingState)) {
			((BonderState.FinalizingState) newState).getSession().dispatch(new ConfigMessage(true, pairingCrypto.getMac()));
		}
		if ((!(oldState instanceof BonderState.SetEncryptionState)) && (newState instanceof BonderState.SetEncryptionState)) {
			// The key must be stored before getCrypter reads it back under the same readerId.
			// Swapping the two calls would look up a key that has not been written yet.
			keyStore.storeKey(readerId, pairingCrypto.getCipherText());
			Crypter key = keyStore.getCrypter(readerId);
			if (key != null) {
				((BonderState.SetEncryptionState) newState).getSession().dispatch(new DeviceKeyMessage(key));
			} else {
				// A null Crypter means no device key can be sent. The posted failure becomes
				// Failed(NoEncryption) in SetEncryptionState.
				postAction(new BonderAction.ReaderFailureAction(BondingError.NoEncryption));
			}
		}
		// Entered when the reader reports UnknownState after the device key was sent. A reconnect
		// is issued, and the reader info is then expected back as NotConfiguredState.
		if ((!(oldState instanceof BonderState.FetchingInfoState)) && (newState instanceof BonderState.FetchingInfoState)) {
			((BonderState.FetchingInfoState) newState).getSession().dispatch(ReconnectCommand.INSTANCE);
		}
		if ((!(oldState instanceof BonderState.DoneState)) && (newState instanceof BonderState.DoneState)) {
			// Save goes to messenger, not to the session. It hands over the reader name, the info
			// and the session itself.
			messenger.dispatch(new ReaderSession2.ReaderAction.Save(
					((BonderState.DoneState) newState).getReaderName(),
					((BonderState.DoneState) newState).getInfo(),
					((BonderState.DoneState) newState).getSession()
			));
		}

		// Leaving the session-holding states, to Done or Failed, stops observation. Initial to
		// Failed skips this block because InitialState holds no session.
		if ((oldState instanceof SessionHolder) && (!(newState instanceof SessionHolder))) {
			((SessionHolder) oldState).getSession().getState().removeObserver(observer);
			// Only failure cancels the reader. DoneState is not a SessionHolder-to-SessionHolder
			// case, and its session was handed over in Save. For example, Stop in
			// SharingNonceState gives Failed(Cancelled): the observer is removed and CancelCommand
			// is dispatched.
			if (newState instanceof BonderState.FailedState) {
				((SessionHolder) oldState).getSession().dispatch(CancelCommand.INSTANCE);
			}
		}

		// Maps newState and ignores the previous public value. It runs after the entry work above,
		// so subscribers see the new public state only after that work's dispatch calls have
		// returned.
		final class PublicStateUpdate extends Lambda<BondingState> implements Function1<BondingState, BondingState> {
			PublicStateUpdate() {
				super(1);
			}

			@Override
			public final BondingState invoke(BondingState bondingState) {
				return toPublicState(newState);
			}
		}
		getState().update(new PublicStateUpdate());
	}

	/**
	 * Queues the action on the scheduler instead of reducing it immediately. handleTransition
	 * calls this while stateStore.update may still be in progress, and the queued action reduces
	 * against the state that is current when it runs.
	 */
	private final void postAction(final BonderAction readerBonderAction) {
		final class ActionPost extends Lambda<Unit> implements Function0<Unit> {
			ActionPost() {
				super(0);
			}

			@Override
			public Unit invoke() {
				run();
				return Unit.INSTANCE;
			}

			public final void run() {
				handleAction(readerBonderAction);
			}
		}
		// The wrapper only calls handleAction; Unit is returned to satisfy the Function0 shape.
		dispatcher.postImmediately(new ActionPost());
	}

	/**
	 * Only external requests are valid before a reader exists. Any BonderAction other than
	 * ReaderActionReceived, and any BondingAction other than Start or Stop, throws.
	 */
	private BonderState transitionFromInitial(BonderState.InitialState state, BonderAction action) {
		if (!(action instanceof BonderAction.ReaderActionReceived)) {
			throw new InvalidTransitionException(state, action);
		}
		BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
		BonderState newState;
		if (bondingAction instanceof BondingAction.Start) {
			// The only place a reader is created. Entering ConnectingState then subscribes to it
			// and resets it.
			newState = new BonderState.ConnectingState(this.sessionSupplier.invoke());
		} else if (bondingAction instanceof BondingAction.Stop) {
			// No reader was created yet, so nothing is cancelled on this path.
			newState = new BonderState.FailedState(BondingError.Cancelled);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Serves ConnectingState (see reduce). Unlike the later pairing states, it does not accept
	 * ReaderFailureAction, which would throw here.
	 */
	private BonderState transitionFromCodeComparison(BonderState.ConnectingState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.ConnectedAction) {
			// The same session instance moves on. handleTransition skips re-subscribing because
			// the Connecting entry block checks only for ConnectingState.
			newState = new BonderState.StartingPairingState(state.getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Shared pattern from here on: Stop gives Cancelled, ConnectionLost gives TransportError,
	 * InvalidHardware gives InvalidHardware, and an unlisted action type throws.
	 */
	private BonderState transitionFromStartingPairing(BonderState.StartingPairingState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.PairingStartedAction) {
			// The PairingStarted bytes become the nonce of SharingConfirmState, checked with
			// checkMac on entry.
			newState = new BonderState.SharingConfirmState(((BonderAction.PairingStartedAction) action).getSession(), state.getSession());
		} else if (action instanceof BonderAction.ReaderFailureAction) {
			newState = new BonderState.FailedState(((BonderAction.ReaderFailureAction) action).getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * ReaderFailureAction must be accepted here, because entering SharingConfirmState posts one
	 * when checkMac fails.
	 */
	private BonderState transitionFromSharingConfirm(BonderState.SharingConfirmState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.ConfirmSharedAction) {
			// The ConfirmShared bytes become the nonce of SharingNonceState, which setKey consumes
			// on entry.
			newState = new BonderState.SharingNonceState(((BonderAction.ConfirmSharedAction) action).getSession(), state.getSession());
		} else if (action instanceof BonderAction.ReaderFailureAction) {
			newState = new BonderState.FailedState(((BonderAction.ReaderFailureAction) action).getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Accepts ReaderFailureAction like its neighbours, although entering SharingNonceState posts
	 * none itself.
	 */
	private BonderState transitionFromSharingNonce(BonderState.SharingNonceState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.NonceSharedAction) {
			// The NonceShared bytes become the code checked by verifyMac on entry.
			newState = new BonderState.StartingCodeComparisonState(((BonderAction.NonceSharedAction) action).getSession(), state.getSession());
		} else if (action instanceof BonderAction.ReaderFailureAction) {
			newState = new BonderState.FailedState(((BonderAction.ReaderFailureAction) action).getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Accepts ReaderFailureAction for a failed verifyMac posted on entry to
	 * StartingCodeComparisonState.
	 */
	private BonderState transitionFromStartingCodeComparison(BonderState.StartingCodeComparisonState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.DisplayingCheckValueAction) {
			// The counter value becomes the check value shown to the user through
			// BondingState.ConfirmCode.
			newState = new BonderState.ConfirmCodeState(((BonderAction.DisplayingCheckValueAction) action).getSession(), state.getSession());
		} else if (action instanceof BonderAction.ReaderFailureAction) {
			newState = new BonderState.FailedState(((BonderAction.ReaderFailureAction) action).getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Waits for the user while the reader may still reject or time out. ReaderFailureAction and a
	 * Start request both throw here.
	 */
	private BonderState transitionFromConfirmCode(BonderState.ConfirmCodeState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else if (bondingAction instanceof BondingAction.ConfirmCode) {
				// The check value is carried over unchanged; for example, a value of 1234 in
				// ConfirmCodeState stays 1234 in ConfirmCodeOnReaderState.
				newState = new BonderState.ConfirmCodeOnReaderState(state.getCheckValue(), state.getSession());
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.CheckValueRejectedAction) {
			newState = new BonderState.FailedState(BondingError.CodeRejected);
		} else if (action instanceof BonderAction.CheckValueTimeoutAction) {
			newState = new BonderState.FailedState(BondingError.ConfirmCodeTimeout);
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Only the reader's CheckValueConfirmed advances. A second ConfirmCode from the user throws
	 * here.
	 */
	private BonderState transitionFromConfirmCodeOnReader(BonderState.ConfirmCodeOnReaderState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.CheckValueConfirmedAction) {
			newState = new BonderState.FinalizingState(state.getSession());
		} else if (action instanceof BonderAction.CheckValueRejectedAction) {
			newState = new BonderState.FailedState(BondingError.CodeRejected);
		} else if (action instanceof BonderAction.CheckValueTimeoutAction) {
			newState = new BonderState.FailedState(BondingError.ConfirmCodeTimeout);
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * PairingFinished is the only way forward. ReaderFailureAction is not accepted in this state.
	 */
	private BonderState transitionFromFinalizing(BonderState.FinalizingState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.PairingFinishedAction) {
			newState = new BonderState.SetEncryptionState(state.getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * The device key has been dispatched, and the reader answers in one of two ways. UnknownState
	 * leads to FetchingInfo, and a reader that reports its info goes straight to Done.
	 */
	private BonderState transitionFromSetEncryption(BonderState.SetEncryptionState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.ReaderUnknownAction) {
			// Reconnecting happens on entry to FetchingInfoState; that state then waits for the
			// same ReaderInfoAction handled below.
			newState = new BonderState.FetchingInfoState(state.getSession());
		} else if (action instanceof BonderAction.ReaderInfoAction) {
			// The driver asks for the reader's info itself once the key is verified.
			newState = new BonderState.DoneState(readerId, state.getSession(), ((BonderAction.ReaderInfoAction) action).getSession());
		} else if (action instanceof BonderAction.ReaderFailureAction) {
			// Covers the NoEncryption failure posted when no Crypter is found on entry.
			newState = new BonderState.FailedState(((BonderAction.ReaderFailureAction) action).getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Completes once the reader info arrives. ReaderFailureAction throws here.
	 */
	private BonderState transitionFromFetchingInfo(BonderState.FetchingInfoState state, BonderAction action) {
		BonderState newState;
		if (action instanceof BonderAction.ReaderActionReceived) {
			BondingAction bondingAction = ((BonderAction.ReaderActionReceived) action).getSession();
			if (bondingAction instanceof BondingAction.Stop) {
				newState = new BonderState.FailedState(BondingError.Cancelled);
			} else {
				throw new InvalidTransitionException(state, action);
			}
		} else if (action instanceof BonderAction.ReaderInfoAction) {
			// readerId becomes the name in DoneState, and the info comes from the reader's
			// NotConfiguredState.
			newState = new BonderState.DoneState(readerId, state.getSession(), ((BonderAction.ReaderInfoAction) action).getSession());
		} else if (action instanceof BonderAction.ConnectionLostAction) {
			newState = new BonderState.FailedState(BondingError.TransportError);
		} else if (action instanceof BonderAction.InvalidHardwareAction) {
			newState = new BonderState.FailedState(BondingError.InvalidHardware);
		} else {
			throw new InvalidTransitionException(state, action);
		}
		return newState;
	}

	/**
	 * Terminal state: every action, including Start, returns the same instance. handleTransition
	 * therefore sees no entry, and nothing is sent or cancelled again.
	 */
	private final BonderState transitionFromFailed(BonderState.FailedState state, BonderAction action) {
		return state;
	}

	/**
	 * Terminal like Failed. Reader events or requests that arrive after Save are absorbed without
	 * effect.
	 */
	private BonderState transitionFromDone(BonderState.DoneState state, BonderAction action) {
		return state;
	}

	/**
	 * Every BonderState subclass is final and distinct, so the order of the checks does not change
	 * the result. A subclass not listed here throws NoWhenBranchMatchedException.
	 */
	private BonderState reduce(BonderState state, BonderAction action) {
		if (state instanceof BonderState.InitialState) {
			return transitionFromInitial((BonderState.InitialState) state, action);
		}
		if (state instanceof BonderState.ConnectingState) {
			return transitionFromCodeComparison((BonderState.ConnectingState) state, action);
		}
		if (state instanceof BonderState.StartingPairingState) {
			return transitionFromStartingPairing((BonderState.StartingPairingState) state, action);
		}
		if (state instanceof BonderState.SharingConfirmState) {
			return transitionFromSharingConfirm((BonderState.SharingConfirmState) state, action);
		}
		if (state instanceof BonderState.SharingNonceState) {
			return transitionFromSharingNonce((BonderState.SharingNonceState) state, action);
		}
		if (state instanceof BonderState.StartingCodeComparisonState) {
			return transitionFromStartingCodeComparison((BonderState.StartingCodeComparisonState) state, action);
		}
		if (state instanceof BonderState.ConfirmCodeState) {
			return transitionFromConfirmCode((BonderState.ConfirmCodeState) state, action);
		}
		if (state instanceof BonderState.ConfirmCodeOnReaderState) {
			return transitionFromConfirmCodeOnReader((BonderState.ConfirmCodeOnReaderState) state, action);
		}
		if (state instanceof BonderState.FinalizingState) {
			return transitionFromFinalizing((BonderState.FinalizingState) state, action);
		}
		if (state instanceof BonderState.SetEncryptionState) {
			return transitionFromSetEncryption((BonderState.SetEncryptionState) state, action);
		}
		if (state instanceof BonderState.FetchingInfoState) {
			return transitionFromFetchingInfo((BonderState.FetchingInfoState) state, action);
		}
		if (state instanceof BonderState.FailedState) {
			return transitionFromFailed((BonderState.FailedState) state, action);
		}
		if (state instanceof BonderState.DoneState) {
			return transitionFromDone((BonderState.DoneState) state, action);
		}
		// Reached only by a BonderState subclass that no branch handles. Any new state needs a
		// branch here and in toPublicState.
		throw new NoWhenBranchMatchedException();
	}

	/**
	 * Several internal states share one public value. The grouping is visible in the branches
	 * below.
	 */
	private BondingState toPublicState(BonderState state) {
		BondingState newState;
		if (state instanceof BonderState.InitialState) {
			// Initial maps to the same value the public state is created with.
			newState = BondingState.Finalizing.INSTANCE;
		} else if (
				(state instanceof BonderState.ConnectingState) ||
						(state instanceof BonderState.StartingPairingState) ||
						(state instanceof BonderState.SharingConfirmState) ||
						(state instanceof BonderState.SharingNonceState) ||
						(state instanceof BonderState.StartingCodeComparisonState)
		) {
			// Connecting through StartingCodeComparison all show the same singleton, so
			// subscribers cannot tell these steps apart.
			newState = BondingState.ConfirmCodeOnReader.INSTANCE;
		} else if (state instanceof BonderState.ConfirmCodeState) {
			// The check value is published here, and ConfirmCodeOnReaderState publishes the same
			// number as ConfirmCodeOnPhone.
			newState = new BondingState.ConfirmCode(((BonderState.ConfirmCodeState) state).getCheckValue());
		} else if (state instanceof BonderState.ConfirmCodeOnReaderState) {
			newState = new BondingState.ConfirmCodeOnPhone(((BonderState.ConfirmCodeOnReaderState) state).getCheckValue());
		} else if (
				(state instanceof BonderState.FinalizingState) ||
						(state instanceof BonderState.SetEncryptionState) ||
						(state instanceof BonderState.FetchingInfoState)
		) {
			// Finalizing, SetEncryption and FetchingInfo all show Idle.
			newState = BondingState.Idle.INSTANCE;
		} else if (state instanceof BonderState.DoneState) {
			// Done publishes the reader name (readerId) and info but not the session.
			newState = new BondingState.Done(((BonderState.DoneState) state).getReaderName(), ((BonderState.DoneState) state).getInfo());
		} else if (state instanceof BonderState.FailedState) {
			newState = new BondingState.Failed(((BonderState.FailedState) state).getError());
		} else {
			throw new NoWhenBranchMatchedException();
		}
		return newState;
	}

	@Override
	public void onAction(@NotNull BondingAction action) {
		postAction(new BonderAction.ReaderActionReceived(action));
	}

	/**
	 * Reduces against the store's current state inside update. An InvalidTransitionException from
	 * reduce propagates out of update to whoever ran this action.
	 */
	public final void handleAction(final BonderAction readerAction) {
		final class StateReduction extends Lambda<BonderState> implements Function1<BonderState, BonderState> {
			StateReduction() {
				super(1);
			}

			@Override
			public final BonderState invoke(BonderState state) {
				BonderState newState = reduce(state, readerAction);
				// Logged for every reduction, including the no-op ones in Failed and Done. The
				// states' toString prints only names, so nonce and code bytes do not reach the
				// log.
				BonderLogging.getBonderLogger(Logger.Companion).debug("State: " + state + " -> " + newState + ". Action: " + readerAction);
				return newState;
			}
		}
		// The reduction runs inside update, which is where StateMutator is attached.
		stateStore.update(new StateReduction());
	}

	@Override
	@NotNull
	public MutableState<BondingState> getState() {
		return publicState;
	}

	/**
	 * Implemented by the states from Connecting to FetchingInfo. handleTransition uses it to
	 * detect leaving a reader session. DoneState has a session getter but does not implement this.
	 */
	public interface SessionHolder {
		@NotNull
		StatefulReader getSession();

	}

	/**
	 * Subclasses reach the private constructor through the marker constructor. reduce and
	 * toPublicState both switch on the full set of subclasses and must be extended together.
	 */
	public static abstract class BonderState {

		public static final class InitialState extends BonderState {

			public static final InitialState INSTANCE = new InitialState();

			private InitialState() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "Initial";
			}
		}

		/**
		 * Holds the reader produced by sessionSupplier. Each later session-holding state receives
		 * this same instance.
		 */
		public static final class ConnectingState extends BonderState implements SessionHolder {

			private final StatefulReader session;

			public ConnectingState(@NotNull StatefulReader session) {
				super(null);
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public String toString() {
				return "Connecting";
			}
		}

		public static final class StartingPairingState extends BonderState implements SessionHolder {

			private final StatefulReader session;

			public StartingPairingState(@NotNull StatefulReader session) {
				super(null);
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public String toString() {
				return "StartingPairing";
			}
		}

		/**
		 * The nonce holds the bytes from PairingStartedAction and is checked with checkMac on
		 * entry.
		 */
		public static final class SharingConfirmState extends BonderState implements SessionHolder {

			private final byte[] nonce;
			private final StatefulReader session;

			public SharingConfirmState(@NotNull byte[] nonce, @NotNull StatefulReader session) {
				super(null);
				this.nonce = nonce;
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public final byte[] getNonce() {
				return this.nonce;
			}

			@NotNull
			public String toString() {
				return "SharingConfirm";
			}
		}

		/**
		 * The nonce holds the bytes from ConfirmSharedAction and is passed to setKey on entry.
		 */
		public static final class SharingNonceState extends BonderState implements SessionHolder {

			private final byte[] nonce;
			private final StatefulReader session;

			public SharingNonceState(@NotNull byte[] nonce, @NotNull StatefulReader session) {
				super(null);
				this.nonce = nonce;
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public final byte[] getNonce() {
				return this.nonce;
			}

			@NotNull
			public String toString() {
				return "SharingNonce";
			}
		}

		/**
		 * The code holds the bytes from NonceSharedAction and is checked with verifyMac on entry.
		 */
		public static final class StartingCodeComparisonState extends BonderState implements SessionHolder {

			private final byte[] code;
			private final StatefulReader session;

			public StartingCodeComparisonState(@NotNull byte[] code, @NotNull StatefulReader session) {
				super(null);
				this.code = code;
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public final byte[] getCode() {
				return this.code;
			}

			@NotNull
			public String toString() {
				return "StartingCodeComparison";
			}
		}

		/**
		 * checkValue comes from pairingCrypto's counter and is published in
		 * BondingState.ConfirmCode.
		 */
		public static final class ConfirmCodeState extends BonderState implements SessionHolder {

			private final int checkValue;
			private final StatefulReader session;

			public ConfirmCodeState(int checkValue, @NotNull StatefulReader session) {
				super(null);
				this.checkValue = checkValue;
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			public final int getCheckValue() {
				return this.checkValue;
			}

			@NotNull
			public String toString() {
				return "ConfirmCode";
			}
		}

		/**
		 * Keeps the same check value after the user confirmed, while waiting for the reader's own
		 * verdict.
		 */
		public static final class ConfirmCodeOnReaderState extends BonderState implements SessionHolder {

			private final int checkValue;
			private final StatefulReader session;

			public ConfirmCodeOnReaderState(int checkValue, @NotNull StatefulReader session) {
				super(null);
				this.checkValue = checkValue;
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			public final int getCheckValue() {
				return this.checkValue;
			}

			@NotNull
			public String toString() {
				return "ConfirmCodeOnReader";
			}
		}

		public static final class FinalizingState extends BonderState implements SessionHolder {
			private final StatefulReader session;

			public FinalizingState(@NotNull StatefulReader session) {
				super(null);
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public String toString() {
				return "Finalizing";
			}
		}

		public static final class SetEncryptionState extends BonderState implements SessionHolder {

			private final StatefulReader session;

			public SetEncryptionState(@NotNull StatefulReader session) {
				super(null);
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public String toString() {
				return "SetEncryption";
			}
		}

		public static final class FetchingInfoState extends BonderState implements SessionHolder {

			private final StatefulReader session;

			public FetchingInfoState(@NotNull StatefulReader session) {
				super(null);
				this.session = session;
			}

			@NotNull
			public StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public String toString() {
				return "FetchingInfo";
			}
		}

		/**
		 * Keeps the session for the Save action. It is not a SessionHolder, so entering it stops
		 * observation without cancelling the reader.
		 */
		public static final class DoneState extends BonderState {

			private final StatefulReader session;
			private final CardReaderInfo info;
			private final String readerName;

			public DoneState(@NotNull String readerName, @NotNull StatefulReader session, @NotNull CardReaderInfo info) {
				super(null);
				this.readerName = readerName;
				this.session = session;
				this.info = info;
			}

			@NotNull
			public final StatefulReader getSession() {
				return this.session;
			}

			@NotNull
			public final CardReaderInfo getInfo() {
				return this.info;
			}

			@NotNull
			public final String getReaderName() {
				return this.readerName;
			}

			@NotNull
			public String toString() {
				return "Done(" + readerName + ")";
			}
		}

		/**
		 * Terminal state holding the reason; its error is published unchanged in
		 * BondingState.Failed.
		 */
		public static final class FailedState extends BonderState {

			private final BondingError error;

			public FailedState(@NotNull BondingError error) {
				super(null);
				this.error = error;
			}

			@NotNull
			public final BondingError getError() {
				return this.error;
			}

			@NotNull
			public String toString() {
				return "Failed(" + this.error + ")";
			}
		}

		private BonderState() {
		}

		public BonderState(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	/**
	 * Inputs to reduce. Most come from observer; ReaderFailureAction comes from checks in
	 * handleTransition, and ReaderActionReceived wraps external requests. Each payload getter is
	 * named getSession, whatever type it returns.
	 */
	public static abstract class BonderAction {
		public static final class ConnectedAction extends BonderAction {

			public static final ConnectedAction INSTANCE = new ConnectedAction();

			private ConnectedAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "Connected";
			}
		}

		public static final class ConnectionLostAction extends BonderAction {

			public static final ConnectionLostAction INSTANCE = new ConnectionLostAction();

			private ConnectionLostAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "ConnectionLost";
			}
		}

		public static final class InvalidHardwareAction extends BonderAction {

			public static final InvalidHardwareAction INSTANCE = new InvalidHardwareAction();

			private InvalidHardwareAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "InvalidHardware";
			}
		}

		/**
		 * The array is stored as given, not copied, so it is the same object the reader state
		 * returned.
		 */
		public static final class PairingStartedAction extends BonderAction {

			private final byte[] data;

			public PairingStartedAction(@NotNull byte[] data) {
				super(null);
				this.data = data;
			}

			@NotNull
			public final byte[] getSession() {
				return this.data;
			}

			@NotNull
			public String toString() {
				return "PairingStarted";
			}
		}

		public static final class ConfirmSharedAction extends BonderAction {

			private final byte[] data;

			public ConfirmSharedAction(@NotNull byte[] data) {
				super(null);
				this.data = data;
			}

			@NotNull
			public final byte[] getSession() {
				return this.data;
			}

			@NotNull
			public String toString() {
				return "ConfirmShared";
			}
		}

		public static final class NonceSharedAction extends BonderAction {
			private final byte[] data;

			public NonceSharedAction(@NotNull byte[] data) {
				super(null);
				this.data = data;
			}

			@NotNull
			public final byte[] getSession() {
				return this.data;
			}

			@NotNull
			public String toString() {
				return "NonceShared";
			}
		}

		/**
		 * Holds pairingCrypto's counter as read when DisplayingCheckValueState arrived.
		 */
		public static final class DisplayingCheckValueAction extends BonderAction {
			private final int checkValue;

			public DisplayingCheckValueAction(int checkValue) {
				super(null);
				this.checkValue = checkValue;
			}

			public final int getSession() {
				return this.checkValue;
			}

			@NotNull
			public String toString() {
				return "DisplayingCheckValue";
			}
		}

		public static final class CheckValueConfirmedAction extends BonderAction {

			public static final CheckValueConfirmedAction INSTANCE = new CheckValueConfirmedAction();

			private CheckValueConfirmedAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "CheckValueConfirmed";
			}
		}

		public static final class CheckValueRejectedAction extends BonderAction {

			public static final CheckValueRejectedAction INSTANCE = new CheckValueRejectedAction();

			private CheckValueRejectedAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "CheckValueRejected";
			}
		}

		public static final class CheckValueTimeoutAction extends BonderAction {

			public static final CheckValueTimeoutAction INSTANCE = new CheckValueTimeoutAction();

			private CheckValueTimeoutAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "CheckValueTimeout";
			}
		}

		public static final class PairingFinishedAction extends BonderAction {

			public static final PairingFinishedAction INSTANCE = new PairingFinishedAction();

			private PairingFinishedAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "PairingFinished";
			}
		}

		public static final class ReaderUnknownAction extends BonderAction {

			public static final ReaderUnknownAction INSTANCE = new ReaderUnknownAction();

			private ReaderUnknownAction() {
				super(null);
			}

			@NotNull
			public String toString() {
				return "ReaderUnknown";
			}
		}

		/**
		 * Produced from NotConfiguredState. It finishes the run from SetEncryptionState or
		 * FetchingInfoState.
		 */
		public static final class ReaderInfoAction extends BonderAction {

			private final CardReaderInfo info;

			public ReaderInfoAction(@NotNull CardReaderInfo info) {
				super(null);
				this.info = info;
			}

			@NotNull
			public final CardReaderInfo getSession() {
				return this.info;
			}

			@NotNull
			public String toString() {
				// Only the info's name is printed, so the log shows which reader reported.
				return "ReaderInfo[" + this.info.getName() + "]";
			}
		}

		/**
		 * Posted only from handleTransition, with InvalidPublicKey, InvalidNonce or NoEncryption.
		 */
		public static final class ReaderFailureAction extends BonderAction {

			private final BondingError error;

			public ReaderFailureAction(@NotNull BondingError error) {
				super(null);
				this.error = error;
			}

			@NotNull
			public final BondingError getSession() {
				return this.error;
			}

			@NotNull
			public String toString() {
				return "ReaderInfo[" + this.error + "]";
			}
		}

		/**
		 * Wraps a request from onAction. Each transition method accepts only Stop, plus Start in
		 * InitialState and ConfirmCode in ConfirmCodeState.
		 */
		public static final class ReaderActionReceived extends BonderAction {

			@NotNull
			private final BondingAction readerAction;

			public ReaderActionReceived(@NotNull BondingAction readerAction) {
				super(null);
				this.readerAction = readerAction;
			}

			@NotNull
			public final BondingAction getSession() {
				return this.readerAction;
			}

			@NotNull
			public String toString() {
				// Printed with the wrapped action's own toString.
				return "ReaderBonderAction[" + this.readerAction + ']';
			}
		}

		private BonderAction() {
		}

		public BonderAction(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}

	/**
	 * Extends AssertionError, so handlers that catch Exception do not catch it. Example message:
	 * "Action class app.state.ReaderBonder$BonderAction$ConnectedAction is not supported in state
	 * Initial".
	 */
	public static final class InvalidTransitionException extends AssertionError {
		public InvalidTransitionException(@NotNull BonderState state, @NotNull BonderAction action) {
			super("Action " + action.getClass() + " is not supported in state " + state);
		}
	}

}
