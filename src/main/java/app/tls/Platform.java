package app.tls;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import certificate.CertificateChainCleaner;
import okhttp3.Protocol;

/**
 * TLS behaviour of the platform the code runs on. This base is the plain JVM one; Companion.get
 * gives AndroidPlatform where that is supported.
 */
public class Platform {
    public static final Companion Companion = new Companion();

    /**
     * Checks a chain against the trust manager's accepted issuers; the chain building itself is
     * handed on to OkHttp's basic cleaner.
     */
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        okhttp3.internal.tls.CertificateChainCleaner cleaner = new okhttp3.internal.tls.BasicCertificateChainCleaner(
                new okhttp3.internal.tls.BasicTrustRootIndex(trustManager.getAcceptedIssuers()));
        return new CertificateChainCleaner() {
            @Override
            public List<Certificate> cleanChain(List<? extends Certificate> chain, String hostname) {
                try {
                    return cleaner.clean(chain, hostname);
                } catch (SSLPeerUnverifiedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Nothing to configure on the plain platform. */
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
    }

    /** Null: the plain platform does not report the negotiated protocol. */
    public String selectProtocol(SSLSocket sslSocket) {
        return null;
    }

    public boolean isCleartextTrafficPermitted2(String hostname) {
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean isAndroid() {
            return "Dalvik".equals(System.getProperty("java.vm.name"));
        }

        public Platform get() {
            Platform android = AndroidPlatform.factory.buildIfSupported();
            return android != null ? android : new Platform();
        }
    }
}
