package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import kotlin.jvm.internal.Lambda;

import settings.QrcSettings;

public final class ConfigProvider extends Lambda<QrcSettings> implements kotlin.jvm.functions.Function2<Scope, Arguments, QrcSettings> {

    public final QrcSettings qrcSettings;

    public ConfigProvider(QrcSettings qrcSettings) {
        super(2);
        this.qrcSettings = qrcSettings;
    }

    /**
     * Always returns the settings built at install; scope and arguments are ignored.
     */
    @Override
    public final QrcSettings n(Scope scope, Arguments it) {
        return this.qrcSettings;
    }
}
