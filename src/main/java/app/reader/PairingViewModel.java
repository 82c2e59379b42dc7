/*
 * Owns one ReadersSettingsViewModel state machine for the lifetime of this view model: the
 * constructor builds it on the SDK's transaction reader and dispatches Start, dispatch forwards
 * actions, and onCleared dispatches Stop.
 */
package app.reader;

import androidx.lifecycle.ViewModel;

import app.login.SdkFacade;
import app.settings.ReadersSettingsViewModel;
import app.state2.ObservableState;
import ui.mvi.IntentProcessor;

public final class PairingViewModel extends ViewModel implements IntentProcessor<ReadersSettingsViewModel.State, ReadersSettingsViewModel.Action> {
    private final ReadersSettingsViewModel stateMachine;
    private final ObservableState<ReadersSettingsViewModel.State> stateFlow;

    public PairingViewModel() {
        ReadersSettingsViewModel readersSettingsViewModel = new ReadersSettingsViewModel(SdkFacade.Companion.getTransactionReader(), null, 2, null);
        this.stateMachine = readersSettingsViewModel;
        readersSettingsViewModel.dispatch(ReadersSettingsViewModel.Action.Start.INSTANCE);
        // Read once after Start and handed out unchanged by getState, so every observer sees the
        // same state source.
        this.stateFlow = readersSettingsViewModel.getState();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        this.stateMachine.dispatch(ReadersSettingsViewModel.Action.Stop.INSTANCE);
    }

    public void dispatch(ReadersSettingsViewModel.Action intent) {
        this.stateMachine.dispatch(intent);
    }

    @Override
    public ObservableState<ReadersSettingsViewModel.State> getState() {
        return this.stateFlow;
    }
}
