/*
 * Assembles a QR-code activation service for one payment provider. create maps the provider to
 * three things: a funding key, an availability check on the device and an eligibility check on the
 * device. It hands these, together with the caller's API factory, encryptor, configuration,
 * scheduler, logger and state factory, to QrcActivationManagerImpl. createFromProvider is the
 * shorter path. It builds the API factory from an OkHttpClient, exposes the auth client as
 * observable configuration and uses DefaultStateFactory, then delegates to create.
 */
package activation2;

import app.core.AuthClient;
import device.Encryptor;
import app.diagnostics.AppState;
import logging.Logger;
import app.auth.model.Device;
import app.auth.model.UserConfig;
import app.observables.Observables;
import payment.PaymentProvider;
import app.qrc.PaymentApi;
import app.qrc.PaymentResponseMapper;
import app.state2.MutableState;
import app.state2.ObservableState;
import threads.Scheduler;

import okhttp3.OkHttpClient;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class FundingFactory {
    public static final ActivationService create(ActivationService.ServiceDefaults serviceUrls, PaymentProvider type, Function2<? super UUID, ? super Long, ? extends PaymentApi> factory, Encryptor encryptor, ObservableState<UserConfig> configuration, Scheduler eventLoop, Logger signatureValidator, Function1<? super Function2<? super ActivationService.ServiceState, ? super ActivationService.ServiceState, Unit>, ? extends MutableState<ActivationService.ServiceState>> stateFactory, AppState patterns) {
        Function1<Device, Boolean> availableCheck;
        Function1<Device, Boolean> eligibleCheck;
        String fundingKey;
        // Providers are compared by equality with the singleton instances. Only PayPal, Venmo and
        // Alipay are handled; any other provider throws NoWhenBranchMatchedException before
        // anything is built.
        if (Intrinsics.areEqual(type, PaymentProvider.PayPal.INSTANCE)) {
            fundingKey = "PAYPAL_QRC";
        } else if (Intrinsics.areEqual(type, PaymentProvider.Venmo.INSTANCE)) {
            fundingKey = "VENMO_QRC";
        } else if (Intrinsics.areEqual(type, PaymentProvider.Alipay.INSTANCE)) {
            fundingKey = "ALIPAY_QRC";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // The same three-way choice is made once per value, so a new provider must be added to all
        // three chains. For example, Venmo gives VENMO_QRC, VenmoAvailable and VenmoEligible.
        if (Intrinsics.areEqual(type, PaymentProvider.PayPal.INSTANCE)) {
            availableCheck = PayPalAvailable.INSTANCE;
        } else if (Intrinsics.areEqual(type, PaymentProvider.Venmo.INSTANCE)) {
            availableCheck = VenmoAvailable.INSTANCE;
        } else if (Intrinsics.areEqual(type, PaymentProvider.Alipay.INSTANCE)) {
            availableCheck = AlipayAvailable.INSTANCE;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        if (Intrinsics.areEqual(type, PaymentProvider.PayPal.INSTANCE)) {
            eligibleCheck = PayPalEligible.INSTANCE;
        } else if (Intrinsics.areEqual(type, PaymentProvider.Venmo.INSTANCE)) {
            eligibleCheck = VenmoEligible.INSTANCE;
        } else if (Intrinsics.areEqual(type, PaymentProvider.Alipay.INSTANCE)) {
            eligibleCheck = AlipayEligible.INSTANCE;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // The manager receives the key and both checks as separate arguments. The provider itself
        // is not passed on.
        return new QrcActivationManagerImpl(factory, encryptor, patterns, configuration, availableCheck, eligibleCheck, fundingKey, eventLoop, signatureValidator, stateFactory);
    }

    public static final ActivationService createFromProvider(ActivationService.ServiceDefaults serviceUrls, PaymentProvider type, AuthClient authorization, Encryptor encryptor, OkHttpClient client, AppState pattern, Scheduler eventLoop, Logger signatureValidator) {
        // Builds the payment API for a client id, applying the optional timeout in seconds
        final class ApiFactory extends Lambda<PaymentApi> implements Function2<UUID, Long, PaymentApi> {
            public ApiFactory() {
                super(2);
            }

            @Override
            public final PaymentApi invoke(UUID clientId, Long timeout) {
                OkHttpClient.Builder builder = client.newBuilder();
                if (timeout != null) {
                    builder.readTimeout(timeout, TimeUnit.SECONDS);
                }
                // Builds the authenticated API for the default endpoint with the PayPal provider,
                // the given client id, the adjusted client and the logger.
                return PaymentResponseMapper.createAuthenticatedApi(PaymentApi.DEFAULT, PaymentProvider.PayPal.INSTANCE, clientId, builder.build(), signatureValidator);
            }
        }
        ApiFactory apiFactory = new ApiFactory();
        // Each call creates a new ApiFactory. Every PaymentApi the service requests through it is
        // built from the captured client and logger.
        return create(ActivationService.SERVICE_DEFAULTS, type, apiFactory, encryptor, Observables.observableFor(authorization), eventLoop, signatureValidator, DefaultStateFactory.INSTANCE, pattern);
    }
}
