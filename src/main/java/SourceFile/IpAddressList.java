/*
 * Holds a whitelist of IP addresses parsed from one comma-separated string and answers whether a
 * given address falls under any entry. Entries may be single IPv4 or IPv6 addresses or the
 * wildcard forms that IPAddressString understands, and each parsed address is stored once.
 */
package SourceFile;

import de.talvano.common.Stuff;

import inet.ipaddr.IPAddress;
import inet.ipaddr.IPAddressString;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A list of IP address. IPv4, IPv6 und IP wildcards are supported.
 */
public class IpAddressList {
  private static final Logger LOGGER = Logger.getLogger(IpAddressList.class.getName());

  private List<IPAddress> addresses = new LinkedList<IPAddress>();

  /**
   * A null list yields an empty whitelist, for which contains returns false.
   */
  public IpAddressList(String list) {
    if (list == null) {
      return;
    }

    // Entries are comma-separated; each is checked with Stuff.isNullOrBlank before and after double quotes are
    // stripped.
    String[] addresses = list.split(",");

    for (String address : addresses) {
      if (Stuff.isNullOrBlank(address, true)) {
        continue;
      }

      // Double quotes are removed anywhere in the entry, so an entry written as "10.0.0.*" is read
      // as 10.0.0.*.
      String longNotation = address.trim().replaceAll("\"", "");
      if (Stuff.isNullOrBlank(longNotation, true)) {
        continue;
      }
      longNotation = longNotation.trim();

      addAddress(longNotation);

    }
  }

  private void addAddress(String longNotation) {
    try {
      IPAddress toAdd = new IPAddressString(longNotation).getAddress();
      if (toAdd == null) {
        LOGGER.log(Level.INFO, "Ungültige IP-Adresse: " + longNotation);
      }
      // IPAddress equality decides duplicates, so the same address listed twice is stored once.
      if (!addresses.contains(toAdd)) {
        addresses.add(toAdd);
      }
    } catch (IllegalArgumentException e) {
      // A parse failure is logged and only that entry is dropped; the remaining entries are still
      // read.
      LOGGER.log(Level.SEVERE, "Nicht verwertbare IP-Adresse: " + longNotation, e);
    }
  }

  public boolean contains(IPAddress address) {
    if (address != null) {
      for (IPAddress wildcardAddress : addresses) {
        if (wildcardAddress == null) {
          continue;
        }
        if (wildcardAddress.contains(address)) {
          return true;
        }
      }
    }
    return false;
  }

}
