/*
 * Hosts a card reader settings flow that shows one fragment at a time, chosen by the state that a
 * PairingViewModel scoped to this activity emits. onCreate observes that state, and each new state
 * goes through handleState, which picks a fragment class and a factory for it. showFragment
 * replaces the content view only when that class differs from the one already shown, and
 * TransitionResolver lets onGetTransition pick the animation from the transitions table. A back
 * press either finishes the activity or sends a Return action to the view model, which may answer
 * with a new state. The payment flag that Companion puts in the intent decides whether back ends
 * the flow once a bond succeeds.
 */
package com.zalsavel.payments.android.ui.readers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.livedata.LiveDataBridge;
import app.reader.ReaderFragment3;
import app.reader.FragmentTransactions;
import app.reader.ReaderFragment2;
import app.reader.PairingFragment;
import app.reader.PairingViewModel;
import app.reader.ReaderDetailsFragment;
import app.reader.ReaderFragment;
import app.reader.ReaderListFragment;
import app.reader.ReaderStatusFragment;
import app.reader.ReceiptListFragment;
import app.reader.RequirementFragment;
import app.reader.SupportFragment;
import app.settings.ReadersSettingsViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

import resources.LayoutIds;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class CardReadersActivity extends AppCompatActivity {
    /**
     * Single holder for the intent builders; the null marker only selects its public constructor.
     */
    public static final Companion Companion = new Companion(null);
    
    /**
     * Built on the first getValue by ViewModelLazy in the activity's ViewModelStore, so the same
     * PairingViewModel instance is returned across configuration changes for as long as that store
     * lives.
     */
    private final Lazy viewModel;
    /**
     * Reads the ARG_STARTED_FROM_PAYMENT extra once, on first use, and caches the result; false
     * when the extra is absent.
     */
    private final Lazy startedFromPayment;
    /**
     * Class name of the fragment now shown, which is also its fragment tag; null until the first
     * showFragment call commits.
     */
    private String currentTag;
    /**
     * True only while the latest handled state is BondSuccess and the activity was started from
     * payment; onBackPressed reads it.
     */
    private boolean shouldFinishOnBack;
    private final Observer<ReadersSettingsViewModel.State> stateObserver;
    // Fragment transition to use when switching from the first fragment class to the second one
    private final List<Triple<Class<? extends Fragment>, Class<? extends Fragment>, Integer>> transitions = CollectionsKt.listOf(new Triple(ReceiptListFragment.class, ReaderDetailsFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(ReaderDetailsFragment.class, ReceiptListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderDetailsFragment.class, ReaderListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReceiptListFragment.class, ReaderListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(ReaderListFragment.class, ReceiptListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderListFragment.class, ReaderFragment2.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(ReaderFragment2.class, ReaderListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderListFragment.class, ReaderFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(ReaderFragment.class, ReaderListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(PairingFragment.class, ReaderFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderStatusFragment.class, ReaderFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderStatusFragment.class, ReaderListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderStatusFragment.class, ReceiptListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReceiptListFragment.class, RequirementFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(RequirementFragment.class, ReceiptListFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderDetailsFragment.class, RequirementFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(RequirementFragment.class, ReaderDetailsFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderFragment.class, RequirementFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(RequirementFragment.class, ReaderFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE), new Triple(ReaderFragment.class, SupportFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_OPEN), new Triple(SupportFragment.class, ReaderFragment.class, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE));
    
    public CardReadersActivity() {
        final CardReadersActivity activity = this;
        // Neither provider runs here: the store and the default factory are fetched only when the
        // view model is first requested, which happens in onCreate.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PairingViewModel.class), new ViewModelStoreProvider(activity), new DefaultFactoryProvider(activity));
        // Deferred because the intent is attached to the activity only after construction; the
        // first read happens inside handleState.
        this.startedFromPayment = LazyKt.lazy(new StartedFromPaymentProvider());
        // Forwards each observed state to the static handleState together with this activity.
        this.stateObserver = state -> handleState(activity, state);
    }
    
    private final boolean isStartedFromPayment() {
        return ((Boolean) this.startedFromPayment.getValue()).booleanValue();
    }
    
    private final PairingViewModel getViewModel() {
        return (PairingViewModel) viewModel.getValue();
    }

    /**
     * Builds an intent without the payment flag, so shouldFinishOnBack stays false for every
     * state.
     */
    public static final Intent createIntent(Context context) {
        return Companion.createIntent(context);
    }
    
    // Shows the fragment that belongs to the given state
    private static final void handleState(CardReadersActivity activity, ReadersSettingsViewModel.State state) {
        // Several states share one fragment class: three map to PairingFragment, and two each map
        // to ReaderFragment2, ReaderFragment3 and ReaderStatusFragment. Moving between
        // such states keeps the shown fragment, because showFragment skips an equal tag.
        Function0 approvalFragmentFactory;
        // Each branch below sets the fragment class whose name becomes the tag, and a factory that
        // showFragment calls only when that tag differs from the one shown.
        Class cls;
        if (state instanceof ReadersSettingsViewModel.State.RequirementsDenied) {
            approvalFragmentFactory = new RequirementFragmentFactory(RequirementFragment.FACTORY);
            cls = RequirementFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.Readers) {
            approvalFragmentFactory = new ReceiptListFragmentFactory(ReceiptListFragment.Companion);
            cls = ReceiptListFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.ReaderInfo) {
            approvalFragmentFactory = new ReaderDetailsFragmentFactory(ReaderDetailsFragment.factory);
            cls = ReaderDetailsFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.SelectModel) {
            approvalFragmentFactory = new ReaderListFragmentFactory(ReaderListFragment.companion);
            cls = ReaderListFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.ShowPowerOnInstructions) {
            approvalFragmentFactory = new PowerOnFragmentFactory(ReaderFragment2.Companion);
            cls = ReaderFragment2.class;
        } else if (state instanceof ReadersSettingsViewModel.State.ShowPairingModeInstructions) {
            approvalFragmentFactory = new PairingModeFragmentFactory(ReaderFragment2.Companion);
            cls = ReaderFragment2.class;
        } else if (state instanceof ReadersSettingsViewModel.State.Scanning) {
            approvalFragmentFactory = new ReaderFragmentFactory(ReaderFragment.Factory);
            cls = ReaderFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.Bonding) {
            approvalFragmentFactory = new BondingFragmentFactory(PairingFragment.FACTORY);
            cls = PairingFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
            approvalFragmentFactory = new AdvertisingStopFragmentFactory(PairingFragment.FACTORY);
            cls = PairingFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.ConfirmCode) {
            approvalFragmentFactory = new ConfirmCodeFragmentFactory(ReaderFragment3.Companion);
            cls = ReaderFragment3.class;
        } else if (state instanceof ReadersSettingsViewModel.State.ConfirmCodeOnReader) {
            approvalFragmentFactory = new ConfirmCodeOnReaderFragmentFactory(ReaderFragment3.Companion);
            cls = ReaderFragment3.class;
        } else if (state instanceof ReadersSettingsViewModel.State.FinalizingBonding) {
            approvalFragmentFactory = new FinalizingFragmentFactory(PairingFragment.FACTORY);
            cls = PairingFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.BondSuccess) {
            approvalFragmentFactory = new BondSuccessFragmentFactory(ReaderStatusFragment.factory);
            cls = ReaderStatusFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.BondFailed) {
            approvalFragmentFactory = new BondFailedFragmentFactory(ReaderStatusFragment.factory);
            cls = ReaderStatusFragment.class;
        } else if (state instanceof ReadersSettingsViewModel.State.Info) {
            approvalFragmentFactory = new SupportFragmentFactory(SupportFragment.companion);
            cls = SupportFragment.class;
        } else {
            // A state not listed above shows nothing new; only Invalid also finishes the activity.
            if (state instanceof ReadersSettingsViewModel.State.Invalid) {
                activity.closeActivity();
            }
            // BondSuccess was already matched by an earlier branch, so in this branch the flag
            // always ends up false.
            activity.shouldFinishOnBack = activity.isStartedFromPayment() && (state instanceof ReadersSettingsViewModel.State.BondSuccess);
            return;
        }
        // Example: started from payment, BondSuccess shows ReaderStatusFragment and sets the flag
        // to true; a later BondFailed keeps that same fragment but sets the flag back to false.
        activity.showFragment(cls, approvalFragmentFactory);
        // Set after showFragment, so the flag follows the state just handled even when the shown
        // fragment was kept.
        activity.shouldFinishOnBack = activity.isStartedFromPayment() && (state instanceof ReadersSettingsViewModel.State.BondSuccess);
    }
    
    // Returns 0 when no transition is defined for the pair
    private final int onGetTransition(Class<? extends Fragment> oldClass, Class<? extends Fragment> newClass) {
        // Linear scan of the transitions table; the first entry whose first and second classes
        // equal oldClass and newClass wins.
        Iterator iterator = this.transitions.iterator();
        int transition;
        Triple triple;
        while (true) {
            boolean hasNext = iterator.hasNext();
            // Holds the 0 fallback, returned when no entry matches or the matching entry's third
            // value is null.
            transition = 0;
            if (!hasNext) {
                triple = null;
                break;
            }
            triple = (Triple) iterator.next();
            // Example: ReaderListFragment to ReaderFragment2 matches and yields
            // TRANSIT_FRAGMENT_OPEN; PairingFragment to ReaderStatusFragment has no entry, so the
            // loop runs out and 0 is returned.
            if (Intrinsics.areEqual(triple.getFirst(), oldClass) && Intrinsics.areEqual(triple.getSecond(), newClass)) {
                break;
            }
        }
        if (triple != null) {
            Integer num = (Integer) triple.getThird();
            if (num != null) {
                return num.intValue();
            }
            return transition;
        }
        return transition;
    }
    
    /**
     * Called only for the Invalid state.
     */
    private final void closeActivity() {
        this.finish();
    }
    
    /**
     * The class passed in must be the one the factory builds, because its name becomes the tag
     * that later calls compare against.
     */
    private final <T extends Fragment> void showFragment(Class<? extends T> cls, Function0<? extends T> function0) {
        String tag;
        // Fully qualified class name, so there is one tag per fragment class, whichever state
        // picked it.
        tag = cls.getName();
        // Same class as the shown fragment: no fragment is built and no transaction runs.
        if (Intrinsics.areEqual(this.currentTag, tag)) {
            return;
        }
        // Built only after the tag check, so a repeated state or a state sharing the class creates
        // nothing.
        Fragment invoke = function0.invoke();
        // The outgoing fragment is looked up by the current tag and handed, with the new fragment
        // and TransitionResolver, to the transaction builder; replace puts the new fragment in the
        // content view under its tag, and commitNow runs it before returning, so the fragment is
        // in place when currentTag changes.
        FragmentTransactions.buildTransaction(
                this.getSupportFragmentManager(),
                this.getApplicationContext(),
                this.getSupportFragmentManager().findFragmentByTag(this.currentTag),
                invoke,
                new TransitionResolver(this)
        ).replace(android.R.id.content, invoke, tag).commitNow();
        // Updated only after commitNow returns; if the commit throws, the old tag stays and the
        // next call for this class tries again.
        this.currentTag = tag;
    }
    
    @Override
    public void onBackPressed() {
        // Finishing here sends no Return action to the view model.
        if (this.shouldFinishOnBack) {
            this.finish();
        } else {
            // The view model decides what Return means; any state it emits in answer arrives
            // through stateObserver and handleState.
            this.getViewModel().dispatch(ReadersSettingsViewModel.Action.Return.INSTANCE);
        }
    }
    
    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Portrait is forced only when the lockPortrait boolean resource is true; otherwise the
        // orientation is left as it is.
        if (this.getResources().getBoolean(LayoutIds.lockPortrait)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // With the activity as lifecycle owner, LiveData delivers states only while it is started
        // and removes the observer on destroy; this getViewModel call is also the one that creates
        // the view model.
        LiveDataBridge.toLiveData(this.getViewModel().getState()).observe(this, this.stateObserver);
    }
    
    /**
     * Supplies the activity's default view model factory to ViewModelLazy, which calls it only
     * when the view model is first built.
     */
    private static final class DefaultFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        private final ComponentActivity activity;
        
        DefaultFactoryProvider(final ComponentActivity activity) {
            super(0);
            this.activity = activity;
        }
        
        @Override
        public final ViewModelProvider.Factory invoke() {
            return this.activity.getDefaultViewModelProviderFactory();
        }
    }
    
    /**
     * Supplies the activity's ViewModelStore to ViewModelLazy; the store is read on each call, not
     * captured when the provider is made.
     */
    private static final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        private final ComponentActivity activity;
        
        ViewModelStoreProvider(final ComponentActivity activity) {
            super(0);
            this.activity = activity;
        }
        
        @Override
        public final ViewModelStore invoke() {
            final ViewModelStore viewModelStore = this.activity.getViewModelStore();
            // Throws, naming viewModelStore, if the store is null instead of passing null on.
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "viewModelStore");
            return viewModelStore;
        }
    }

    /**
     * Builds a ReaderStatusFragment for BondFailed with no arguments, so this factory passes the
     * failure to the fragment in no way.
     */
    private static final class BondFailedFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public BondFailedFragmentFactory(final ReaderStatusFragment.ReaderStatusFactory factory) {
            // Arity 0 with the factory as receiver; invoke reads that receiver back to make the
            // call.
            super(0, factory, ReaderStatusFragment.ReaderStatusFactory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderStatusFragment.ReaderStatusFactory) this.receiver).newInstance();
        }
    }
    
    /**
     * Builds intents for this activity; the extra key must match the one
     * StartedFromPaymentProvider reads.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        
        /**
         * With b true, reaching BondSuccess turns shouldFinishOnBack on, so the next back press
         * finishes the activity.
         */
        public final Intent createIntentWithPayment(final Context context, final boolean b) {
            return new Intent(context, CardReadersActivity.class).putExtra("ARG_STARTED_FROM_PAYMENT", b);
        }
        
        /**
         * Passing false gives the same result as an intent without the extra, since the reader
         * defaults to false.
         */
        public final Intent createIntent(final Context context) {
            return this.createIntentWithPayment(context, false);
        }
    }

    /**
     * Builds a PairingFragment for AdvertisingStopNeeded; invoked only when the shown fragment is
     * not already a PairingFragment.
     */
    private static final class AdvertisingStopFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public AdvertisingStopFragmentFactory(final PairingFragment.Factory factory) {
            super(0, factory, PairingFragment.Factory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((PairingFragment.Factory) this.receiver).newInstance();
        }
    }

    /**
     * Builds a PairingFragment for Bonding through the same factory call as the
     * AdvertisingStopNeeded and FinalizingBonding factories.
     */
    private static final class BondingFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public BondingFragmentFactory(final PairingFragment.Factory factory) {
            super(0, factory, PairingFragment.Factory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((PairingFragment.Factory) this.receiver).newInstance();
        }
    }

    /**
     * Builds a ReaderFragment for Scanning; invoke calls createFragment on the factory.
     */
    private static final class ReaderFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public ReaderFragmentFactory(final ReaderFragment.Factory factory) {
            super(0, factory, ReaderFragment.Factory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderFragment.Factory) this.receiver).createFragment();
        }
    }

    /**
     * PairingMode and PowerOn instructions call the same newInstance. Both land on the
     * ReaderFragment2 tag, so switching between them keeps the shown fragment.
     */
    private static final class PairingModeFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public PairingModeFragmentFactory(final ReaderFragment2.Companion factory) {
            super(0, factory, ReaderFragment2.Companion.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderFragment2.Companion) this.receiver).newInstance();
        }
    }

    private static final class PowerOnFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public PowerOnFragmentFactory(final ReaderFragment2.Companion factory) {
            super(0, factory, ReaderFragment2.Companion.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderFragment2.Companion) this.receiver).newInstance();
        }
    }

    /**
     * Builds a ReaderListFragment for SelectModel.
     */
    private static final class ReaderListFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public ReaderListFragmentFactory(final ReaderListFragment.Companion factory) {
            super(0, factory, ReaderListFragment.Companion.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderListFragment.Companion) this.receiver).newInstance();
        }
    }

    /**
     * Builds a ReaderDetailsFragment for ReaderInfo.
     */
    private static final class ReaderDetailsFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public ReaderDetailsFragmentFactory(final ReaderDetailsFragment.ReaderDetailsFactory factory) {
            super(0, factory, ReaderDetailsFragment.ReaderDetailsFactory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderDetailsFragment.ReaderDetailsFactory) this.receiver).newInstance();
        }
    }

    /**
     * Builds a ReceiptListFragment for Readers; invoke calls create on the factory.
     */
    private static final class ReceiptListFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public ReceiptListFragmentFactory(final ReceiptListFragment.Factory factory) {
            super(0, factory, ReceiptListFragment.Factory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReceiptListFragment.Factory) this.receiver).create();
        }
    }

    /**
     * Builds a RequirementFragment for RequirementsDenied.
     */
    private static final class RequirementFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public RequirementFragmentFactory(final RequirementFragment.Factory factory) {
            super(0, factory, RequirementFragment.Factory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((RequirementFragment.Factory) this.receiver).newInstance();
        }
    }

    /**
     * Builds a ReaderStatusFragment for BondSuccess; since BondFailed uses the same class, it is
     * built only when the shown fragment is of another class.
     */
    private static final class BondSuccessFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public BondSuccessFragmentFactory(final ReaderStatusFragment.ReaderStatusFactory factory) {
            super(0, factory, ReaderStatusFragment.ReaderStatusFactory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderStatusFragment.ReaderStatusFactory) this.receiver).newInstance();
        }
    }

    /**
     * Builds a PairingFragment for FinalizingBonding.
     */
    private static final class FinalizingFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public FinalizingFragmentFactory(final PairingFragment.Factory factory) {
            super(0, factory, PairingFragment.Factory.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((PairingFragment.Factory) this.receiver).newInstance();
        }
    }

    /**
     * Builds a SupportFragment for Info.
     */
    private static final class SupportFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public SupportFragmentFactory(final SupportFragment.Companion factory) {
            super(0, factory, SupportFragment.Companion.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((SupportFragment.Companion) this.receiver).newInstance();
        }
    }

    /**
     * Inner rather than static because it reads the enclosing activity's intent when invoked.
     */
    private final class StartedFromPaymentProvider extends Lambda<Boolean> implements Function0<Boolean> {
        StartedFromPaymentProvider() {
            super(0);
        }

        @Override
        public final Boolean invoke() {
            // Defaults to false when the extra is missing, as with intents not built through
            // Companion.
            return CardReadersActivity.this.getIntent().getBooleanExtra("ARG_STARTED_FROM_PAYMENT", false);
        }
    }

    /**
     * Builds a ReaderFragment3 for ConfirmCode through createFragment, the same call
     * ConfirmCodeOnReaderFragmentFactory makes.
     */
    private static final class ConfirmCodeFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public ConfirmCodeFragmentFactory(final ReaderFragment3.Companion factory) {
            super(0, factory, ReaderFragment3.Companion.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderFragment3.Companion) this.receiver).createFragment();
        }
    }

    /**
     * Builds a ReaderFragment3 for ConfirmCodeOnReader.
     */
    private static final class ConfirmCodeOnReaderFragmentFactory extends FunctionReferenceImpl implements Function0 {
        public ConfirmCodeOnReaderFragmentFactory(final ReaderFragment3.Companion factory) {
            super(0, factory, ReaderFragment3.Companion.class, "newInstance", "newInstance()Landroidx/fragment/app/Fragment;", 0);
        }

        @Override
        public final Fragment invoke() {
            return ((ReaderFragment3.Companion) this.receiver).createFragment();
        }
    }

    /**
     * Two-argument function handed to the transaction builder; its receiver is the activity, so
     * lookups use that activity's transitions table.
     */
    private static final class TransitionResolver extends FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
        public TransitionResolver(final CardReadersActivity activity) {
            super(2, activity, CardReadersActivity.class, "onGetTransition", "onGetTransition(Ljava/lang/Class;Ljava/lang/Class;)I", 0);
        }

        @Override
        public final Integer invoke(final Object cls, final Object cls2) {
            // Casts both arguments to fragment classes and boxes the int from onGetTransition,
            // which is 0 for a pair without an entry.
            return ((CardReadersActivity) this.receiver).onGetTransition((Class<? extends Fragment>) cls, (Class<? extends Fragment>) cls2);
        }
    }
}
