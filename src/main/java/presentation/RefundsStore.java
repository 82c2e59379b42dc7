package presentation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.LiveDataBridge;
import app.refunds.RefundsViewModel;

/**
 * RefundsActivity's view model: hands the screen's actions to a RefundsViewModel bound to the
 * SDK's refund service and shows its states as LiveData.
 */
public final class RefundsStore extends ViewModel {
    private final RefundsViewModel refunds = new RefundsViewModel();
    private final LiveData<RefundsViewModel.State> state = LiveDataBridge.toLiveData(this.refunds.getState());

    public final LiveData<RefundsViewModel.State> getState() {
        return this.state;
    }

    public final void handle(RefundsViewModel.Action action) {
        this.refunds.dispatch(action);
    }
}
