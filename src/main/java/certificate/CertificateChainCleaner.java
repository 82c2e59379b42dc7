/*
 * Declares an abstract cleaner that turns a certificate chain for a hostname into a list of
 * certificates. Its companion's get method checks that the trust manager is not null, then asks
 * the current Platform to build the concrete cleaner for that trust manager.
 */
package certificate;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import app.tls.Platform;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CertificateChainCleaner {

	public static final CertificateChainCleaner.Companion Companion = new CertificateChainCleaner.Companion((DefaultConstructorMarker) null);

	public abstract List<Certificate> cleanChain(List<? extends Certificate> chain, String hostname);

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final CertificateChainCleaner get(X509TrustManager trustManager) {

			Intrinsics.checkNotNullParameter(trustManager, "trustManager");
			return Platform.Companion.get().buildCertificateChainCleaner(trustManager);
		}
	}
}
