/*
 * Drives an activation consent screen: it turns states from an ActivationPresenter into
 * ActivationEvent values held in LiveData for the view, and reports user actions and screen
 * milestones to an ActivationListener. The screen must call onScreenShown to start observing the
 * presenter and onScreenClosed to stop, which also cancels the timer. While activation runs, the
 * event is a DelayEvent whose level is recomputed each second on the main thread from the elapsed
 * real time. Button actions go to the presenter through dispatch, and links become ACTION_VIEW
 * intents built from LinkUrlProvider.
 */
package activation;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import activation.ActivationEvent.BackEvent;
import activation.ActivationEvent.CloseEvent;
import activation.ActivationEvent.DelayEvent;
import activation.ActivationEvent.DoneEvent;
import activation.ActivationEvent.FailureEvent;
import activation.ActivationEvent.ToggleEvent;

import activation2.ActivationError;
import activation2.ActivationPresenter;
import activation2.ActivationPresenter.ActivationState;
import activation2.ActivationPresenter.ActivationState.ActivatedState;
import activation2.ActivationPresenter.ActivationState.ActivatingState;
import activation2.ActivationPresenter.ActivationState.ActivationFailedState;
import activation2.ActivationPresenter.ActivationState.FeatureNotEnabledState;
import activation2.ActivationPresenter.ActivationState.NotActivatedState;
import activation2.ActivationPresenter.ActivationState.UnknownState;

import app.apm.events.ActivationListener;

