/*
 * Adapts the TLS platform layer to Android API 29 and above. The constructor lists candidate
 * socket adapters in priority order and keeps those that report support. configureTlsExtensions
 * and selectProtocol each delegate to the first kept adapter that matches the socket, and do
 * nothing or return null when none matches. The certificate chain cleaner prefers the Android one
 * and falls back to the superclass, cleartext permission comes from NetworkSecurityPolicy, and
 * Factory builds an instance only when the static support check passes.
 */
package app.tls;

import android.annotation.SuppressLint;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import kotlin.collections.CollectionsKt;

import okhttp3.Protocol;

import app.tls.socket.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.platform.android.Android10SocketAdapter;

import certificate.CertificateChainCleaner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Android platform (API 29+) that hands TLS configuration to the first supported socket
 * adapter matching the socket.
 */
public final class AndroidPlatform extends Platform {
  public static final Factory factory = new Factory(null);

  /**
   * Computed once when the class loads: true only on Android at API level 29 (Q) or newer.
   */
  private static final boolean supported = Platform.Companion.isAndroid()
      && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

  private final List<SocketAdapter> adapters;

  public AndroidPlatform() {
    // listOfNotNull drops the Android 10 adapter when its buildIfSupported returns null. List
    // order is the priority, since lookups take the first match.
    List<SocketAdapter> socketAdapters = CollectionsKt.listOfNotNull(
      Android10SocketAdapter.Companion.buildIfSupported(),
      new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()),
      new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()),
      new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())
    );

    Iterable candidates = socketAdapters;
    Collection supportedAdapters = new ArrayList();
    for (Object element : candidates) {
      SocketAdapter adapter = (SocketAdapter) element;
      // Keeps the supported adapters in their original order.
      if (adapter.isSupported()) supportedAdapters.add(element);
    }
    adapters = (List) supportedAdapters;
  }

  @Override public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
	Intrinsics.checkNotNullParameter(trustManager, "trustManager");
    CertificateChainCleaner buildIfSupported = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
    // Falls back to the superclass cleaner when the Android one cannot be built for this trust
    // manager.
    return buildIfSupported != null ? buildIfSupported : super.buildCertificateChainCleaner(trustManager);
  }

  @Override public void configureTlsExtensions(
      SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
	Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
	Intrinsics.checkNotNullParameter(protocols, "protocols");
    // Linear search for the first adapter whose matchesSocket accepts the socket.
    Iterator iterator = adapters.iterator();
    Object object;
    do {
      if (!iterator.hasNext()) {
        object = null;
        break;
      }
      Object next = iterator.next();
      SocketAdapter adapter = (SocketAdapter) next;
      if (adapter.matchesSocket(sslSocket)) {
        object = next;
        break;
      }
    } while (true);
    SocketAdapter selectedadapter = (SocketAdapter) object;
	// With no matching adapter the socket is left unconfigured and no error is raised.
	if (selectedadapter !=null) {
      selectedadapter.configureTlsExtensions(sslSocket, hostname, protocols);
	}
  }

  @Override public String selectProtocol(SSLSocket sslSocket) {
	Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
    Iterator iterator = adapters.iterator();
    Object object;
    do {
      if (!iterator.hasNext()) {
        object = null;
        break;
      }
      Object next = iterator.next();
      SocketAdapter adapter = (SocketAdapter) next;
      if (adapter.matchesSocket(sslSocket)) {
        object = next;
        break;
      }
    } while (true);
    SocketAdapter selectedadapter = (SocketAdapter) object;
    // Returns null when no adapter matches; otherwise returns whatever the matching adapter
    // reports.
    return selectedadapter != null ? selectedadapter.getSelectedProtocol(sslSocket) : null;
  }

  @SuppressLint("NewApi")
  @Override public boolean isCleartextTrafficPermitted2(String hostname) {
    Intrinsics.checkNotNullParameter(hostname, "hostname");
    // Hands the per-host cleartext decision to the app's network security policy.
    return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
  }

  public static final class Factory {
    private Factory() {
	}

    /**
     * The marker argument is ignored; this public constructor lets the static factory field be
     * built with null.
     */
    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    public final boolean isSupported() {
     return AndroidPlatform.isSupported();
    }
    public final Platform buildIfSupported() {
      // Returns null on unsupported platforms instead of building an instance.
      return isSupported() ? new AndroidPlatform() : null;
    }
  }
  public static final boolean isSupported(){
    return supported;
 }
 }
