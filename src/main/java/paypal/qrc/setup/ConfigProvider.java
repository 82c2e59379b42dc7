/*
 * Returns the PaymentSettings built once at installation for every resolution, ignoring scope and
 * arguments.
 */
package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import kotlin.jvm.internal.Lambda;

import settings.PaymentSettings;

public final class ConfigProvider extends Lambda<PaymentSettings> implements kotlin.jvm.functions.Function2<Scope, Arguments, PaymentSettings> {

    public final PaymentSettings qrcSettings;

    /**
     * Stores the settings instance that every later invoke hands back unchanged.
     */
    public ConfigProvider(PaymentSettings qrcSettings) {
        super(2);
        this.qrcSettings = qrcSettings;
    }

    @Override
    public final PaymentSettings invoke(Scope scope, Arguments it) {
        return this.qrcSettings;
    }
}