import app.state2.ValueListener;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ConsentController {

    /**
     * Sent with every ActivateEvent.
     */
    private final UUID sessionId;
    private final ActivationListener terminal;
    private final ActivationPresenter paymentFlow;

    private final LinkUrlProvider linkUrls;

    /**
     * Bound to the main looper, so tick runs on the main thread, where LiveData.setValue may be
     * called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set on the first ActivatingState and never cleared; until then a failure is shown without
     * its cause.
     */
    private boolean active;
    private final ValueListener<ActivationState> stateObserver =
            new ValueListener<ActivationState>() {
                @Override
                public void onChanged(ActivationState state) {
                    ActivationEvent active;
                    // The event shown before this change; the transitions below compare it with
                    // the new one.
                    ActivationEvent previous = getState().getValue();
                    if (state instanceof ActivatingState) {
                        setActive(true);
                        // A repeated ActivatingState keeps the original start, so the level keeps
                        // growing instead of restarting at 0.
                        if (previous instanceof DelayEvent) {
                            long start = ((DelayEvent) previous).getTimeoutMillis();
                            long elapsed = currentElapsedMillis();
                            active = new DelayEvent(start, computeLevelFor(start, elapsed));
                        } else {
                            // On a fresh start both times are equal, so the level is 0.
                            long start = currentElapsedMillis();
                            long elapsed = start;
                            active = new DelayEvent(start, computeLevelFor(start, elapsed));
                        }
                    } else if (state instanceof ActivationFailedState) {
                        ActivationError error = ((ActivationFailedState) state).getCause();
                        // A failure that arrives before any activation attempt in this controller
                        // is shown without an error.
                        if (!isActive()) {
                            error = null;
                        }
                        active = new FailureEvent(error);
                    } else if (state instanceof NotActivatedState) {
                        active = new FailureEvent(null);
                    } else if (state instanceof ActivatedState) {
                        active = new ToggleEvent(((ActivatedState) state).getActive());
                    } else if (state instanceof UnknownState ||
                            state instanceof FeatureNotEnabledState) {
                        active = CloseEvent.INSTANCE;
                    } else {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    // Only an UnknownState that replaces the DoneEvent set by onScreenShown is
                    // reported.
                    if (previous instanceof DoneEvent && state instanceof UnknownState) {
                        getTerminal().onFeatureNotEnabledViewed();
                    }
                    // Entering the waiting state starts the one-second tick loop and leaving it
                    // cancels every pending callback on the handler; checking the previous event
                    // keeps a repeated ActivatingState from posting a second loop.
                    if (!(previous instanceof DelayEvent) && active instanceof DelayEvent) {
                        getHandler().postDelayed(() -> tick(), TimeUnit.SECONDS.toMillis(1));
                    }
                    if ((previous instanceof DelayEvent) && !(active instanceof DelayEvent)) {
                        getHandler().removeCallbacksAndMessages(null);
                    }
                    // Outcomes are reported only when they end a wait: a failure reports the
                    // presenter's cause even when the shown event dropped it, and a toggle reports
                    // a completed view.
                    if (previous instanceof DelayEvent) {
                        if (state instanceof ActivationFailedState) {
                            ActivationError error = ((ActivationFailedState) state).getCause();
                            getTerminal().onActivationError(error);
                        } else if (active instanceof ToggleEvent) {
                            getTerminal().onActivationCompletedViewed();
                        }
                    }
                    // A toggle is reported only when the enabled flag actually flips between two
                    // ToggleEvents.
                    if ((previous instanceof ToggleEvent) && active instanceof ToggleEvent) {
                        boolean enabled = ((ToggleEvent) previous).isEnabled();
                        if (enabled != ((ToggleEvent) active).isEnabled()) {
                            getTerminal().onToggled(((ToggleEvent) active).isEnabled());
                        }
                    }
                    // Set last so that every check above saw the earlier event.
                    getState().setValue(active);
                }
            };
    /**
     * Current event for the view, written by the observer, tick and onScreenShown.
     */
    private final MutableLiveData<ActivationEvent> state;

    public ConsentController(

            UUID sessionId,
            ActivationListener terminal,
            ActivationPresenter paymentFlow,
            LinkUrlProvider linkUrls
    ) {
        super();
        this.sessionId = sessionId;
        this.terminal = terminal;
        this.paymentFlow = paymentFlow;
        this.linkUrls = linkUrls;

        // Starts as BackEvent. onScreenShown acts only while this is still the current event.
        state = new MutableLiveData<>(ActivationEvent.BackEvent.INSTANCE);

    }

    private final void setActive(boolean z) {
        this.active = z;
    }

    private final long currentElapsedMillis() {
        return SystemClock.elapsedRealtime();
    }

    private final boolean isActive() {
        return active;
    }

    private final ActivationListener getTerminal() {
        return terminal;
    }

    private final Handler getHandler() {
        return handler;
    }

    /**
     * Reschedules itself once per second only while the current event is a DelayEvent; once the
     * observer replaces it, the chain ends at the next run.
     */
    private final void tick() {
        ActivationEvent activationEvent = getState().getValue();
        if (activationEvent instanceof DelayEvent) {
            long start = ((DelayEvent) activationEvent).getTimeoutMillis();
            long elapsed = currentElapsedMillis();
            getState().setValue(new DelayEvent(start, computeLevelFor(start, elapsed)));
            handler.postDelayed(() -> tick(), TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * Both the observer and tick compute the level through this.
     */
    private final int computeLevelFor(long start, long elapsed) {
        return computeLevel(start, elapsed);
    }

    // Level by seconds passed: below 20 is 0, 20 to 39 is 1, later is 2.
    private final int computeLevel(long start, long elapsed) {
        // Example: start 10000 ms and elapsed 35500 ms give 25 seconds, so level 1; an elapsed
        // time before the start gives negative seconds and level 0.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsed - start);
        long Schedule = 20;

        if (Long.MIN_VALUE <= seconds && seconds <= Schedule - 1) {
            return 0;
        }
        return Schedule <= seconds && seconds <= Schedule * 2 - 1 ? 1 : 2;
    }

    public MutableLiveData<ActivationEvent> getState() {
        return state;
    }


    /**
     * Dispatches to the presenter before notifying the listener.
     */
    public final void activate() {
        sendActivateEvent();
        getTerminal().onActivateClicked();
    }

    public final void close() {
        getTerminal().onActivationDetailsViewed();
    }

    /**
     * Drops the listener that onScreenShown added once the screen was shown (the view model calls
     * this when it is cleared).
     */
    public final void onScreenClosed() {
        // Removing the observer and all handler callbacks stops both presenter updates and the
        // tick loop.
        paymentFlow.getState().removeObserver(stateObserver);
        getHandler().removeCallbacksAndMessages(null);
        getTerminal().onActivationScreenClosed();
    }

    /**
     * Listener calls depend on LinkType ordinals 0 to 3, so reordering that enum changes which
     * callback fires; nothing is reported when no URL is configured.
     */
    public final Intent openLink(LinkType linkType) {
        Intent activityIntent = buildLinkIntent(linkType);
        if (activityIntent != null) {
            int i = linkType.ordinal();
            if (i == 0) {
                getTerminal().onReadMoreClicked();
            } else if (i == 1) {
                getTerminal().onGeneralTermsClicked();
            } else if (i == 2) {
                getTerminal().onPaymentTermsClicked();
            } else if (i == 3) {
                getTerminal().onPrivacyPolicyClicked();
            }
        }
        return activityIntent;
    }

    /**
     * The two checks are independent, so one call can report both: resultCode 1 with reset true
     * fires both callbacks.
     */
    public final void handleReaderResult(int resultCode, boolean reset) {
        if (resultCode == 1) {
            getTerminal().onCarouselScrollingStarted();
        }

        if (reset) {
            getTerminal().onCarouselLastPageViewed();
        }
    }

    public final void onScreenShown() {
        // Once any presenter state has replaced BackEvent, this returns without adding the
        // listener or notifying. After it sets DoneEvent, later calls also return early.
        if (!(getState().getValue() instanceof BackEvent)) {
            return;
        }
        // DoneEvent is set before the observer is added, so an UnknownState delivered afterwards
        // sees DoneEvent as the previous event.
        getState().setValue(DoneEvent.INSTANCE);
        paymentFlow.getState().addObserver(stateObserver);
        terminal.onActivationScreenViewed();

    }

    public final void setSpeechEnabled(boolean enabled) {
        paymentFlow.dispatch(new ActivationPresenter.ActivationEvent.SetEnabledEvent(enabled));
    }

    public final void sendActivateEvent() {
        paymentFlow.dispatch(new ActivationPresenter.ActivationEvent.ActivateEvent(sessionId));
    }

    /**
     * Returns null when the provider has no URL for the link type; otherwise an ACTION_VIEW intent
     * with the URL parsed as its data.
     */
    public final Intent buildLinkIntent(LinkType linkType) {
        String linkUrl = linkUrls.getLinkUrls().get(linkType);
        if (linkUrl != null) {
            Intent activityIntent = new Intent("android.intent.action.VIEW");
            activityIntent.setData(Uri.parse(linkUrl));
            return activityIntent;
        }
        return null;
    }
}
