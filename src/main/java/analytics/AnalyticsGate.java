/*
 * Decides whether a store's pending events are flushed when connect is called, based on the last
 * state the store reported. The first connect lazily builds a GateState, which asks the provider
 * for a store and subscribes to its state stream on the given scheduler. The observer keeps a
 * single enabled flag, true only while the reported state is a WorkingState. Enabled starts false,
 * so connect flushes until a working state has been observed. Each connect reads that flag and,
 * when it is false, invokes the provider again and flushes the store it returns.
 */
package analytics;

import android.content.Context;
import app.state2.ValueListener;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

public final class AnalyticsGate implements ReaderConnector {

  public static final Factory factory2 = new Factory();

  private final Function0<? extends EventStore> analyticsProvider;
  private final Lazy<GateState> gate;

  public AnalyticsGate(Scheduler scheduler,
                       Function0<? extends EventStore> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
    // Deferred so that the provider is not invoked and no subscription is made until connect first
    // needs the gate.
    this.gate = LazyKt.lazy(() -> new GateState(getAnalyticsProvider().invoke(), scheduler));
  }

  public AnalyticsGate(Scheduler scheduler,
                       Function0 analyticsProvider,
                       int i,
                       DefaultConstructorMarker marker) {
    // Bit 0 of the mask selects the default scheduler
    this(
        (i & 1) != 0 ?
            AnalyticsProviders.getMetrics(Scheduler.INSTANCE)
            : scheduler,
        analyticsProvider);
  }

  private Function0<? extends EventStore> getAnalyticsProvider() {
    return analyticsProvider;
  }

  private GateState getGate() {
    return gate.getValue();
  }

  @Override
  public void connect() {
    if (!getGate().isEnabled()) {
      analyticsProvider.invoke().flush();
    }
  }

  public static final class GateState {

    private boolean enabled;

    public GateState(EventStore store, Scheduler scheduler) {
      store.getState().subscribe(observer, scheduler);
    }

    private final ValueListener<EventStore.StoreState> observer = new ValueListener<EventStore.StoreState>() {
      @Override
      public void onChanged(EventStore.StoreState state) {
        setEnabled(state instanceof EventStore.StoreState.WorkingState);
      }
    };

    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
  }

  public static final class Factory {
    private Factory() {
    }

    public AnalyticsGate create(Context context) {
      return new AnalyticsGate(null, () -> EventStore.provider.get(context), 1, null);
    }
  }
}
