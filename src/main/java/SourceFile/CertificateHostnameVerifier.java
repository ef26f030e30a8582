package SourceFile;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.jetbrains.annotations.NonNls;

/**
 * Accepts a TLS peer only when its first certificate matches the host name.
 */
public class CertificateHostnameVerifier implements HostnameVerifier {

  private static final Logger logger = Logger.getLogger(CertificateHostnameVerifier.class.getName());
  
  @Override
  public boolean verify(String hostname, SSLSession session) {
    
    try {
      verifyPeerCertificate(hostname, session);
      return true;
    } catch (SSLPeerUnverifiedException e) {
      // Any verification failure means rejection; the reason is logged only.
      return false;
    }
  }
  
  /**
   * Performs basic host name verification of the peer certificate against the subject alternative
   * names (IP addresses or DNS names), falling back to the common name when no DNS name is present.
   *
   * @param hostname the requested host name
   * @param session SSLSession with the remote server
   * @throws javax.net.ssl.SSLPeerUnverifiedException if the certificate does not seem to match the host name
   */
  private static void verifyPeerCertificate(final String hostname, final SSLSession session) throws SSLPeerUnverifiedException {

    try {
      // A per-host config flag skips all checks for that host.
      if(Config.getBoolean("ssl.ignore.hostname." + hostname)) {
        return;
      }
      final Certificate[] certs = session.getPeerCertificates();
      if (certs == null || certs.length == 0) {
        logger.log(Level.SEVERE, "No certificates.");
        throw new SSLPeerUnverifiedException("No certificates.");
      }
      // Only the first certificate, the peer's own, is checked.
      final X509Certificate x509 = (X509Certificate) certs[0];
      final Collection<List<?>> subjectToAlternateNames =
        x509.getSubjectAlternativeNames();
      // A certificate with no alternative names is refused, even if its common name would match.
      if (subjectToAlternateNames == null || subjectToAlternateNames.isEmpty()) {
        logger.log(Level.SEVERE, "No SubjectAlternativeNames.");
        throw new SSLPeerUnverifiedException("No SubjectAlternativeNames.");
      } else if (isIpAddress(hostname)) {
        // Check for an IP address.
        for (final List<?> subjectAlternativeName : subjectToAlternateNames) {
          if (subjectAlternativeName.size() != 2) {
            continue;
          }
          final Integer subjectType = (Integer) subjectAlternativeName.get(0);
          // Type 7 is the IP address alternative name; the match must be exact, with no wildcard.
          if (subjectType == 7) {
            final String ipAddressInCertificate = (String) subjectAlternativeName.get(1);
            if (hostname.equalsIgnoreCase(ipAddressInCertificate)) {
              return;
            }
          }
        }
        logger.log(Level.SEVERE,
          "No IP address in the certificate did not match the requested host name.");
        throw new SSLPeerUnverifiedException(
                "No IP address in the certificate did not match the requested host name.");
      } else {
        // Check for a host name.
        boolean dnsSubjectAlternativeNameFound = false;
        for (final List<?> subjectAlternativeName : subjectToAlternateNames) {
          if (subjectAlternativeName.size() != 2) {
            continue;
          }
          final Integer subjectType = (Integer) subjectAlternativeName.get(0);
          // Type 2 is the DNS name alternative name.
          if (subjectType == 2) {
            dnsSubjectAlternativeNameFound = true;
            final String hostnameInCertificate = (String) subjectAlternativeName.get(1);
            if (matchesHostName(hostname, hostnameInCertificate)) {
              return;
            }
          }
        }
        // The common name counts only when no DNS name was listed; a listed but unmatched DNS name
        // rejects the peer.
        if (!dnsSubjectAlternativeNameFound) {
          final String commonName = getCommonName(x509);
          if (commonName != null && matchesHostName(hostname, commonName)) {
            return;
          }
        }
        logger.log(Level.SEVERE,
          "No host name in the certificate did not match the requested host name.");
        throw new SSLPeerUnverifiedException(
                "No host name in the certificate did not match the requested host name.");
      }
    } catch (final CertificateParsingException cpe) {
      logger.log(Level.SEVERE,
        "Unable to parse the remote certificate to verify its host name: " + cpe.getMessage());
      throw new SSLPeerUnverifiedException(
              "Unable to parse the remote certificate to verify its host name: " + cpe.getMessage());
    }
  }

  /**
   * Determines whether a given <code>String</code> could be an IPv4
   * address.
   *
   * @param ipAddress the <code>String</code> to check
   * @return <code>false</code> if ipAddress is anything other than an
   * IPv4 address; <code>true</code> otherwise
   */
  private static boolean isIpAddress(final String ipAddress) {
    // Only dotted IPv4 counts; an IPv6 literal is checked as a host name.
    final String[] octets = ipAddress.split("\\.");
    if (octets.length != 4) {
      return false;
    }
    for (String octet : octets) {
      try {
        // Allows a sign, so "+1" is accepted, while "-1" fails the range check.
        final int value = Integer.parseInt(octet);
        if (value < 0 || value > 255) {
          return false;
        }
      } catch (NumberFormatException e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether the requested host name matches the name specified in the remote server's certificate.
   * A leading <code>*</code> segment in the certificate name matches any single segment.
   *
   * @param requestedHostName the host name of the server to which a connection was being established
   * @param hostNameInCert    the host name from the certificate
   * @return <code>true</code> if the requested host name matches the name of the remote server; <code>false</code>
   * otherwise
   */
  private static boolean matchesHostName(
          @NonNls final String requestedHostName,
          @NonNls final String hostNameInCert) {
    if (requestedHostName.equalsIgnoreCase(hostNameInCert)) {
      return true;
    }
    final String[] certNameSegments = hostNameInCert.split("\\.");
    final String[] requestedNameSegments = requestedHostName.split("\\.");
    // Segment counts must be equal, so "*.example.com" matches "a.example.com" but not
    // "a.b.example.com".
    if (certNameSegments.length == 0 ||
            certNameSegments.length != requestedNameSegments.length) {
      return false;
    }
    // Starts at 1; only the first segment may be the wildcard.
    for (int i = 1; i < certNameSegments.length; i++) {
      if (!requestedNameSegments[i].equalsIgnoreCase(certNameSegments[i])) {
        return false;
      }
    }
    // e.g. 'darwin' would match '*' but not '*s'
    return "*".equals(certNameSegments[0]);
  }

  /**
   * Retrieves the most specific common name (CN) associated with the given X.509 certificate.
   *
   * @param cert X.509 certificate
   * @return most specific common name (CN) associated with the given X.509 certificate or <code>null</code>
   */
  private static String getCommonName(final X509Certificate cert) {
    final LdapName ldapName;
    try {
      ldapName = new LdapName(cert.getSubjectX500Principal().getName());
    } catch (InvalidNameException e) {
      return null;
    }
    String cn = null;
    // Keeps the last CN listed; with several, the later one wins.
    for (final Rdn rdn : ldapName.getRdns()) {
      if ("CN".equalsIgnoreCase(rdn.getType())) {
        cn = rdn.getValue().toString();
      }
    }
    return cn;
  }
}
