package com.zalsavel.android.qrc.venmo.ui.payment;

import android.os.Bundle;

import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import app.checkout2.CheckoutNavFragment;
import app.checkout2.PaymentResultActivity;
import app.checkout2.PaymentState;
import app.payment.ui.PaymentSessionFragment;
import app.payment.ui.PaymentViewModel;
import app.requirements.Permission;
import app.requirements.RequirementsFragment;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import net.ixrino.TransactionType;

/**
 * Venmo QR payment screen: the same steps as the PayPal one (requirements, then the payment, its
 * code and its outcome) over the Venmo view model and screens (app.payment.ui). Subclasses choose
 * the result payloads.
 */
public class VenmoQrcPaymentActivity extends PaymentResultActivity {
    private final Lazy viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
            this::getViewModelStore, this::createViewModelFactory, this::getDefaultViewModelCreationExtras);

    /** The factory reads the checkout extras only when the view model is first built. */
    private ViewModelProvider.Factory createViewModelFactory() {
        return new PaymentViewModel.PaymentViewModelFactory(getApplicationContext(), getCheckoutId(), getCheckout(), getReferenceId());
    }

    private PaymentViewModel getViewModel() {
        return (PaymentViewModel) viewModel.getValue();
    }

    @Override
    public CheckoutNavFragment createNavigationFragment() {
        return new PaymentSessionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViewModel().getState().observe(this, (PaymentState state) -> handleState(state));
        getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, (id, args) -> {
            // Only code 1 starts the payment; any other code cancels it.
            if (args.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
                getViewModel().start();
            } else {
                onPaymentCancelled();
            }
        });
        showFragment(new RequirementsFragment.Builder().addRequirement(Permission.Authentication)
                .addRequirement(Permission.FineLocationPermission).addRequirement(Permission.LocationEnabled)
                .setScopes(TransactionType.Payment).build());
    }

    @Override
    public void onPaymentCancelled() {
        getViewModel().onBackPressed();
    }
}
