/*
 * Hosts one child content fragment under a toolbar and swaps it as payment states arrive.
 * handleState maps each state to a show method. That method sets toolbar and info-button
 * visibility, then calls replaceFragment with one of the fragments the subclass supplies.
 * replaceFragment remembers the last child's class name, so a repeated state does not re-run the
 * transaction. The toolbar menu's info item opens getInfoFragment over the whole activity.
 */
package app.checkout2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ids.Animations;
import app.resources.ids.Ids;
import app.resources.ids.Layouts;
import app.resources.ids.Menus;

public abstract class CheckoutNavFragment extends Fragment {
	/**
	 * Set in onViewCreated through setToolbar; every show method reads it, so none may run before
	 * the view exists.
	 */
	public Toolbar toolbar;
	private View infoButton;
	private String currentFragmentName;

	public final Toolbar toolbar() {
		return toolbar;
	}

	/**
	 * Skips the swap when the last committed child has the same class name, so a new instance of
	 * the current class is not shown.
	 */
	private final void replaceFragment(Fragment fragment) {
		final String name = fragment.getClass().getName();
		if (currentFragmentName == name) return;
		// commitNow applies the swap at once, and the name is recorded only after it. No back
		// stack entry is made, so Back never returns to an earlier child.
		getChildFragmentManager().beginTransaction().disallowAddToBackStack().setReorderingAllowed(true).replace(Ids.fragmentContainer, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitNow();
		currentFragmentName = name;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(Layouts.checkoutNav, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setToolbar((Toolbar) view.findViewById(Ids.toolbar));
		// The provider's start value is used as the title's string resource and its end value as
		// the info button's description.
		toolbar().setTitle(getString(getTitleProvider().getStartValue()));
		toolbar().setNavigationOnClickListener(v -> onNavigationClick(this, v));
		toolbar().inflateMenu(Menus.dialogLayout);
		toolbar().setOnMenuItemClickListener(item -> onMenuItemClick(this, item));
		// The menu item carries this same id (see onMenuItemClick), so this lookup must come after
		// inflateMenu.
		infoButton = toolbar().findViewById(Ids.infoButton);
		infoButton.setContentDescription(getString(getTitleProvider().getEndValue()));
	}
	
	/**
	 * Hiding also disables the button and changes its accessibility setting, so it is neither
	 * tappable nor treated as a normal screen-reader element while hidden.
	 */
	private final void setInfoButtonVisible(View infoButton, boolean visible) {
		infoButton.setVisibility(visible ? View.VISIBLE : 4);
		infoButton.setEnabled(visible);
		infoButton.setImportantForAccessibility(visible ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : 4);
	}
	
	public abstract ValueRange getTitleProvider();
	
	public void showErrorState() {
		toolbar().setVisibility(View.INVISIBLE);
		toolbar().setEnabled(false);
		setInfoButtonVisible(infoButton, false);
		replaceFragment(getDefaultFragment());
	}
	
	public abstract BaseInfoFragment getInitialFragment();
	
	public abstract BaseInfoScreenFragment getInfoFragment();
	
	public abstract PaymentStatusFragment getDefaultFragment();
	
	public abstract TotalAmountFragment getSuccessFragment();
	
	public void showCancelState(PaymentState.Failed state) {
		toolbar().setVisibility(View.INVISIBLE);
		toolbar().setEnabled(false);
		setInfoButtonVisible(infoButton, false);
		// A reversible failure only hides the toolbar and keeps the current child; otherwise the
		// initial fragment replaces it.
		if (!state.getReversible()) {
			replaceFragment(getInitialFragment());
		}
	}
	
	public void showSuccessState() {
		toolbar().setVisibility(View.VISIBLE);
		toolbar().setEnabled(true);
		setInfoButtonVisible(infoButton, true);
		replaceFragment(getSuccessFragment());
	}
	
	public void showCloseState() {
		toolbar().setVisibility(View.VISIBLE);
		toolbar().setEnabled(true);
		setInfoButtonVisible(infoButton, false);
		replaceFragment(getDefaultFragment());
	}
	
	/**
	 * The info screen goes on top of the activity content through the parent manager, with a back
	 * stack entry so Back pops it.
	 */
	public final void openInfo() {
		getParentFragmentManager().beginTransaction().setCustomAnimations(
			Animations.enterAnim,
			Animations.exitAnim,
			Animations.popEnterAnim,
			Animations.popExitAnim
		).add(android.R.id.content, getInfoFragment()).addToBackStack(null).commit();
	}
	
	public void showDefaultState() {
		toolbar().setVisibility(View.VISIBLE);
		toolbar().setEnabled(true);
		setInfoButtonVisible(infoButton, false);
		replaceFragment(getDefaultFragment());
	}
	
	/**
	 * States with no branch here leave the screen unchanged.
	 */
	public final void handleState(PaymentState state) {
		if (state instanceof PaymentState.Starting) {
			showDefaultState();
		} else if (state instanceof PaymentState.InProgress) {
			showSuccessState();
		} else if (state instanceof PaymentState.Scanned) {
			showCloseState();
		} else if (state instanceof PaymentState.Authorizing) {
			showErrorState();
		} else if (state instanceof PaymentState.Failed) {
			showCancelState((PaymentState.Failed) state);
		}
	}

	public final void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	private static final void onNavigationClick(CheckoutNavFragment inst, View view) {
		inst.requireActivity().onBackPressed();
	}

	private static final boolean onMenuItemClick(CheckoutNavFragment inst, MenuItem item) {
		if(item.getItemId() == Ids.infoButton) inst.openInfo();
		// The click is reported as consumed even for other item ids.
		return true;
	}
}
