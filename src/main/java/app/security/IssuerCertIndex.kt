/*
 * Indexes trusted CA certificates by subject name so OkHttp can find the certificate that issued a
 * given one. Certificates that share a subject are kept together in insertion order, and a lookup
 * returns the first one whose public key verifies the certificate's signature.
 */
package app.security

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

class IssuerCertIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    val issuerCerts = LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()

    init {
        for (cert in caCerts) {
            issuerCerts.getOrPut(cert.subjectX500Principal) { LinkedHashSet() }.add(cert)
        }
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        // An issuer name with no trusted certificates returns null without any signature check.
        val candidateIssuers = issuerCerts[cert.issuerX500Principal] ?: return null
        for (issuer in candidateIssuers) {
            try {
                cert.verify(issuer.publicKey)
                return issuer
            } catch (e: Exception) {
                // not signed by this candidate; try the next one
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this || (other is IssuerCertIndex && other.issuerCerts == issuerCerts)
    }

    override fun hashCode(): Int = issuerCerts.hashCode()
}
