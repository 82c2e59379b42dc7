/*
 * Indexes CA certificates by subject name and, given a certificate, finds the CA whose public key
 * verifies its signature. The constructor groups certificates into insertion-ordered sets keyed by
 * subject principal, and findIssuer looks up the certificate's issuer principal in that map and
 * tries each candidate in order. Equality and hash code depend only on that map.
 */
package certificate;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

public final class TrustAnchors
		implements TrustRootIndex {

	/**
	 * Maps each subject principal to its CA certificates, and the set collapses duplicates.
	 */
	private final Map<X500Principal, Set<X509Certificate>> certsByIssuer;

	@Override
	public X509Certificate findIssuer(X509Certificate cert) {
		Intrinsics.checkNotNullParameter(cert, "cert");
		X500Principal issuer = cert.getIssuerX500Principal();
		Iterable issuerCerts = this.certsByIssuer.get(issuer);
		X509Certificate found = null;
		if (issuerCerts != null) {
			Iterator iterator = issuerCerts.iterator();
			while (iterator.hasNext()) {
				Object caCert = iterator.next();
				X509Certificate candidate = (X509Certificate) caCert;

				boolean verified = false;
				// Any exception from verify means this candidate did not sign cert, so the loop
				// moves on to the next one.
				try {
					cert.verify(candidate.getPublicKey());
					verified = true;
				} catch (Exception res) {
				}

				if (verified) {
					found = (X509Certificate) caCert;
					break;
				}
			}
		}

		// Null when no CA shares the issuer name or when none of them verifies the signature.
		return found;
	}

	public boolean equals(Object other) {
		boolean result = false;
		if (other == this) {
			result = true;
		} else {
			label44:
			{
				if (!(other instanceof TrustAnchors)) {
					break label44;
				}

				Map otherCerts = ((TrustAnchors) other).certsByIssuer;
				Map ownCerts = certsByIssuer;
				if (Intrinsics.areEqual(otherCerts, ownCerts)) {
					result = true;
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	public int hashCode() {
		return this.certsByIssuer.hashCode();
	}

	public TrustAnchors(X509Certificate... caCerts) {

		Intrinsics.checkNotNullParameter(caCerts, "caCerts");
		Map result = (Map) (new LinkedHashMap());
		for (X509Certificate caCert : caCerts) {
			X500Principal subject = caCert.getSubjectX500Principal();
			Intrinsics.checkNotNullExpressionValue(subject, "caCert.subjectX500Principal");
			Object certs = result.get(subject);
			if (certs == null) {
				certs = new LinkedHashSet();
				result.put(subject, certs);
			}
			((Set) certs).add(caCert);

		}
		this.certsByIssuer = result;
	}


}
