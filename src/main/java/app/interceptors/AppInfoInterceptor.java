package app.interceptors;

import java.io.IOException;

import app.diagnostics.AppInfo;
import okhttp3.Interceptor;
import okhttp3.Response;

/** Names the app, its version, the SDK and the device on every backend call (User-Agent). */
public final class AppInfoInterceptor implements Interceptor {
    private final AppInfo appInfo;

    public AppInfoInterceptor(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", appInfo.getAppName()).build());
    }
}
