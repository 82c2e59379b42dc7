package app.core;

import android.content.Context;
import android.os.Build;

import com.zalsavel.android.auth.dto.ClientInfo;

import java.util.Locale;

import app.json.JsonSerializer;
import app.remoteconfig.AppInfo;

/**
 * Who is signing in: the client id (the environment's login id), the redirect URL, the app and
 * the device, as sent to the sign-in and mobile backends.
 */
public final class ClientData implements ClientDataProvider {
    private final Context context;
    private final Locale appLocale;
    private final AppInfo appInfo;
    private final String redirectUrl;
    private final String appName;
    private final BackendEnvironment environment;

    public ClientData(Context context, Locale appLocale, AppInfo appInfo, String redirectUrl, String appName, BackendEnvironment environment) {
        this.context = context;
        this.appLocale = appLocale;
        this.appInfo = appInfo;
        this.redirectUrl = redirectUrl;
        this.appName = appName;
        this.environment = environment;
    }

    public String getClientId() {
        return environment.getLoginUrl();
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getAppName() {
        return appName;
    }

    public Locale getAppLocale() {
        return appLocale;
    }

    public BackendEnvironment getEnvironment() {
        return environment;
    }

    public Context getContext() {
        return context;
    }

    public ClientInfo getClientInfo() {
        return new ClientInfo(Build.MANUFACTURER + " " + Build.MODEL, Build.MODEL, "ANDROID", Locale.getDefault().toString(),
                "PHONE", Build.VERSION.RELEASE, appInfo.getAppVersion(), appLocale.getLanguage(), appInfo.getDeviceId());
    }

    @Override
    public String udid() {
        return appInfo.getDeviceId();
    }

    /** The client info, in its JSON names, as the mobile backend calls send it. */
    @Override
    public String clientData() {
        return JsonSerializer.create().toJson(getClientInfo());
    }
}
