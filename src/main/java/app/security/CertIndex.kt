package app.security

import java.security.cert.X509Certificate

/**
 * Finds, among trusted CA certificates, the one that issued a certificate.
 */
interface CertIndex {
    fun findIssuerCert(cert: X509Certificate): X509Certificate?
}
