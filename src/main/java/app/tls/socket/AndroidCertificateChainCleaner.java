package app.tls.socket;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import certificate.CertificateChainCleaner;

/**
 * Lets Android's own trust manager build and check the chain (X509TrustManagerExtensions), so
 * the platform's pins and user CAs apply.
 */
public final class AndroidCertificateChainCleaner extends CertificateChainCleaner {
    public static final Companion Companion = new Companion();

    private final X509TrustManagerExtensions extensions;

    private AndroidCertificateChainCleaner(X509TrustManagerExtensions extensions) {
        this.extensions = extensions;
    }

    @Override
    public List<Certificate> cleanChain(List<? extends Certificate> chain, String hostname) {
        X509Certificate[] certificates = chain.toArray(new X509Certificate[0]);
        try {
            return (List) extensions.checkServerTrusted(certificates, "RSA", hostname);
        } catch (CertificateException e) {
            SSLPeerUnverifiedException unverified = new SSLPeerUnverifiedException(e.getMessage());
            unverified.initCause(e);
            throw new IllegalStateException(unverified);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Null when the trust manager is not one Android's extensions accept.
         */
        public CertificateChainCleaner buildIfSupported(X509TrustManager trustManager) {
            try {
                return new AndroidCertificateChainCleaner(new X509TrustManagerExtensions(trustManager));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
