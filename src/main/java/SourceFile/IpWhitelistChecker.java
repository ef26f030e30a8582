package SourceFile;

import inet.ipaddr.IPAddress;
import inet.ipaddr.IPAddressString;

/**
 * Prüft, ob eine Adresse auf einer Whitelist steht oder nicht.
 * Dabei wird die Adresse mit den Wildcard-Adressen der Whitelist
 * verglichen.
 */
public class IpWhitelistChecker {
  public static boolean isAllowed(
      IpAddressList whitelist,
      String messageAddress) {

    // An unparsable address gives null, which IpAddressList.contains always answers with false.
    IPAddress senderAddress = new IPAddressString(messageAddress).getAddress();
    return whitelist.contains(senderAddress);
  }
}
