/*
 * Shows a payment status as a shimmer loading icon, a title and a subtitle, with a layout chosen
 * by state. Starting shows only the loading icon, Scanned shows the scanned title, and Authorizing
 * shows title and subtitle, with texts from the subclass's getViewState. onCreate postpones the
 * enter transition for at most one second, and each show method releases it once content is set.
 * One-time fade-ins are tracked by flags in an InfoViewModel scoped to the activity, so the flags
 * outlive this fragment's recreation.
 */
package app.checkout2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.resources.ids.Dimens;
import app.resources.ids.Drawables;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.resources.ids.Strings;
import app.settings2.ViewUtils;

import drawable.ShimmerDrawable;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Basic fragment which displays Title and Subtitle text
 */
public abstract class PaymentStatusFragment extends Fragment {
	/**
	 * Resolved on the first getViewModel call from the activity's store, so requireActivity must
	 * succeed at that point.
	 */
	private final Lazy viewModel$delegate;
	private TextView titleText;
	private TextView subTitleText;
	private ImageView icon;
	private ShimmerDrawable loadingDrawable;

	public PaymentStatusFragment() {
		Function0 ownerProducer = new OwnerProducer();
		viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(InfoViewModel.class), new ViewModelStoreSupplier(ownerProducer), this::getDefaultViewModelCreationExtras, null);
	}

	private final InfoViewModel getViewModel() {
		return (InfoViewModel) viewModel$delegate.getValue();
	}

	private final void showTitleAndSubtitle(PaymentState.Authorizing authorizing) {
		// With real text on screen, the icon's spoken loading description is cleared.
		icon.setContentDescription(null);
		icon.setImportantForAccessibility(2);
		titleText.setText(getViewState().getTitle());
		titleText.setContentDescription(getString(getViewState().getTitle()));
		titleText.setVisibility(View.VISIBLE);
		titleText.setImportantForAccessibility(1);
		subTitleText.setText(getViewState().getSubTitle());
		subTitleText.setVisibility(View.VISIBLE);
		subTitleText.setImportantForAccessibility(1);
		// Releases the transition postponed in onCreate; without this it waits the full second.
		startPostponedEnterTransition();
		postTitleFadeIn();
	}

	private final void showTitleOnly(PaymentState.Scanned scanned) {
		icon.setContentDescription(null);
		icon.setImportantForAccessibility(2);
		titleText.setText(getViewState().getScannedTitle());
		titleText.setContentDescription(getString(getViewState().getScannedTitle()));
		titleText.setVisibility(View.VISIBLE);
		titleText.setImportantForAccessibility(1);
		subTitleText.setVisibility(4);
		subTitleText.setImportantForAccessibility(2);
		startPostponedEnterTransition();
		postSubTitleFadeIn();
	}

	private final void showPlaceholder(PaymentState.Starting starting) {
		// While loading, the icon is the only element with a spoken description, and both texts
		// are hidden.
		icon.setContentDescription(getString(Strings.loadingDescription));
		icon.setImportantForAccessibility(1);
		titleText.setVisibility(4);
		titleText.setImportantForAccessibility(2);
		subTitleText.setVisibility(4);
		subTitleText.setImportantForAccessibility(2);
		startPostponedEnterTransition();
	}

	private final boolean postTitleFadeIn() {
		// Runs after 100 ms, so the callback re-checks isAdded in case the fragment was detached
		// meanwhile.
		return titleText.postDelayed(() -> fadeInTitle(this), 100);
	}

	private static final void fadeInTitle(PaymentStatusFragment fragment) {
		// firstLaunch marks the fade as done, so it runs once per view model and later Authorizing
		// states set the text without animating.
		if(!fragment.isAdded() || fragment.getViewModel().getFirstLaunch()) return;
		fragment.getViewModel().setFirstLaunch(true);
		ViewUtils.fadeIn(fragment.titleText);
	}

	private final boolean postSubTitleFadeIn() {
		return titleText.postDelayed(() -> fadeInSubTitle(this), 100);
	}

	private static final void fadeInSubTitle(PaymentStatusFragment fragment) {
		// Same once-only guard for the Scanned path, keyed on subtitleShown.
		if(!fragment.isAdded() || fragment.getViewModel().getSubtitleShown()) return;
		fragment.getViewModel().setSubtitleShown(true);
		ViewUtils.fadeIn(fragment.titleText);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Layouts.paymentStatus, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the shimmer animation started in onViewCreated when the view is torn down.
		ShimmerDrawable sd = loadingDrawable;
		if (sd != null) {
			sd.stop();
		}
	}

	public abstract StatusTexts getViewState();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleText = (TextView) view.findViewById(Ids.statusTitle);
		subTitleText = (TextView) view.findViewById(Ids.statusSubTitle);
		icon = (ImageView) view.findViewById(Ids.statusIcon);
		ShimmerDrawable sd = new ShimmerDrawable(requireContext());
		// The shimmer takes an array of colors; a single entry gives one loading color.
		int[] arr = new int[1];
		Resources res = getResources();
		int id = Drawables.loadingColor;
		arr[0] = ResourcesCompat.getColor(res, id, null);
		sd.setCornerRadius(getResources().getDimension(Dimens.loadingCornerRadius));
		sd.setColors(arr);
		loadingDrawable = sd;
		sd.start();
		icon.setImageDrawable(sd);
	}

	/**
	 * Other states are ignored and leave the last layout in place.
	 */
	public final void showState(PaymentState state) {
		if (state instanceof PaymentState.Starting) {
			showPlaceholder((PaymentState.Starting) state);
		} else if(state instanceof PaymentState.Scanned) {
			showTitleOnly((PaymentState.Scanned) state);
		} else if(state instanceof PaymentState.Authorizing){
			showTitleAndSubtitle((PaymentState.Authorizing) state);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no state arrives within one second, the transition starts anyway.
		postponeEnterTransition(1, TimeUnit.SECONDS);
	}

	private final class OwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
		OwnerProducer() {
			super(0);
		}

		@Override
		public final ViewModelStoreOwner invoke() {
			return requireActivity();
		}
	}
	
	public static final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore>{
		public final Function0 ownerProducer;
		
		public ViewModelStoreSupplier(Function0 fn0) {
			super(0);
			ownerProducer = fn0;
		}
		
		@Override
		public final ViewModelStore invoke() {
			// The owner is resolved on each invoke, so the activity is looked up when the view
			// model is first requested, not when the fragment is built.
			return ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
		}
	}
}
